/*
 * Runs the parent range bar on integer indices from 0 to the step count and converts between those
 * indices and real values using min, max and step. setRange stores the real range and passes the
 * index range up. setValue converts real values to indices before passing them on.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralranix.rangeseekbar.RangeSeekBar;

/**
 * desc: 基于RangeSeekBar，按指定范围（最小值，最大值，步进）取值
 */
public final class XRangeSeekBar extends RangeSeekBar {
  public float rangeMax;
  public float rangeMin;
  public float rangeStep;

  public XRangeSeekBar(Context context) {
    this(context, (AttributeSet) null);
  }

  public XRangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    rangeStep = 1.0f;
  }

  public final float[] indexToValues(float indexMin, float indexMax) {
    float[] values = new float[]{0f, 0f};
    values[0] = rangeMin + ((int) indexMin * rangeStep);
    // The low index is truncated and the high index is rounded. Example: min 10, step 5, indices
    // 2.3 and 5.6 give 20 and 40.
    values[1] = rangeMin + ((int) (indexMax + 0.5f) * rangeStep);
    return values;
  }

  /**
   * An out-of-range minimum resets to rangeMin; a span narrower than one step sets the maximum to
   * the minimum plus one step, at most rangeMax.
   */
  public final int[] valuesToIndices(float valueMin, float valueMax) {
    int[] indices = new int[]{0, 0};
    float clampedMin = valueMin;
    if (valueMin < rangeMin || valueMin > rangeMax) {
      clampedMin = rangeMin;
    }
    if (valueMax > rangeMax) {
      valueMax = rangeMax;
    } else if (valueMax - valueMin < rangeStep) {
      // Example: range 10 to 50, step 5, values 20 and 22 have a span under 5, so the max becomes
      // 25 and the indices are 2 and 3.
      valueMax = Math.min(clampedMin + rangeStep, rangeMax);
    }
    indices[0] = (int) ((clampedMin - rangeMin) / rangeStep);
    indices[1] = (int) ((valueMax - rangeMin) / rangeStep);
    return indices;
  }

  public final float computeStepCount(float min, float max, float step){
    return (max - min)/step;
  }

  public final void setRange(float min, float max, float step) {
    rangeMin = min;
    rangeMax = max;
    rangeStep = rangeMax - rangeMin;
    // The step is capped at the full span. Example: range 0 to 0.5 with step 1 uses 0.5, giving
    // one step; range 10 to 50 with step 5 gives 8.
    rangeStep = rangeStep < step ? rangeStep : step;
    // 刻度范围为 0 到步数，步进 1
    super.setRange(0.0f, computeStepCount(min, max, rangeStep), 1.0f);
  }

  @Override public void setValue(float scoreL, float scoreR) {
    int[] indices = valuesToIndices(scoreL, scoreR);
    super.setValue(indices[0], indices[1]);
  }
}
