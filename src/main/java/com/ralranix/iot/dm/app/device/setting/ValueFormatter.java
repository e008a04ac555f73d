/*
 * A single shared function object turns any Number into text by passing its double value to
 * NumberFormatUtil.formatInteger; the sleep seek bar uses it to label values.
 */
package com.ralranix.iot.dm.app.device.setting;

import app.util.NumberFormatUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ValueFormatter extends Lambda<String> implements Function1<Object, String> {
   public static final ValueFormatter INSTANCE = new ValueFormatter();

   public ValueFormatter() {
      super(1);
   }

   @Override
   public String invoke(Object value) {
      return this.format(((Number)value).doubleValue());
   }

   public final String format(double value) {
      return NumberFormatUtil.INSTANCE.formatInteger(value);
   }
}
