/*
 * Shows a weighted seek bar with a text label to its right and maps integer progress onto a
 * decimal range given by min and step. Setting min, max or step recomputes the bar's maximum. Each
 * progress change reformats the label through the optional formatter, and the stop-touch callback
 * receives the value when dragging ends.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 能显示实际值的滑动条
 */
public final class SeekBarAdvanceView extends LinearLayout {

  public double minValue;
  public double maxValue;
  public double step;
  public TextView mTv_Value;
  public AppCompatSeekBar mSeekBar;

  public Function1<? super Double, String> textFormatter;
  public Function1<? super Integer, Unit> stopTouchListener;

  public final double progressToValue(int progress){
    // Progress 0 is minValue, and each progress step adds one step.
    return minValue + progress * step;
  }
  public final int valueToProgress(double value){
    // Adding 0.5 before the cast rounds to the nearest progress. Example: min 0, step 0.1, value
    // 2.26 gives 22.6 plus 0.5, which becomes 23.
    return (int) ((value - minValue) / step + 0.5);
  }

  public final void updateValueText(){
    mTv_Value.setText(textFormatter != null ? textFormatter.invoke(getValue()):null);
  }

  public final void updateMaxProgress(){
    // A zero step would divide by zero, so the maximum stays unchanged until a step is set.
    if(step == 0)
      return ;
    // The maximum is truncated. Example: min 0, max 1, step 0.3 gives 3 positions, so the top
    // value is 0.9.
    mSeekBar.setMax((int)((maxValue - minValue) / step));
  }

  public final double getMax() {
    return maxValue;
  }

  public final double getMin() {
    return minValue;
  }

  public final double getStep() {
    return step;
  }

  public final double getValue() {
    return progressToValue(mSeekBar.getProgress());
  }

  public final void setMax(double maxValue) {
    this.maxValue = maxValue;
    updateMaxProgress();
  }

  public final void setMin(double minValue) {
    this.minValue = minValue;
    updateMaxProgress();
  }

  public final void setOnStopTouchListener(Function1<? super Integer, Unit> stopTouchListener) {
    this.stopTouchListener = stopTouchListener;
  }

  public final void setOnTextFormat(Function1<? super Double, String> textFormatter) {
    this.textFormatter = textFormatter;
  }

  public final void setStep(double step) {
    this.step = step;
    updateMaxProgress();
  }

  public final void setValue(double value) {
    mSeekBar.setProgress(valueToProgress(value));
    // Refreshes the label even when the progress is unchanged and onProgressChanged doesn't fire.
    updateValueText();
  }

  public SeekBarAdvanceView(Context context) {
    this(context, null);
  }

  public SeekBarAdvanceView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SeekBarAdvanceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);

    mSeekBar = new AppCompatSeekBar(context);
    LayoutParams param = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
    param.weight = 1;

    mTv_Value = new TextView(context);
    addView(mSeekBar, param);
    addView(mTv_Value);
    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateValueText();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (stopTouchListener != null)
          stopTouchListener.invoke((int) getValue());
      }
    });
  }
}
