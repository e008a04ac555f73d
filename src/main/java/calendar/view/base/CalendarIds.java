package calendar.view.base;

import com.ralranix.iot.dm.app.R;

/** The view ids of the calendar's day and month cells. */
public final class CalendarIds {
    /**
     * Resource ids to look up in the inflated cell views.
     */
    public static final int monthText = R.id.monthText;
    public static final int dayText = R.id.dayText;
    public static final int markText = R.id.markText;

    private CalendarIds() {
    }
}
