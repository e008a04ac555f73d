/*
 * Full-screen dialog that wraps a calendar list and hands the chosen date and day count back to a
 * caller. Selecting a date on the calendar stores both values and shows the right-hand button.
 * That button, which onViewCreated labels with the confirm text, dismisses the dialog when tapped
 * and then passes the stored pair to the listener set through setOnDateSelectedListener. Child
 * views are cached by id, and the cache is emptied when the view is destroyed.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.ralranix.calendar.MyCalendarListView;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.dialogs.DialogFullscreenBase;


import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.HashMap;

/** 日历窗口 */
public final class DialogCalendarView extends DialogFullscreenBase {
    /** 选择的天数 */
    public int mDayCount = 1;
    /** 选择的日期 */
    public Date mDate;
    /** 日期选择回调 */
    public Function2<? super Date, ? super Integer, Unit> mDateSelectedListener;
    /** 子View缓存 */
    public HashMap viewCache;

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_calendar_view;
    }

    /** 初始化日历 */
    public final void initCalendarListener() {
        ((MyCalendarListView) _$_findCachedViewById(R.id.calendarListView)).setOnDateSelected(new MyCalendarListView.OnDateSelectedListener() {
            // Each selection overwrites the previous date and count, so confirm sends the latest
            // pick, and the day count stays 1 until a selection replaces it.
            @Override
            public void onDateSelected(Date date, Integer dayCount) {
                ((AppCompatButton) _$_findCachedViewById(R.id.btn_Right)).setVisibility(View.VISIBLE);
                mDate = date;
                mDayCount = dayCount;
            }
        });
    }

    public final void setOnDateSelectedListener(Function2<? super Date, ? super Integer, Unit> listener) {
        mDateSelectedListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatButton) _$_findCachedViewById(R.id.btn_Right)).setText(getString(R.string.confirm));
        ((AppCompatButton) _$_findCachedViewById(R.id.btn_Right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and with no listener set,
                // confirming only closes it.
                dismiss();
                if (mDateSelectedListener != null) {
                    // If confirm is tapped before any date has been selected, reading the unset
                    // date throws UninitializedPropertyAccessException.
                    if (mDate == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mDate");
                        throw null;
                    }
                    mDateSelectedListener.invoke(mDate, mDayCount);
                }
            }
        });
        // The calendar listener is hooked up last, after the confirm button has its text and click
        // handler.
        initCalendarListener();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            // When there is no root view yet, null is returned without caching, so the lookup is
            // retried once the view exists.
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
