package widget.picker.wheel;

import android.content.Context;

import cn.qqtheme.framework.widget.WheelView;

import widget.picker.wheel.options.WheelOptions;

/**
 * Makes the wheel pickers the dialogs place side by side, styled from the given options.
 */
public final class WheelViews {

    private WheelViews() {
    }

    /**
     * Each call makes a new wheel. The options are read once here, so changing them later leaves
     * wheels already made as they are.
     */
    public static WheelView createWheel(Context context, WheelOptions options) {
        WheelView wheel = new WheelView(context);
        wheel.setTextSize(options.textSize);
        wheel.setTextColor(options.textColorNormal, options.textColorFocus);
        return wheel;
    }
}
