// Stand-in for AndroidPicker's NumberPicker (cn.qqtheme.framework), which no registry serves.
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
import java.util.List;

/**
 * Stand-in for AndroidPicker's NumberPicker (cn.qqtheme.framework, not served): a dialog at the
 * bottom of the screen with a cancel / title / submit bar over a WheelView of the numbers from
 * setRange. Submit tells the OnNumberPickListener the index and number selected; cancel, or a
 * touch outside when allowed, just closes it.
 */
public class NumberPicker {

  public interface OnNumberPickListener {
    void onNumberPicked(int index, Number item);
  }

  private final Activity activity;
  private final List<Integer> numbers = new ArrayList<>();
  private boolean cancelOutside = true;
  private int topBackground = Color.WHITE, topHeight = 40, topLineColor = 0xFFDDDDDD, topLineHeight = 1;
  private CharSequence title = "", cancel = "", submit = "";
  private int titleSize = 14, cancelSize = 14, submitSize = 14;
  private int titleColor = Color.BLACK, cancelColor = Color.BLACK, submitColor = Color.BLACK;
  private int textNormal = 0xFF999999, textFocus = 0xFF0288CE, background = Color.WHITE;
  private int paddingH, paddingV, itemWidth = -1, labelColor = 0xFF0288CE;
  private float lineSpace = 2f;
  private boolean dividerVisible = true;
  private WheelView.DividerConfig divider;
  private Number selected;
  private String label = "";
  private OnNumberPickListener listener;
  private Dialog dialog;

  public NumberPicker(Activity activity) {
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
  /** How many rows show above and below the selection; the wheel here always shows five. */
  public void setOffset(int offset) { }
  public void setUseWeight(boolean useWeight) { }
  public void setItemWidth(int dp) { itemWidth = dp; }
  public void setDividerConfig(WheelView.DividerConfig config) { divider = config; }
  public void setLineSpaceMultiplier(float multiplier) { lineSpace = multiplier; }
  public void setDividerVisible(boolean visible) { dividerVisible = visible; }
  public void setLabel(String label) { this.label = label; }
  public void setLabelTextColor(int color) { labelColor = color; }
  public void setOnNumberPickListener(OnNumberPickListener listener) { this.listener = listener; }

  /** The numbers from start to end, step apart. */
  public void setRange(int start, int end, int step) {
    numbers.clear();
    for (int i = start; i <= end; i += step) numbers.add(i);
  }

  /** Selects the item equal to this number, if the range has it. */
  public void setSelectedItem(int item) {
    selected = item;
  }

  public void show() {
    float dp = activity.getResources().getDisplayMetrics().density;
    final WheelView wheel = new WheelView(activity);
    List<String> texts = new ArrayList<>();
    int index = 0;
    for (int i = 0; i < numbers.size(); i++) {
      texts.add(String.valueOf(numbers.get(i)));
      if (selected != null && numbers.get(i) == selected.intValue()) index = i;
    }
    wheel.setItems(texts, index);
    wheel.setLabel(label);
    wheel.setTextColor(textNormal, textFocus);
    wheel.setLineSpaceMultiplier(lineSpace);
    WheelView.DividerConfig lines = divider;
    if (!dividerVisible) {
      lines = new WheelView.DividerConfig();
      lines.setAlpha(0);
    }
    if (lines != null) wheel.setDividerConfig(lines);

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
    content.addView(wheel, new LinearLayout.LayoutParams(itemWidth > 0 ? (int) (itemWidth * dp) : ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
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
      int i = wheel.getSelectedIndex();
      if (listener != null && i >= 0 && i < numbers.size()) listener.onNumberPicked(i, numbers.get(i));
    });
    dialog.show();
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
