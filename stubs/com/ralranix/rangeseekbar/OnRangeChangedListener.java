// Stand-in for the two-thumb RangeSeekBar library, which no registry serves under this package.
package com.ralranix.rangeseekbar;

/** Told when a {@link RangeSeekBar}'s selection changes and when a thumb is grabbed and let go. */
public interface OnRangeChangedListener {
  void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

  void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

  void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
