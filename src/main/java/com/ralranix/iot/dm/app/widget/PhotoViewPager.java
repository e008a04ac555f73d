package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pages through photos, one PhotoView a page (FragmentPhoto, BottomSheetTrackDetail).
 */
public final class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; the one above is for creating it in code.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
