/*
 * Blocks an insertion that is exactly one space when the field is empty, by returning an empty
 * replacement. Returning null accepts any other input unchanged, so multi-character pastes that
 * begin with a space pass.
 */
package com.ralranix.iot.dm.app.widget;

import android.text.InputFilter;
import android.text.Spanned;

import kotlin.jvm.internal.Intrinsics;

/**
 * 禁止在空内容开头输入空格
 */
public final class SpaceFilter implements InputFilter {
  public static final SpaceFilter SPACE_FILTER = new SpaceFilter();

  @Override
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    if (Intrinsics.areEqual(source, " ")) {
      if ((dest.length() == 0)) {
        return "";
      }
    }

    return null;
  }
}
