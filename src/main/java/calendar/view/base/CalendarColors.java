package calendar.view.base;

import com.ralranix.iot.dm.app.R;

/** The background colours of the chosen range's ends and of the days between them. */
public final class CalendarColors {
    /**
     * Colour resource ids, to be resolved through Resources before use.
     */
    public static final int edgeBackground = R.color.edgeBackground;
    public static final int rangeBackground = R.color.rangeBackground;

    private CalendarColors() {
    }
}
