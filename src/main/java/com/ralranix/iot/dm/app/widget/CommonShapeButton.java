package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's rounded button; its shape and colours come from the background the layout gives it.
 */
public class CommonShapeButton extends AppCompatButton {

    public CommonShapeButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; the shape and colours arrive through attrs.
     */
    public CommonShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
