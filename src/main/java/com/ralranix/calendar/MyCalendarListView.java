/*
 * Builds a flat list of CalendarItem cells once, at construction, and lays it out in a
 * seven-column grid where each month title spans a whole row. A tap reaches pick through the
 * adapter's listener. pick moves the start and end positions, restamps every cell's state, redraws
 * the list and reports the result. Positions stand in for dates because cells are added in date
 * order.
 */
package com.ralranix.calendar;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import calendar.view.base.CalendarItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The days of the last twelve months, a title above each month and its days under the weekdays,
 * newest month at the bottom. A first tap picks one day; a second, later tap closes the range
 * there. Each pick reports the range's last day and how many days it spans; days after today
 * can't be picked.
 */
public class MyCalendarListView extends RecyclerView {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date, Integer dayCount);
    }

    private static final int MONTHS = 12;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final ArrayList<CalendarItem> items = new ArrayList<>();
    private final CalendarAdapter adapter;
    private OnDateSelectedListener listener;
    /**
     * Indexes into items of the range's first and last day, -1 when unset; end is set only while
     * start is set and lies after it.
     */
    private int start = -1;
    private int end = -1;

    public MyCalendarListView(Context context) {
        this(context, null);
    }

    public MyCalendarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillItems();
        adapter = new CalendarAdapter(context, items);
        adapter.setListener(new CalendarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                pick(position);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A month title takes all 7 spans so it begins its own row, and every other cell
                // takes one.
                return items.get(position).getItemType() == CalendarItem.TYPE_MONTH ? 7 : 1;
            }
        });
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        scrollToPosition(items.size() - 1);
    }

    public void setOnDateSelected(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private void fillItems() {
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        // Begins at the first of the month eleven months back, so the loop ends on the current
        // month.
        month.add(Calendar.MONTH, -(MONTHS - 1));
        for (int m = 0; m < MONTHS; m++) {
            String yearMonth = monthFormat.format(month.getTime());
            items.add(new CalendarItem(CalendarItem.TYPE_MONTH, yearMonth, "", month.getTime()));
            // Blank cells before the first day put each day under its weekday (Sunday first).
            for (int i = 1; i < month.get(Calendar.DAY_OF_WEEK); i++) {
                items.add(new CalendarItem(CalendarItem.TYPE_DAY, yearMonth, "", null));
            }
            // Cloned so that setting each day leaves month on the first for month.add below; each
            // getTime returns a new Date, so cells share none.
            Calendar day = (Calendar) month.clone();
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= days; d++) {
                day.set(Calendar.DAY_OF_MONTH, d);
                items.add(new CalendarItem(CalendarItem.TYPE_DAY, yearMonth, dayFormat.format(day.getTime()), day.getTime()));
            }
            month.add(Calendar.MONTH, 1);
        }
    }

    private void pick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        CalendarItem item = items.get(position);
        Date date = item.getDate();
        // Month titles, blank lead-in cells with no date, and days after now are ignored; today
        // passes because its date is midnight.
        if (item.getItemType() != CalendarItem.TYPE_DAY || date == null || date.getTime() > System.currentTimeMillis()) {
            return;
        }
        // A tap on or before start, or after a closed range, starts over; only a later tap while
        // start alone is set closes the range.
        if (start == -1 || end != -1 || position <= start) {
            start = position;
            end = -1;
        } else {
            end = position;
        }
        // Every cell is restamped, which clears old marks; month titles inside the range stay
        // NONE, while blank lead-in cells, typed as days, become BETWEEN.
        for (int i = 0; i < items.size(); i++) {
            int state = CalendarItem.STATE_NONE;
            if (i == start) {
                state = CalendarItem.STATE_START;
            } else if (i == end) {
                state = CalendarItem.STATE_END;
            } else if (end != -1 && i > start && i < end && items.get(i).getItemType() == CalendarItem.TYPE_DAY) {
                state = CalendarItem.STATE_BETWEEN;
            }
            items.get(i).setState(state);
        }
        adapter.notifyDataSetChanged();
        if (listener != null) {
            Date first = items.get(start).getDate();
            Date last = end == -1 ? first : items.get(end).getDate();
            // Rounding absorbs a daylight-saving hour between the two midnights. For example, the
            // 3rd to the 9th is 6 day lengths apart, giving 7, and a lone pick gives 1.
            int dayCount = (int) Math.round((last.getTime() - first.getTime()) / (double) DAY_MILLIS) + 1;
            listener.onDateSelected(last, dayCount);
        }
    }
}
