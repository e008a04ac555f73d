/*
 * Line chart from the MPAndroidChart library that stops its parent from taking over a touch
 * gesture that lands on it. It also supplies the usual view constructors, including one that fills
 * in defaults from a bit mask.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MyLineChart extends LineChart {
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        int action = ev.getAction();
        // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; both ask the parent not to intercept, so a
        // scrolling container does not take the drag. Other actions pass straight through.
        if (action != 0) {
            if (action != 2) {
                return super.dispatchTouchEvent(ev);
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.dispatchTouchEvent(ev);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public MyLineChart(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs falls back to null and defStyleAttr to 0.
        this(context, null, 0, 6, null);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        // Mask 4 keeps attrs and defaults only defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    // Bits in i select default values: 2 for attrs, 4 for defStyleAttr.
    public MyLineChart(Context context, AttributeSet attrs, int defStyleAttr, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? null : attrs, (i & 4) != 0 ? 0 : defStyleAttr);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(checkContext(context), attrs, defStyleAttr);
    }

    // Null check usable inside a this()/super() argument.
    private static Context checkContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return context;
    }
}
