// Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework), which no registry serves.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework, not served): a vertical list of
 * texts with the selected one in the middle and its label after it. Dragging up or down moves the
 * selection one item per row height; a tap above or below the middle moves it by one. Each change
 * is told to the OnItemSelectListener. The lines around the selected row take a DividerConfig's
 * colour and alpha.
 */
public class WheelView extends View {
  private final List<String> items = new ArrayList<>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String label = "";
  private float lineSpaceMultiplier = 2f;
  private int selectedIndex;
  private int textColorNormal = 0xFF999999;
  private int textColorFocus = 0xFF0288CE;
  private OnItemSelectListener listener;
  private float downY;
  private int downIndex;
  private boolean moved;

  public WheelView(Context context) {
    super(context);
    setTextSize(16);
  }

  public interface OnItemSelectListener {
    void onSelected(int index);
  }

  /** Colour, alpha (0..255) and the part of the width left blank at each end (ratio) of the lines. */
  public static class DividerConfig {
    int color = 0xFF0288CE;
    int alpha = 255;
    float ratio;

    public void setColor(int color) {
      this.color = color;
    }

    public void setAlpha(int alpha) {
      this.alpha = alpha;
    }

    public void setRatio(float ratio) {
      this.ratio = ratio;
    }
  }

  private DividerConfig divider;

  public void setDividerConfig(DividerConfig config) {
    divider = config;
    invalidate();
  }

  public void setTextSize(float sp) {
    paint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
    invalidate();
  }

  public void setTextColor(int normal, int focus) {
    textColorNormal = normal;
    textColorFocus = focus;
    invalidate();
  }

  public void setLineSpaceMultiplier(float multiplier) {
    lineSpaceMultiplier = multiplier;
    requestLayout();
  }

  public void setLabel(String label) {
    this.label = label == null ? "" : label;
    invalidate();
  }

  public void setItems(List<String> list, int index) {
    items.clear();
    if (list != null) {
      items.addAll(list);
    }
    selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
    invalidate();
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setOnItemSelectListener(OnItemSelectListener listener) {
    this.listener = listener;
  }

  private float rowHeight() {
    return paint.getTextSize() * lineSpaceMultiplier;
  }

  private void select(int index) {
    if (items.isEmpty()) {
      return;
    }
    index = Math.max(0, Math.min(index, items.size() - 1));
    if (index != selectedIndex) {
      selectedIndex = index;
      invalidate();
      if (listener != null) {
        listener.onSelected(index);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = (int) (rowHeight() * 5);
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downY = event.getY();
        downIndex = selectedIndex;
        moved = false;
        return true;
      case MotionEvent.ACTION_MOVE:
        // Steps are whole rows counted from where the finger went down, so the selection jumps
        // item by item with no smooth scrolling, fling or snapping, unlike AndroidPicker's
        // WheelView, which scrolls with inertia and settles on an item.
        int steps = (int) ((downY - event.getY()) / rowHeight());
        if (steps != 0) {
          moved = true;
        }
        select(downIndex + steps);
        return true;
      case MotionEvent.ACTION_UP:
        if (!moved) {
          float middle = getHeight() / 2f;
          if (event.getY() < middle - rowHeight() / 2) {
            select(selectedIndex - 1);
          } else if (event.getY() > middle + rowHeight() / 2) {
            select(selectedIndex + 1);
          }
          performClick();
        }
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float middle = getHeight() / 2f;
    float row = rowHeight();
    paint.setTextAlign(Paint.Align.CENTER);
    for (int i = 0; i < items.size(); i++) {
      float y = middle + (i - selectedIndex) * row;
      if (y < -row || y > getHeight() + row) {
        continue;
      }
      boolean focus = i == selectedIndex;
      paint.setColor(focus ? textColorFocus : textColorNormal);
      String text = focus ? items.get(i) + label : items.get(i);
      canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
    paint.setColor(divider == null ? textColorFocus : divider.color);
    if (divider != null) paint.setAlpha(divider.alpha);
    float inset = divider == null ? 0 : getWidth() * divider.ratio;
    canvas.drawLine(inset, middle - row / 2, getWidth() - inset, middle - row / 2, paint);
    canvas.drawLine(inset, middle + row / 2, getWidth() - inset, middle + row / 2, paint);
    paint.setAlpha(255);
  }
}
