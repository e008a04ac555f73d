/*
 * Shows a dialog with two wheels for picking one of the last twelve calendar months, grouped by
 * year, and reports the choice as epoch seconds. initViews first walks back from the current month
 * to fill years and monthsByYear, then binds the year wheel so that each selection swaps the month
 * wheel's items. The OK button joins the selected year and month, parses them with dateFormat,
 * dismisses, and then passes the seconds to dateListener. Views are fetched through a per-instance
 * id cache that onDestroyView clears.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatButton;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import app.view.ViewClickHelper;

import cn.qqtheme.framework.widget.WheelView;

import com.ralranix.iot.dm.app.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import widget.picker.wheel.WheelViews;

import widget.picker.wheel.options.WheelOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 年月选择器
 */
public final class DialogSetYearMoth extends BottomBaseDialogFragment {

    /**
     * Receives the start of the picked month in seconds since the epoch. It is set through
     * setOnDateSelectListener, and when it is null the dialog only closes.
     */
    public Function1<? super Long, Unit> dateListener;

    /**
     * Lazily created map from view id to view, emptied in onDestroyView.
     */
    public HashMap cachedViews2;

    /**
     * Year strings, newest first, with one entry per distinct year in the twelve-month window, so
     * it holds one or two entries.
     */
    public final List<String> years = new ArrayList<>();

    /**
     * Month lists keyed by position in years, each newest first. When run in March this gives
     * index 0 -> ["3","2","1"] and index 1 -> ["12",…,"4"].
     */
    public final SparseArray<List<String>> monthsByYear = new SparseArray<>();

    /**
     * Months currently shown on the month wheel; the OK handler indexes into this list, so it must
     * match the wheel.
     */
    public List<String> months = CollectionsKt.emptyList();

    /**
     * Parses "year-month" into the first day of that month at midnight in the default time zone.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");


    @Override
    public void initViews(final View view, final Bundle savedInstanceState) {
        // Starting at 0 ensures the first pass always opens a new year entry.
        int lastYear = 0;
        int year;
        int month;
        List<String> tmpMonths;

        final Calendar calendar = Calendar.getInstance();
        final Date date = new Date();
        // index is the position in years of the current month's year; it starts at -1 so the first
        // year gets 0.
        for (int i = 0, index = -1; i < 12; i++) {
            // Resetting to now on each pass makes the offset -i absolute, with no drift from
            // earlier adds.
            calendar.setTime(date);
            calendar.add(Calendar.MONTH, -i);
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to get display values 1 to 12.
            month = calendar.get(Calendar.MONTH) + 1;
            if (year != lastYear) {
                lastYear = year;
                years.add(String.valueOf(year));
                index++;
            }
            // Returns the year's existing list, or a fresh one that the put below stores. Because
            // months run in descending order, each year's months arrive together.
            tmpMonths = monthsByYear.get(index, new ArrayList<>());
            tmpMonths.add(String.valueOf(month));
            monthsByYear.put(index, tmpMonths);
        }

        final WheelView wvHour = WheelViews.createWheel(requireContext(), new WheelOptions());
        final WheelView wvMinute = WheelViews.createWheel(requireContext(), new WheelOptions());


        // Zero width with weight 1 splits the row evenly between the two wheels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        //右
        final List<String> monthList = monthsByYear.get(0);
        // Starts with the newest year's months to match the year wheel's initial selection of 0.
        months = monthList;
        final int MINUTE_SPACE_MULTIPLE = 3;
        wvMinute.setLineSpaceMultiplier(MINUTE_SPACE_MULTIPLE);
        wvMinute.setLabel("月");
        wvMinute.setItems(months, 0);

        //左
        wvHour.setLabel("年");//添加文字
        wvHour.setLineSpaceMultiplier(MINUTE_SPACE_MULTIPLE);
        wvHour.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public final void onSelected(final int it) {
                // Replacing the list and resetting to index 0 keeps the month index within the new
                // year's list.
                months = monthsByYear.get(it);
                wvMinute.setItems(months, 0);
            }
        });
        wvHour.setItems(years, 0);


        ((LinearLayout) _$_findCachedViewById(R.id.ll_pick_view)).addView(wvHour, layoutParams);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_pick_view)).addView(wvMinute, layoutParams);

        ConstraintLayout root = (ConstraintLayout) _$_findCachedViewById(R.id.root);
        // A tap anywhere on the root outside the panel closes the dialog.
        ViewClickHelper.setOnClick(root, new Function1<View, Unit>() {
            public final void onClick(View it) {
                DialogSetYearMoth.this.dismiss();
            }

            @Override
            public Unit invoke(View it) {
                onClick(it);
                return Unit.INSTANCE;
            }
        });
        ConstraintLayout clBottom = (ConstraintLayout) _$_findCachedViewById(R.id.cl_bottom);
        // The panel gets a click handler that does nothing, so taps inside it are consumed instead
        // of reaching the root's dismiss.
        ViewClickHelper.setOnClick(clBottom, NoOpClickListener.INSTANCE);
        AppCompatButton btnOk = (AppCompatButton) _$_findCachedViewById(R.id.btn_ok);
        ViewClickHelper.setOnClick(btnOk, new Function1<View, Unit>() {
            public final void onClick(View it) {
                try {
                    int indexY = wvHour.getSelectedIndex();
                    int indexM = wvMinute.getSelectedIndex();
                    // For example, years ["2024","2023"] with indexes 1 and 0 give "2023-12".
                    // Parsing that yields midnight on the first of December, and dividing the
                    // milliseconds by 1000 gives seconds.
                    String source = years.get(indexY) + "-" + months.get(indexM);
                    Date date = dateFormat.parse(source);
                    long time = date.getTime() / 1000;
                    // The dialog is dismissed before the callback runs.
                    DialogSetYearMoth.this.dismiss();
                    Function1<? super Long, Unit> listener = dateListener;
                    if (listener != null) {
                        listener.invoke(time);
                    }
                } catch (ParseException th) {
                    // The exception is rethrown unchecked. The throw keyword only satisfies the
                    // compiler, because sneakyThrow itself throws.
                    throw DialogSetYearMoth.<RuntimeException>sneakyThrow(th);
                }
            }

            @Override
            public Unit invoke(View it) {
                onClick(it);
                return Unit.INSTANCE;
            }
        });
    }

    // 原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception leaves the method unwrapped.
        throw (T) thrown;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_set_year_moth;
    }


    /**
     * Returns this so it can be chained after construction.
     */
    public final DialogSetYearMoth setOnDateSelectListener(Function1<? super Long, Unit> listener) {
        this.dateListener = listener;
        return this;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews2;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null when the fragment has no view yet. A null lookup result is cached as null and
     * searched again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this.cachedViews2 == null) {
            this.cachedViews2 = new HashMap();
        }
        View view = (View) this.cachedViews2.get(Integer.valueOf(i));
        if (view == null) {
            View view3 = getView();
            if (view3 == null) {
                return null;
            }
            view = view3.findViewById(i);
            this.cachedViews2.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views of the destroyed hierarchy so a recreated view is looked up fresh.
        _$_clearFindViewByIdCache();
    }
}
