package calendar.view.base;

import java.util.Date;

/**
 * One cell of the calendar list: a month title, or a day of that month ("yyyy-MM" and "dd") with
 * its place in the chosen range.
 */
public class CalendarItem {
    public static final int TYPE_DAY = 0;
    public static final int TYPE_MONTH = 1;

    /**
     * STATE_END always lies after STATE_START; a one-day pick has only STATE_START.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_START = 1;
    public static final int STATE_END = 2;
    public static final int STATE_BETWEEN = 3;

    private final int itemType;
    private final String yearMonth;
    private final String day;
    /**
     * Null for the blank cells that pad a month's first week, and those cells can't be picked.
     */
    private final Date date;
    /**
     * Every pick resets all states; a new cell starts unselected.
     */
    private int state = STATE_NONE;

    public CalendarItem(int itemType, String yearMonth, String day, Date date) {
        this.itemType = itemType;
        this.yearMonth = yearMonth;
        this.day = day;
        this.date = date;
    }

    public int getItemType() {
        return itemType;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public String getDay() {
        return day;
    }

    /** The day's midnight; for a month title, its first day. */
    public Date getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
