/*
 * Draws a horizontally scrolling ruler whose view center marks the selected value, with the number
 * printed above. The constructor reads styled attributes and builds paints. onMeasure fixes the
 * size and scrollRange, which onTouchEvent and the fling use as the scroll limit. Drags move the
 * scroll offset directly, and releases start a Scroller fling that computeScroll advances frame by
 * frame. Each onDraw turns the current scroll offset back into a value and notifies the listener
 * when that value changes.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import app.ids.AttrIds;

public final class ScrollRulerView extends View {
  public Scroller scroller;
  public VelocityTracker velocityTracker;
  public ViewConfiguration viewConfiguration;
  public float lastValue;
  public int primaryColor;
  public float primaryTextSize;
  public int textColor;
  public float textSize;
  public int lineColor;
  public int backgroundColor;
  public String unit;
  public int startValue;
  /**
   * Default span, replaced by the styled attribute (default 100) in the constructor.
   */
  public int endValue = 10;
  /**
   * Total content width in pixels: one unit per division plus one view width, so the largest
   * scroll offset is scrollRange minus the measured width.
   */
  public float scrollRange;
  public float lastTouchX;
  public float defaultWidth;
  public float defaultHeight;
  /**
   * Pixel distance between neighbouring ticks; scroll offsets are divided by it to get values.
   */
  public int pixelsPerUnit = 10;
  public float tickLength;
  public final Rect tickTextBounds = new Rect();
  public final Rect valueTextBounds = new Rect();
  public Paint primaryPaint;
  public Paint textPaint;
  public Paint linePaint;
  public Paint backgroundPaint;
  public ValueChangedListener valueListener;

  /**
   * Converts the scroll offset to a value by integer division, counting up or down from
   * startValue. Example: scrollX 237, 10 px per unit, start 0, end 100 gives 23; with start 100,
   * end 0 it gives 77. Because onDraw calls this through drawValue, the listener fires during
   * drawing, and only when the value differs from the last one drawn.
   */
  private float getCurrentValue() {
    int ofs = getScrollX();
    int offset = ofs / pixelsPerUnit;
    float value = startValue < endValue ? startValue + offset : startValue - offset;

    if (value != lastValue && valueListener!=null) {
      valueListener.onValueChanged(value);

    }
    lastValue = value;
    return value;
  }

  /**
   * Rounds the scroll offset down to a whole unit, e.g. 237 becomes 230 with 10 px per unit, so
   * the center marker sits on a tick.
   */
  public final int getAlignedScrollX() {
    int currentScrollX = getScrollX();
    int alignedScrollX = currentScrollX - (currentScrollX % pixelsPerUnit);

    return alignedScrollX;
  }

  public final int dpToPx(float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp, getResources().getDisplayMetrics());
  }

  public final void drawValue(Canvas canvas) {
    canvas.save();

    // The canvas is already translated by the scroll offset, so adding getScrollX keeps the number
    // at the view's horizontal center.
    float scrollX = getScrollX() + getMeasuredWidth() / 2;
    float scrollY = getMeasuredHeight() * 0.25f;
    // Shifting the baseline by half of ascent plus descent centers the glyphs vertically on the
    // quarter-height line.
    float valueOffsetY = scrollY - (primaryPaint.getFontMetrics().ascent + primaryPaint
            .getFontMetrics().descent) / 2;

    String valueText = String.valueOf((int)getCurrentValue());
    primaryPaint.setColor(Color.parseColor("#FF28354C"));
    primaryPaint.getTextBounds(valueText, 0, valueText.length(), valueTextBounds);

    canvas.drawText(valueText, scrollX, valueOffsetY, primaryPaint);

    canvas.restore();
  }

  @Override
  public void computeScroll() {
    super.computeScroll();
    // Stays true while a fling runs. Each frame jumps to the Scroller position and invalidates,
    // which schedules the next computeScroll until the animation ends.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      invalidate();
    }
  }

  // 每10格画长刻度并标注数值，每5格画中刻度，其余画短刻度；最后画中心指示线
  public final void drawRuler(Canvas canvas) {
    canvas.save();

    float scrollY = getMeasuredHeight() / 2;
    // Tick i is drawn at half the width plus i units in content coordinates, so scrolling by i
    // units brings it to the center.
    float scrollX = getMeasuredWidth() / 2;
    int divisions = Math.abs(endValue - startValue);
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    StringBuilder tickText = null;
    float tickOffsetY = 0f;

    for (int i = 0; i <= divisions; i++) {
      // Labels count from startValue towards endValue, downward when endValue is smaller.
      tickText = new StringBuilder(String.valueOf(startValue < endValue ? startValue + i : startValue - i));

      if (i % 10 == 0) {
        tickOffsetY = scrollY + (tickLength * 2);
        textPaint.getTextBounds(tickText.toString(), 0, tickText.length(), tickTextBounds);
        // The label goes 10dp plus half the text height below the end of the long tick, then the
        // font-metric shift centers it on that point.
        float textOffsetY = tickOffsetY + (tickTextBounds.height() / 2 + dpToPx(10));
        textOffsetY = textOffsetY - (fontMetrics.ascent + fontMetrics.descent) / 2;

        canvas.drawText(tickText, 0, tickText.length(), scrollX, textOffsetY, textPaint);
      } else if (i % 5 == 0) {
        tickOffsetY = scrollY + (tickLength * 1.5f);
      } else {
        tickOffsetY = scrollY + tickLength;
      }

      canvas.drawLine(scrollX, scrollY, scrollX, tickOffsetY, linePaint);
      scrollX += pixelsPerUnit;
    }

    float adjustedScrollY = scrollY + (linePaint.getStrokeWidth() / 2);

    linePaint.setColor(primaryColor);
    // The wider stroke is used only for the center marker and is divided back after it is drawn,
    // because linePaint is shared by every tick.
    linePaint.setStrokeWidth(linePaint.getStrokeWidth() * 2.5f);
    int alignedScrollX = getAlignedScrollX();
    // The marker uses the aligned offset, so mid-unit scrolls put it on the tick at or to the left
    // of center.
    int centerOffsetX = alignedScrollX + getMeasuredWidth() / 2;
    float centerOffsetY = adjustedScrollY + tickLength * 2 + dpToPx(2);
    canvas.drawLine(centerOffsetX, adjustedScrollY, centerOffsetX,
            centerOffsetY, linePaint);
    linePaint.setColor(lineColor);
    linePaint.setStrokeWidth(linePaint.getStrokeWidth() / 2.5f);

    canvas.restore();
  }

  public interface ValueChangedListener {

    void onValueChanged(float value);
  }


  public ScrollRulerView(Context context) {
    this(context, null);
  }

  public ScrollRulerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScrollRulerView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    scroller = new Scroller(context);
    viewConfiguration = ViewConfiguration.get(context);

    // 加载模板中定义的属性
    TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.SCROLL_RULER_VIEW);

    primaryColor = a.getColor(3, 0xFF3CB371);
    primaryTextSize = a.getDimension(4, spToPx(30));

    textColor = a.getColor(7, 0xFF000000);
    textSize = a.getDimension(8, spToPx(15));

    lineColor = a.getColor(1, 0xFF888888);
    backgroundColor = a.getColor(5, 0x00000000);

    unit = a.getString(9);
    if (null == unit) {
      unit = "%";
    }
    startValue = a.getInt(6, 0);
    endValue = a.getInt(0, 100);
    pixelsPerUnit = a.getDimensionPixelOffset(2,
        dpToPx(10));

    a.recycle();
    initDimensions();
    initPaints();
  }

  public final void initDimensions() {
    tickLength = dpToPx(15);
    defaultWidth = dpToPx(200);

    defaultHeight = dpToPx(150);
  }

  public final int spToPx(float sp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            sp, getResources().getDisplayMetrics());
  }

  /**
   * Doesn't recompute scrollRange, which onMeasure sets, so the scroll limit follows the new span
   * only after a new measure pass.
   */
  public final void setRange(int start, int end, String unit) {
    startValue = start;
    endValue = end;

    this.unit = unit;

    invalidate();
  }

  public final void initPaints() {
    primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    primaryPaint.setColor(primaryColor);
    primaryPaint.setTextSize(primaryTextSize);
    primaryPaint.setTextAlign(Paint.Align.CENTER);

    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    textPaint.setTextAlign(Paint.Align.CENTER);

    linePaint.setColor(lineColor);
    linePaint.setStrokeWidth(dpToPx(1.5f));

    backgroundPaint.setColor(backgroundColor);
  }

  @Override public void onDraw(Canvas canvas) {
    drawRuler(canvas);
    drawValue(canvas);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // Any mode other than EXACTLY, including AT_MOST, gets the 200dp by 150dp default.
    setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : (int) defaultWidth,
        heightMode == MeasureSpec.EXACTLY ? heightSize : (int) defaultHeight);
    // Example: 0 to 100 at 10 px per unit on a 300 px view gives 1300, so the largest scroll
    // offset is 1000, which reads as 100.
    scrollRange = pixelsPerUnit * Math.abs(endValue - startValue)
        + getMeasuredWidth();
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (null == velocityTracker) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }
        lastTouchX = event.getX();
        // Returning true on the down event makes the view receive the move and up events that
        // follow.
        return true;
      case MotionEvent.ACTION_MOVE:
        // The delta is the previous X minus the current X, so dragging left gives a positive value
        // and scrolls toward the end of the ruler.
        int moveX = (int) (lastTouchX - event.getX());
        // Out-of-range moves are clamped to the edge and return without updating lastTouchX.
        if (getScrollX() + moveX < 0) {
          scrollTo(0, 0);
          return true;
        }
        if ((getScrollX() + moveX) > (scrollRange - getMeasuredWidth())) {
          scrollTo((int) (scrollRange - getMeasuredWidth()), 0);
          return true;
        }
        scrollBy(moveX, 0);
        lastTouchX = event.getX();
        break;
      case MotionEvent.ACTION_UP:
        // The velocity is in pixels per second. It is negated for the fling because content moves
        // opposite to the finger, and the fling is bounded to 0 through the largest scroll offset.
        velocityTracker.computeCurrentVelocity(1000);
        int xVelocity = (int) velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > viewConfiguration.getScaledMinimumFlingVelocity()) {
          scroller.fling(getScrollX(), 0, -xVelocity, 0, 0,
              (int) (scrollRange - getMeasuredWidth()), 0, 0);
          invalidate();
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        break;
    }
    return super.onTouchEvent(event);
  }

  public final void setCurrentValue(float value) {
    float finalValue = 0f;
    if (startValue < endValue) {
      // Clamps to the range, then takes the distance from startValue in units. Example: start 100,
      // end 0, value 30 gives 70.
      finalValue = (Math.min(endValue, Math.max(startValue, value))) - startValue;
    } else {
      finalValue = startValue - Math.min(startValue, Math.max(endValue, value));
    }
    // The cast truncates before multiplying, so 23.7 at 10 px per unit scrolls to 230.
    final int target = (int) finalValue * pixelsPerUnit;
    // The scroll is posted to the view's message queue instead of being applied right away.
    post(new Runnable() {
      @Override
      public void run() {
        scrollTo(target, 0);
      }
    });
  }

  public final void setOnValueChangedListener(ValueChangedListener valueListener) {
    this.valueListener = valueListener;
  }
}
