// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework), which no registry serves.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework, not served), year-month-day mode
 * only: a dialog at the bottom of the screen with a cancel / title / submit bar over three
 * WheelViews (year, month, day) kept within the range set. Submit tells the
 * OnYearMonthDayPickListener the date picked, as two-digit month and day texts; cancel, or a touch
 * outside when allowed, just closes it.
 */
public class DatePicker {

  public interface OnYearMonthDayPickListener {
    void onDatePicked(String year, String month, String day);
  }

  private final Activity activity;
  private boolean cancelOutside = true;
  private int topBackground = Color.WHITE, topHeight = 40, topLineColor = 0xFFDDDDDD, topLineHeight = 1;
  private CharSequence title = "", cancel = "", submit = "";
  private int titleSize = 14, cancelSize = 14, submitSize = 14;
  private int titleColor = Color.BLACK, cancelColor = Color.BLACK, submitColor = Color.BLACK;
  private int textNormal = 0xFF999999, textFocus = 0xFF0288CE, background = Color.WHITE;
  private int paddingH, paddingV;
  private int[] start = {2000, 1, 1}, end = {2050, 12, 31}, selected;
  private boolean resetWhileWheel = true;
  private OnYearMonthDayPickListener listener;
  private Dialog dialog;
  private WheelView years, months, days;

  /** mode 0 is year-month-day, the only one here. */
  public DatePicker(Activity activity, int mode) {
    this.activity = activity;
  }

  public void setCanceledOnTouchOutside(boolean cancel) { cancelOutside = cancel; }
  public void setTopBackgroundColor(int color) { topBackground = color; }
  public void setTopHeight(int dp) { topHeight = dp; }
  public void setTopLineColor(int color) { topLineColor = color; }
  public void setTopLineHeight(int dp) { topLineHeight = dp; }
  public void setTitleText(int resId) { title = activity.getString(resId); }
  public void setTitleTextSize(int sp) { titleSize = sp; }
  public void setTitleTextColor(int color) { titleColor = color; }
  public void setCancelText(int resId) { cancel = activity.getString(resId); }
  public void setCancelTextColor(int color) { cancelColor = color; }
  public void setCancelTextSize(int sp) { cancelSize = sp; }
  public void setSubmitText(int resId) { submit = activity.getString(resId); }
  public void setSubmitTextColor(int color) { submitColor = color; }
  public void setSubmitTextSize(int sp) { submitSize = sp; }
  public void setTextColor(int focus, int normal) { textFocus = focus; textNormal = normal; }
  public void setBackgroundColor(int color) { background = color; }
  public void setContentPadding(int leftRightDp, int topBottomDp) { paddingH = leftRightDp; paddingV = topBottomDp; }
  public void setRangeStart(int year, int month, int day) { start = new int[]{year, month, day}; }
  public void setRangeEnd(int year, int month, int day) { end = new int[]{year, month, day}; }
  public void setSelectedItem(int year, int month, int day) { selected = new int[]{year, month, day}; }
  /** Whether turning the year (or month) wheel puts the later wheels back to their first item. */
  public void setResetWhileWheel(boolean reset) { resetWhileWheel = reset; }
  public void setOnDatePickListener(OnYearMonthDayPickListener listener) { this.listener = listener; }

  public void show() {
    float dp = activity.getResources().getDisplayMetrics().density;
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

    LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(background);

    LinearLayout top = new LinearLayout(activity);
    top.setGravity(Gravity.CENTER_VERTICAL);
    top.setBackgroundColor(topBackground);
    TextView cancelView = text(cancel, cancelSize, cancelColor);
    TextView titleView = text(title, titleSize, titleColor);
    titleView.setGravity(Gravity.CENTER);
    TextView submitView = text(submit, submitSize, submitColor);
    top.addView(cancelView);
    top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    top.addView(submitView);
    root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (topHeight * dp)));
    View line = new View(activity);
    line.setBackgroundColor(topLineColor);
    root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (topLineHeight * dp))));

    LinearLayout content = new LinearLayout(activity);
    content.setGravity(Gravity.CENTER);
    content.setPadding((int) (paddingH * dp), (int) (paddingV * dp), (int) (paddingH * dp), (int) (paddingV * dp));
    for (WheelView wheel : new WheelView[]{years, months, days}) {
      content.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
    root.addView(content);

    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(root);
    dialog.setCanceledOnTouchOutside(cancelOutside);
    Window window = dialog.getWindow();
    if (window != null) {
      window.setGravity(Gravity.BOTTOM);
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    cancelView.setOnClickListener(v -> dialog.dismiss());
    submitView.setOnClickListener(v -> {
      dialog.dismiss();
      if (listener != null) {
        listener.onDatePicked(String.valueOf(year()), twoDigits(month()), twoDigits(day()));
      }
    });
    dialog.show();
  }

  private WheelView wheel() {
    WheelView wheel = new WheelView(activity);
    wheel.setTextColor(textNormal, textFocus);
    return wheel;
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

  private TextView text(CharSequence value, int sp, int color) {
    TextView view = new TextView(activity);
    view.setText(value);
    view.setTextSize(sp);
    view.setTextColor(color);
    int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
    view.setPadding(pad, 0, pad, 0);
    view.setGravity(Gravity.CENTER_VERTICAL);
    return view;
  }
}
