/*
 * A text field that shows its right compound drawable as a clear button only while it has text,
 * and clears the field when that drawable is tapped. Every text change updates the button and
 * passes the new length and text to the optional listeners. The constructor installs the
 * leading-space filter.
 */
package com.ralranix.iot.dm.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 输入状态监控 & 清除按钮
 */
public final class WatcherClearEditText extends TextInputEditText {
  public Drawable clearDrawable;
  public Function1<? super Integer, Unit> charLengthListener;
  public Function1<? super String, Unit> textChangedListener;

  public final void setClearIconVisible(boolean visible) {
    Drawable drawable = visible ? clearDrawable : null;
    // Replaces only the right slot and passes back the current left, top and bottom drawables.
    this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], drawable,
        this.getCompoundDrawables()[3]);
  }

  public WatcherClearEditText(Context context) {
    this(context, null);
  }

  public WatcherClearEditText(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }

  public WatcherClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setFilters(new InputFilter[]{SpaceFilter.SPACE_FILTER});
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    if (this.clearDrawable == null) {
      // 首次使用右侧图标作为清除按钮
      this.clearDrawable = this.getCompoundDrawables()[2];

      if (this.clearDrawable != null) {
        Drawable drawable = this.clearDrawable;

        int intrinsicWidth = drawable.getIntrinsicWidth();
        Drawable boundsSource = this.clearDrawable;

        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to its
        // intrinsic size.
        drawable.setBounds(0, 0, intrinsicWidth, boundsSource.getIntrinsicHeight());
      }
    }

    boolean hasText;
    if (text.length() > 0) {
      hasText = true;
    } else {
      hasText = false;
    }

    this.setClearIconVisible(hasText);
    Function1<? super Integer, Unit> lengthListener = charLengthListener;
    if (lengthListener != null) {
      lengthListener.invoke(text.length());
    }

    Function1<? super String, Unit> textListener = textChangedListener;
    if (textListener != null) {
      textListener.invoke(text.toString());
    }
  }

  @Override
  @SuppressLint({"ClickableViewAccessibility"})
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP && this.clearDrawable != null) {
      boolean inClearArea;
      // The hit area lies between the text area's right edge and the right padding, which covers
      // the drawable and its drawable padding.
      if (event.getX() > (float) (this.getWidth() - this.getTotalPaddingRight()) && event.getX()
          < (float) (this.getWidth() - this.getPaddingRight())) {
        inClearArea = true;
      } else {
        inClearArea = false;
      }

      if (inClearArea) {
        // Clearing the text calls onTextChanged again, which hides the icon and reports length 0
        // and empty text to the listeners.
        this.setText("");
        this.requestFocus();
      }
    }

    return super.onTouchEvent(event);
  }

  public final void setOnEnterCharLengthListener(Function1<? super Integer, Unit> listener) {
    this.charLengthListener = listener;
  }

  public final void setonTextChangedListener(Function1<? super String, Unit> listener) {
    this.textChangedListener = listener;
  }
}
