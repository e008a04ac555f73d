// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework), which no registry serves.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework, not served), year-month-day mode
 * only: the WheelPicker dialog over three WheelViews (year, month, day) kept within the range
 * set. Submit tells the OnYearMonthDayPickListener the date picked, as two-digit month and day texts.
 */
public class DatePicker extends WheelPicker {

  public interface OnYearMonthDayPickListener {
    void onDatePicked(String year, String month, String day);
  }

  private int[] start = {2000, 1, 1}, end = {2050, 12, 31}, selected;
  private boolean resetWhileWheel = true;
  private OnYearMonthDayPickListener listener;
  private WheelView years, months, days;

  /** mode 0 is year-month-day, the only one here. */
  public DatePicker(Activity activity, int mode) {
    super(activity);
  }

  public void setRangeStart(int year, int month, int day) { start = new int[]{year, month, day}; }
  public void setRangeEnd(int year, int month, int day) { end = new int[]{year, month, day}; }
  public void setSelectedItem(int year, int month, int day) { selected = new int[]{year, month, day}; }
  /** Whether turning the year (or month) wheel puts the later wheels back to their first item. */
  public void setResetWhileWheel(boolean reset) { resetWhileWheel = reset; }
  public void setOnDatePickListener(OnYearMonthDayPickListener listener) { this.listener = listener; }

  @Override
  protected void addWheels(LinearLayout content, float dp) {
    int[] at = selected != null ? selected : start;
    years = wheel();
    months = wheel();
    days = wheel();
    List<String> yearTexts = new ArrayList<>();
    for (int y = start[0]; y <= end[0]; y++) yearTexts.add(String.valueOf(y));
    years.setItems(yearTexts, Math.max(0, at[0] - start[0]));
    fillMonths(at[1]);
    fillDays(at[2]);
    years.setOnItemSelectListener(index -> {
      fillMonths(resetWhileWheel ? -1 : month());
      fillDays(resetWhileWheel ? -1 : day());
    });
    months.setOnItemSelectListener(index -> fillDays(resetWhileWheel ? -1 : day()));
    for (WheelView wheel : new WheelView[]{years, months, days}) {
      content.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
  }

  @Override
  protected void onSubmit() {
    if (listener != null) {
      listener.onDatePicked(String.valueOf(year()), twoDigits(month()), twoDigits(day()));
    }
  }

  private int year() { return start[0] + years.getSelectedIndex(); }

  private int firstMonth() { return year() == start[0] ? start[1] : 1; }

  private int month() { return firstMonth() + months.getSelectedIndex(); }

  private int firstDay() { return year() == start[0] && month() == start[1] ? start[2] : 1; }

  private int day() { return firstDay() + days.getSelectedIndex(); }

  /** The months the range allows in the selected year, with want (or the first) selected. */
  private void fillMonths(int want) {
    int last = year() == end[0] ? end[1] : 12;
    List<String> texts = new ArrayList<>();
    for (int m = firstMonth(); m <= last; m++) texts.add(twoDigits(m));
    months.setItems(texts, Math.max(0, Math.min(texts.size() - 1, want - firstMonth())));
  }

  /** The days the range allows in the selected month, with want (or the first) selected. */
  private void fillDays(int want) {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year(), month() - 1, 1);
    int last = year() == end[0] && month() == end[1] ? end[2] : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    List<String> texts = new ArrayList<>();
    for (int d = firstDay(); d <= last; d++) texts.add(twoDigits(d));
    days.setItems(texts, Math.max(0, Math.min(texts.size() - 1, want - firstDay())));
  }

  private static String twoDigits(int value) {
    return String.format(Locale.US, "%02d", value);
  }
}
