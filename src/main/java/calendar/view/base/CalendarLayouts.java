package calendar.view.base;

import com.ralranix.iot.dm.app.R;

/** The layouts of the calendar's day and month cells. */
public final class CalendarLayouts {
    /**
     * Layout resource ids to inflate for the day and month cells.
     */
    public static final int dayItem = R.layout.calendar_day_item;
    public static final int monthItem = R.layout.calendar_month_item;

    private CalendarLayouts() {
    }
}
