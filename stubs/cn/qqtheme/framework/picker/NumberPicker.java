// Stand-in for AndroidPicker's NumberPicker (cn.qqtheme.framework), which no registry serves.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidPicker's NumberPicker (cn.qqtheme.framework, not served): the WheelPicker
 * dialog over one WheelView of the numbers from setRange. Submit tells the OnNumberPickListener
 * the index and number selected.
 */
public class NumberPicker extends WheelPicker {

  public interface OnNumberPickListener {
    void onNumberPicked(int index, Number item);
  }

  private final List<Integer> numbers = new ArrayList<>();
  private int itemWidth = -1, labelColor = 0xFF0288CE;
  private float lineSpace = 2f;
  private boolean dividerVisible = true;
  private WheelView.DividerConfig divider;
  private Number selected;
  private String label = "";
  private OnNumberPickListener listener;
  private WheelView wheel;

  public NumberPicker(Activity activity) {
    super(activity);
  }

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

  @Override
  protected void addWheels(LinearLayout content, float dp) {
    wheel = wheel();
    List<String> texts = new ArrayList<>();
    int index = 0;
    for (int i = 0; i < numbers.size(); i++) {
      texts.add(String.valueOf(numbers.get(i)));
      if (selected != null && numbers.get(i) == selected.intValue()) index = i;
    }
    wheel.setItems(texts, index);
    wheel.setLabel(label);
    wheel.setLineSpaceMultiplier(lineSpace);
    WheelView.DividerConfig lines = divider;
    if (!dividerVisible) {
      lines = new WheelView.DividerConfig();
      lines.setAlpha(0);
    }
    if (lines != null) wheel.setDividerConfig(lines);
    content.addView(wheel, new LinearLayout.LayoutParams(itemWidth > 0 ? (int) (itemWidth * dp) : ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  @Override
  protected void onSubmit() {
    int i = wheel.getSelectedIndex();
    if (listener != null && i >= 0 && i < numbers.size()) listener.onNumberPicked(i, numbers.get(i));
  }
}
