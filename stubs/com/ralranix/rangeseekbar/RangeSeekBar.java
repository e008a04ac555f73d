// Stand-in for the two-thumb RangeSeekBar library, which no registry serves under this package.
package com.ralranix.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal track with two thumbs selecting [left, right] within [min, max]. The left thumb
 * stays at least minInterval below the right one. Values are continuous, not snapped.
 */
public class RangeSeekBar extends View {
  private static final int TRACK = 0xFFDDDDDD;
  private static final int ACCENT = 0xFF2196F3;
  private static final int ACCENT_PRESSED = 0xFF0D47A1;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float dp;
  private float min = 0f, max = 100f, minInterval = 0f;
  private float left = 0f, right = 100f;
  private boolean dragging, draggingLeft;
  private OnRangeChangedListener listener;

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    dp = context.getResources().getDisplayMetrics().density;
  }

  public void setOnRangeChangedListener(OnRangeChangedListener listener) {
    this.listener = listener;
  }

  /** Sets the scale and selects all of it; the listener is not called. */
  public void setRange(float min, float max, float minInterval) {
    this.min = min;
    this.max = Math.max(min, max);
    this.minInterval = Math.max(0f, Math.min(minInterval, this.max - min));
    left = min;
    right = this.max;
    invalidate();
  }

  /** Selects [leftValue, rightValue], clamped to the scale, and tells the listener (not from user). */
  public void setValue(float leftValue, float rightValue) {
    left = clamp(leftValue, min, max - minInterval);
    right = clamp(rightValue, left + minInterval, max);
    invalidate();
    if (listener != null) listener.onRangeChanged(this, left, right, false);
  }

  private static float clamp(float v, float lo, float hi) {
    return Math.max(lo, Math.min(hi, v));
  }

  private float radius(boolean pressed) {
    return (pressed ? 13f : 10f) * dp;
  }

  private float startX() {
    return getPaddingLeft() + radius(true);
  }

  private float width() {
    return Math.max(1f, getWidth() - getPaddingRight() - radius(true) - startX());
  }

  private float toX(float value) {
    return max > min ? startX() + (value - min) / (max - min) * width() : startX();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = (int) (2 * radius(true) + 4 * dp) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    float lx = toX(left), rx = toX(right);
    paint.setStrokeWidth(3 * dp);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setColor(TRACK);
    canvas.drawLine(startX(), y, startX() + width(), y, paint);
    paint.setColor(ACCENT);
    canvas.drawLine(lx, y, rx, y, paint);
    boolean leftPressed = dragging && draggingLeft, rightPressed = dragging && !draggingLeft;
    paint.setColor(leftPressed ? ACCENT_PRESSED : ACCENT);
    canvas.drawCircle(lx, y, radius(leftPressed), paint);
    paint.setColor(rightPressed ? ACCENT_PRESSED : ACCENT);
    canvas.drawCircle(rx, y, radius(rightPressed), paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) return false;
    float x = event.getX();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        float dl = Math.abs(x - toX(left)), dr = Math.abs(x - toX(right));
        // When the thumbs overlap, the side touched decides; at the top end only the left can move.
        draggingLeft = dl < dr || (dl == dr && (x < toX(left) || right >= max));
        dragging = true;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
        moveTo(x);
        return true;
      case MotionEvent.ACTION_MOVE:
        if (dragging) moveTo(x);
        return dragging;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!dragging) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) moveTo(x);
        dragging = false;
        invalidate();
        if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
        return true;
      default:
        return dragging;
    }
  }

  private void moveTo(float x) {
    float value = min + (x - startX()) / width() * (max - min);
    float oldLeft = left, oldRight = right;
    if (draggingLeft) {
      left = clamp(value, min, right - minInterval);
    } else {
      right = clamp(value, left + minInterval, max);
    }
    invalidate();
    if (listener != null && (left != oldLeft || right != oldRight)) {
      listener.onRangeChanged(this, left, right, true);
    }
  }
}
