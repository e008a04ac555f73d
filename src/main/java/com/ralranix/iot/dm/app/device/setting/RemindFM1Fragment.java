/*
 * Lets the user switch on warning ranges for four readings, each kept at a fixed index 0–3 across
 * parallel arrays of switches, range rows, range seek bars, description texts, units and config
 * keys. onViewCreated sets up labels, then seek bars, then switches. Setting up the switches loads
 * any stored min/max pair per key into rangeValues and checks the switch when a pair exists.
 * Switching a topic on shows its row and moves its bar to the stored or default range, and
 * dragging rewrites the description and rangeValues. saveSettings turns rangeValues into min/max
 * maps, or null for an empty or switched-off topic, under the matching config key.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.MinMaxBean;
import app.util.NumberFormatUtil;
import com.ralranix.iot.dm.app.widget.XRangeSeekBar;
import com.ralranix.rangeseekbar.OnRangeChangedListener;
import com.ralranix.rangeseekbar.RangeSeekBar;

import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemindFM1Fragment extends RemindBaseFragment {
   /**
    * These are the "min,max" pairs used when a topic is switched on with nothing stored. Each lies
    * inside the bar limits set in initRangeSeekBars.
    */
   public final String[] defaultRanges = new String[]{"-10,40", "0,100", "300,1100", "0,125000"};
   /**
    * Holds the current "min,max" text per topic, where an empty string means the warning is off.
    * It is filled from the config in initSwitches, from defaults in onSwitchChanged and from
    * dragging in updateRange.
    */
   public final String[] rangeValues;
   public SwitchCompat[] mSwitchCompats;
   public LinearLayout[] mLayoutRanges;
   public XRangeSeekBar[] mRangeSeekBars;
   public TextView[] mTvRangeDesc;
   public final String[] units;
   public final String[] warnKeys;
   /**
    * Id-to-view cache for _$_findCachedViewById, emptied in onDestroyView.
    */
   public HashMap findViewCache;

   public RemindFM1Fragment() {
      this.rangeValues = new String[]{"", "", "", ""};
      this.units = new String[]{"℃", "%", "hPa", "Lux"};
      this.warnKeys = new String[]{"temp_warn", "humi_warn", "pres_warn", "illum_warn"};
   }

   /**
    * Needs mLayoutRanges and mRangeSeekBars, which initSwitches and initRangeSeekBars set before
    * any switch listener can call this.
    */
   public final void onSwitchChanged(boolean checked, int index) {
      if (checked) {
         LinearLayout[] layouts = this.mLayoutRanges;
         layouts[index].setVisibility(View.VISIBLE);
         // Fall back to the default range when nothing is set yet.
         if (TextUtils.isEmpty(this.rangeValues[index])) {
            String defaultRange = this.defaultRanges[index];
            this.rangeValues[index] = defaultRange;
         }

         String range = this.rangeValues[index];
         // For example "-10,40" splits into "-10" and "40", giving min -10.0 and max 40.0. The
         // minus sign is harmless because only the comma separates.
         List parts = StringsKt.split(range, new String[]{","}, false, 0);
         float min = Float.parseFloat((String)parts.get(0));
         float max = Float.parseFloat((String)parts.get(1));
         XRangeSeekBar[] bars = this.mRangeSeekBars;
         bars[index].setValue(min, max);
      } else {
         LinearLayout[] layouts = this.mLayoutRanges;
         // Hiding the row leaves rangeValues as it is; saveSettings clears it for unchecked
         // switches.
         layouts[index].setVisibility(View.GONE);
      }

   }

   public final void initSwitches() {
      LinearLayout layout1 = (LinearLayout)this._$_findCachedViewById(R.id.layout_range1);
      LinearLayout layout2 = (LinearLayout)this._$_findCachedViewById(R.id.layout_range2);
      LinearLayout layout3 = (LinearLayout)this._$_findCachedViewById(R.id.layout_range3);
      LinearLayout layout4 = (LinearLayout)this._$_findCachedViewById(R.id.layout_range4);
      this.mLayoutRanges = new LinearLayout[]{layout1, layout2, layout3, layout4};
      SwitchCompat switch1 = (SwitchCompat)this._$_findCachedViewById(R.id.sw_topic1);
      SwitchCompat switch2 = (SwitchCompat)this._$_findCachedViewById(R.id.sw_topic2);
      SwitchCompat switch3 = (SwitchCompat)this._$_findCachedViewById(R.id.sw_topic3);
      SwitchCompat switch4 = (SwitchCompat)this._$_findCachedViewById(R.id.sw_topic4);
      this.mSwitchCompats = new SwitchCompat[]{switch1, switch2, switch3, switch4};
      int count = this.mSwitchCompats.length;

      // Listeners are attached before the stored values are applied below, so setChecked there can
      // run onSwitchChanged and position each bar.
      for(int i = 0; i < count; ++i) {
         SwitchCompat[] switches = this.mSwitchCompats;
         final int index = i;
         switches[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
               RemindFM1Fragment.this.onSwitchChanged(isChecked, index);
            }
         });
      }

      int i = 0;

      while(i <= 3) {
         MinMaxBean bean = this.getConfigSetting().fetchTyped(this.warnKeys[i], MinMaxBean.class);
         String range;
         // With no stored MinMaxBean, the topic stays empty and its switch unchecked. Otherwise
         // the bean's min and max are joined as "min,max", and XOR with true checks the switch for
         // any non-empty range.
         if (bean == null) {
            range = "";
         } else {
            range = bean.getMin() + "," + bean.getMax();
         }

         this.rangeValues[i] = range;
         SwitchCompat[] switches = this.mSwitchCompats;
         switches[i].setChecked(TextUtils.isEmpty(range) ^ true);
         ++i;
      }

   }

   public final void initTexts() {
      TextView topic1 = (TextView)this._$_findCachedViewById(R.id.tv_topic1);
      topic1.setText(this.getString(R.string.temperature));
      TextView text = (TextView)this._$_findCachedViewById(R.id.tv_topic2);
      text.setText(this.getString(R.string.humidity));
      text = (TextView)this._$_findCachedViewById(R.id.tv_topic3);
      text.setText(this.getString(R.string.air_Pressure));
      text = (TextView)this._$_findCachedViewById(R.id.tv_topic4);
      text.setText(this.getString(R.string.light_Intensity));
      text = (TextView)this._$_findCachedViewById(R.id.tv_min1);
      text.setText("-30");
      text = (TextView)this._$_findCachedViewById(R.id.tv_max1);
      text.setText("80");
      text = (TextView)this._$_findCachedViewById(R.id.tv_min2);
      text.setText("0");
      text = (TextView)this._$_findCachedViewById(R.id.tv_max2);
      text.setText("100");
      text = (TextView)this._$_findCachedViewById(R.id.tv_min3);
      text.setText("300");
      text = (TextView)this._$_findCachedViewById(R.id.tv_max3);
      text.setText("1100");
      TextView label = (TextView)this._$_findCachedViewById(R.id.tv_min4);
      label.setText("0");
      label = (TextView)this._$_findCachedViewById(R.id.tv_max4);
      label.setText("125000");
      TextView desc1 = (TextView)this._$_findCachedViewById(R.id.tv_range1_desc);
      TextView desc2 = (TextView)this._$_findCachedViewById(R.id.tv_range2_desc);
      TextView desc3 = (TextView)this._$_findCachedViewById(R.id.tv_range3_desc);
      TextView desc4 = (TextView)this._$_findCachedViewById(R.id.tv_range4_desc);
      this.mTvRangeDesc = new TextView[]{desc1, desc2, desc3, desc4};
   }

   /**
    * Each bar's limits and step match the min/max labels set in initTexts: -30 to 80 by 1, 0 to
    * 100 by 1, 300 to 1100 by 10 and 0 to 125000 by 1000.
    */
   public final void initRangeSeekBars() {
      XRangeSeekBar bar1 = (XRangeSeekBar)this._$_findCachedViewById(R.id.rsb_value1);
      XRangeSeekBar bar2 = (XRangeSeekBar)this._$_findCachedViewById(R.id.rsb_value2);
      XRangeSeekBar bar3 = (XRangeSeekBar)this._$_findCachedViewById(R.id.rsb_value3);
      XRangeSeekBar bar4 = (XRangeSeekBar)this._$_findCachedViewById(R.id.rsb_value4);
      this.mRangeSeekBars = new XRangeSeekBar[]{bar1, bar2, bar3, bar4};
      ((XRangeSeekBar)this._$_findCachedViewById(R.id.rsb_value1)).setRange(-30.0F, 80.0F, 1.0F);
      ((XRangeSeekBar)this._$_findCachedViewById(R.id.rsb_value2)).setRange(0.0F, 100.0F, 1.0F);
      ((XRangeSeekBar)this._$_findCachedViewById(R.id.rsb_value3)).setRange(300.0F, 1100.0F, 10.0F);
      ((XRangeSeekBar)this._$_findCachedViewById(R.id.rsb_value4)).setRange(0.0F, 125000.0F, 1000.0F);
      XRangeSeekBar[] bars = this.mRangeSeekBars;

      int count = bars.length;

      // Each listener captures its own index, so a bar only ever updates its own description and
      // rangeValues slot.
      for(int i = 0; i < count; ++i) {
         XRangeSeekBar[] seekBars = this.mRangeSeekBars;

         final int index = i;
         seekBars[i].setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onRangeChanged(RangeSeekBar bar, float minValue, float maxValue, boolean fromUser) {
               RemindFM1Fragment fragment = RemindFM1Fragment.this;
               XRangeSeekBar[] rangeSeekBars = fragment.mRangeSeekBars;
               // The bar is taken from the array rather than from the callback's RangeSeekBar
               // argument, because updateRange needs an XRangeSeekBar.
               fragment.updateRange(rangeSeekBars[index], minValue, maxValue, index);
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
         });
      }

   }

   /**
    * Converts the reported minValue and maxValue through indexToValues and formats the first two
    * results with formatInteger. It shows them with the topic's unit inside the setting_Interval
    * text, for index 0 as "<min>℃ - <max>℃". It stores the same formatted pair as "min,max", so
    * saveSettings writes what the user sees.
    */
   public final void updateRange(XRangeSeekBar bar, float minValue, float maxValue, int index) {
      float[] values = bar.indexToValues(minValue, maxValue);
      NumberFormatUtil formatter = NumberFormatUtil.INSTANCE;
      String minText = formatter.formatInteger(values[0]);
      String maxText = formatter.formatInteger(values[1]);
      String unit = this.units[index];
      TextView[] descriptions = this.mTvRangeDesc;
      descriptions[index].setText(this.getString(R.string.setting_Interval, minText + unit + " - " + maxText + unit));
      this.rangeValues[index] = minText + "," + maxText;
   }

   /**
    * Returns null and caches nothing while getView() is null; otherwise it looks the id up once
    * and keeps the result keyed by id.
    */
   public View _$_findCachedViewById(int id) {
      if (this.findViewCache == null) {
         this.findViewCache = new HashMap();
      }

      View cached = (View)this.findViewCache.get(id);
      View view = cached;
      if (cached == null) {
         cached = this.getView();
         if (cached == null) {
            view = null;
         } else {
            view = cached.findViewById(id);
            this.findViewCache.put(id, view);
         }
      }

      return view;
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this.findViewCache != null) {
         this.findViewCache.clear();
      }

   }

   @Override
   public int getLayoutId() {
      return R.layout.layout_remind_fm;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Emptied after the view is destroyed, so a new view never receives widgets of the old one.
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Order matters here. updateRange needs mTvRangeDesc from initTexts, and initSwitches may
      // call onSwitchChanged, which needs mRangeSeekBars from initRangeSeekBars.
      this.initTexts();
      this.initRangeSeekBars();
      this.initSwitches();
   }

   @Override
   public void saveSettings() {
      SwitchCompat topicSwitch = (SwitchCompat)this._$_findCachedViewById(R.id.sw_topic1);
      // An unchecked switch wipes its range even if one was dragged, so only switched-on topics
      // are saved with a range.
      if (topicSwitch.isChecked() ^ true) {
         this.rangeValues[0] = "";
      }

      topicSwitch = (SwitchCompat)this._$_findCachedViewById(R.id.sw_topic2);
      if (topicSwitch.isChecked() ^ true) {
         this.rangeValues[1] = "";
      }

      topicSwitch = (SwitchCompat)this._$_findCachedViewById(R.id.sw_topic3);
      if (topicSwitch.isChecked() ^ true) {
         this.rangeValues[2] = "";
      }

      topicSwitch = (SwitchCompat)this._$_findCachedViewById(R.id.sw_topic4);
      if (topicSwitch.isChecked() ^ true) {
         this.rangeValues[3] = "";
      }

      int i = 0;

      while(true) {
         if (i > 3) {
            return;
         }

         // An empty range removes the warning setting.
         if (TextUtils.isEmpty(this.rangeValues[i])) {
            this.getConfigSetting().put(this.warnKeys[i], (Object)null);
         } else {
            // Both parts go through Integer.parseInt, so each half must be whole-number text.
            // "20,60" becomes {min=20, max=60}, while text such as "20.5" would throw
            // NumberFormatException.
            Map range = (Map)(new HashMap());
            String value = this.rangeValues[i];
            List parts = StringsKt.split(value, new String[]{","}, false, 0);
            range.put("min", Integer.parseInt((String)parts.get(0)));
            range.put("max", Integer.parseInt((String)parts.get(1)));
            this.getConfigSetting().put(this.warnKeys[i], range);
         }

         ++i;
      }
   }
}
