/*
 * Lets the user switch on reminder ranges for three monitored values, pick each range with a
 * slider, and save them to the config store. When the view is created, the end labels and slider
 * scales are set first. initSwitches then attaches the switch listeners and loads the stored
 * ranges, which turns switches on and moves the sliders. The slider listeners keep rangeValues in
 * step with the thumbs. saveSettings reads rangeValues together with the switch states and stores
 * a min/max map, or null, under each key. rangeValues, configKeys and the three switches share the
 * index order 0, 1, 2.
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
import com.ralranix.iot.dm.app.widget.XRangeSeekBar;
import com.ralranix.rangeseekbar.RangeSeekBar;

import app.util.NumberFormatUtil;

import kotlin.text.StringsKt;

import com.ralranix.rangeseekbar.OnRangeChangedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemindXSTEMPFragment extends RemindBaseFragment {

    // "min,max" per monitored value; empty when the reminder is switched off
    public final String[] rangeValues = new String[]{"", "", ""};

    /**
     * Storage keys aligned by index with rangeValues; saveSettings and initSwitches both use index
     * i to pair a key with its range string and its switch.
     */
    public final String[] configKeys = new String[]{
            "temp_warn",
            "humi_warn",
            "illum_warn"
    };

    /**
     * A switch that is off clears its entry first, so a range left over from an earlier slide is
     * not saved once that reminder is turned off.
     */
    @Override
    public void saveSettings() {
        if (!((SwitchCompat) _$_findCachedViewById(R.id.sw_temperature)).isChecked()) {
            rangeValues[0] = "";
        }
        if (!((SwitchCompat) _$_findCachedViewById(R.id.sw_humidity)).isChecked()) {
            rangeValues[1] = "";
        }
        if (!((SwitchCompat) _$_findCachedViewById(R.id.sw_topic6)).isChecked()) {
            rangeValues[2] = "";
        }
        // Each non-empty entry is split on the comma and parsed as integers into a map with keys
        // "min" and "max"; for example "-10,40" stores {min=-10, max=40} under "temp_warn". An
        // empty entry stores null under its key, which initSwitches later reads back as a switch
        // left off.
        for (int i = 0; i <= 2; i++) {
            if (!TextUtils.isEmpty(rangeValues[i])) {
                Map<String, Integer> map = new HashMap<>();
                List<String> aList = StringsKt.split(rangeValues[i], new String[]{","}, false, 0);
                int min = Integer.parseInt(aList.get(0));
                int max = Integer.parseInt(aList.get(1));
                map.put("min", min);
                map.put("max", max);

                getConfigSetting().store(configKeys[i], map);
            } else {
                getConfigSetting().store(configKeys[i], null);
            }
        }

    }

    /**
     * Listeners are attached before the stored values are loaded at the end, so that setChecked
     * there runs them whenever it changes a switch's state, showing the section and placing the
     * slider thumbs.
     */
    public final void initSwitches() {
        ((SwitchCompat) _$_findCachedViewById(R.id.sw_temperature)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ((LinearLayout) _$_findCachedViewById(R.id.layout_temperature)).setVisibility(View.VISIBLE);
                    // A switch turned on with no stored range falls back to -10 to 40. The default
                    // is written into rangeValues, so a save right afterwards keeps it.
                    if (TextUtils.isEmpty(RemindXSTEMPFragment.this.rangeValues[0])) {
                        RemindXSTEMPFragment.this.rangeValues[0] = "-10,40";
                    }
                    // The "min,max" string is split back into two floats for the slider; a string
                    // without a comma would make get(1) throw.
                    List<String> aList = StringsKt.split(RemindXSTEMPFragment.this.rangeValues[0], new String[]{","}, false, 0);
                    float min = Float.parseFloat(aList.get(0));
                    float max = Float.parseFloat(aList.get(1));
                    ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_temp)).setValue(min, max);
                } else {
                    ((LinearLayout) _$_findCachedViewById(R.id.layout_temperature)).setVisibility(View.GONE);
                }
            }
        });
        ((SwitchCompat) _$_findCachedViewById(R.id.sw_humidity)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ((LinearLayout) _$_findCachedViewById(R.id.layout_humidity)).setVisibility(View.VISIBLE);
                    // Humidity defaults to the full 0 to 100 span that initRangeBars gives its
                    // slider.
                    if (TextUtils.isEmpty(RemindXSTEMPFragment.this.rangeValues[1])) {
                        RemindXSTEMPFragment.this.rangeValues[1] = "0,100";
                    }
                    List<String> aList = StringsKt.split(RemindXSTEMPFragment.this.rangeValues[1], new String[]{","}, false, 0);
                    float min = Float.parseFloat(aList.get(0));
                    float max = Float.parseFloat(aList.get(1));
                    ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_humi)).setValue(min, max);
                } else {
                    ((LinearLayout) _$_findCachedViewById(R.id.layout_humidity)).setVisibility(View.GONE);
                }
            }
        });
        ((SwitchCompat) _$_findCachedViewById(R.id.sw_topic6)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ((LinearLayout) _$_findCachedViewById(R.id.layout_range6)).setVisibility(View.VISIBLE);
                    // The third value defaults to 1 to 188000, the whole scale that initRangeBars
                    // gives sb_range6.
                    if (TextUtils.isEmpty(RemindXSTEMPFragment.this.rangeValues[2])) {
                        RemindXSTEMPFragment.this.rangeValues[2] = "1,188000";
                    }
                    List<String> aList = StringsKt.split(RemindXSTEMPFragment.this.rangeValues[2], new String[]{","}, false, 0);
                    float min = Float.parseFloat(aList.get(0));
                    float max = Float.parseFloat(aList.get(1));
                    ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_range6)).setValue(min, max);
                } else {
                    ((LinearLayout) _$_findCachedViewById(R.id.layout_range6)).setVisibility(View.GONE);
                }
            }
        });
        // A missing stored bean yields an empty string, which leaves the switch off; a bean with
        // min -10 and max 40 yields "-10,40" and turns the switch on.
        MinMaxBean bean = getConfigSetting().fetch(configKeys[0], MinMaxBean.class);
        String temp_range = bean == null ? "" : (bean.getMin() + "," + bean.getMax());

        this.rangeValues[0] = temp_range;
        ((SwitchCompat) _$_findCachedViewById(R.id.sw_temperature)).setChecked(!TextUtils.isEmpty(temp_range));

        bean = getConfigSetting().fetch(configKeys[1], MinMaxBean.class);
        temp_range = bean == null ? "" : (bean.getMin() + "," + bean.getMax());

        this.rangeValues[1] = temp_range;
        ((SwitchCompat) _$_findCachedViewById(R.id.sw_humidity)).setChecked(!TextUtils.isEmpty(temp_range));

        bean = getConfigSetting().fetch(configKeys[2], MinMaxBean.class);
        temp_range = bean == null ? "" : (bean.getMin() + "," + bean.getMax());

        this.rangeValues[2] = temp_range;
        ((SwitchCompat) _$_findCachedViewById(R.id.sw_topic6)).setChecked(!TextUtils.isEmpty(temp_range));
    }

    /**
     * These end labels repeat the first two bounds passed to setRange in initRangeBars, so
     * changing a scale means changing both places.
     */
    public final void initLabels() {
        ((TextView) _$_findCachedViewById(R.id.tv_temperature_min)).setText("-30");
        ((TextView) _$_findCachedViewById(R.id.tv_temperature_max)).setText("80");
        ((TextView) _$_findCachedViewById(R.id.tv_humidity_min)).setText("0");
        ((TextView) _$_findCachedViewById(R.id.tv_humidity_max)).setText("100");
        ((TextView) _$_findCachedViewById(R.id.tv_min6)).setText("1");
        ((TextView) _$_findCachedViewById(R.id.tv_max6)).setText("188000");
    }

    /**
     * Sets each slider's scale and attaches listeners that turn every move into a "min,max" string
     * in rangeValues plus a readable description.
     */
    public final void initRangeBars() {
        ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_temp)).setRange(-30, 80, 1);

        ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_humi)).setRange(0, 100, 1);

        ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_range6)).setRange(1, 188000, 1000);


        ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_temp)).setOnRangeChangedListener(new OnRangeChangedListener() {
            // Only onRangeChanged acts; touch start and stop need no handling.
            @Override
            public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean isFromUserTouch) {
            }

            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float valueMin, float valueMax, boolean isFromUserTouch) {
                // The raw slider values pass through indexToValues before formatting.
                // formatInteger then turns each result into the text kept in rangeValues[0], which
                // saveSettings later parses with Integer.parseInt.
                float[] values = ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_temp)).indexToValues(valueMin, valueMax);
                NumberFormatUtil formatter = NumberFormatUtil.INSTANCE;
                String min = formatter.formatInteger(values[0]);
                String max = formatter.formatInteger(values[1]);

                RemindXSTEMPFragment.this.rangeValues[0] = min + "," + max;

                ((TextView) _$_findCachedViewById(R.id.tv_temperature_desc)).setText(getString(R.string.setting_Interval, min + " ℃ - " + max + " ℃"));
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isFromUserTouch) {
            }
        });
        ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_humi)).setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean isFromUserTouch) {
            }

            // Same conversion as the temperature slider, written to index 1 and shown with a
            // percent sign.
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float valueMin, float valueMax, boolean isFromUserTouch) {

                float[] values = ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_humi)).indexToValues(valueMin, valueMax);
                NumberFormatUtil formatter = NumberFormatUtil.INSTANCE;
                String min = formatter.formatInteger(values[0]);
                String max = formatter.formatInteger(values[1]);

                RemindXSTEMPFragment.this.rangeValues[1] = min + "," + max;

                ((TextView) _$_findCachedViewById(R.id.tv_humidity_desc)).setText(getString(R.string.setting_Interval, min + " % - " + max + " %"));
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isFromUserTouch) {
            }
        });

        ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_range6)).setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean isFromUserTouch) {
            }

            // Same conversion for the third slider, written to index 2.
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float valueMin, float valueMax, boolean isFromUserTouch) {
                float[] values = ((XRangeSeekBar) _$_findCachedViewById(R.id.sb_range6)).indexToValues(valueMin, valueMax);
                NumberFormatUtil formatter = NumberFormatUtil.INSTANCE;
                String min = formatter.formatInteger(values[0]);
                String max = formatter.formatInteger(values[1]);

                RemindXSTEMPFragment.this.rangeValues[2] = min + "," + max;

                ((TextView) _$_findCachedViewById(R.id.tv_range6_desc)).setText(getString(R.string.setting_Interval, min + " % - " + max + " %"));
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isFromUserTouch) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Labels and slider scales are set up before initSwitches, because loading the switches
        // calls setValue and that relies on the scales already being in place.
        initLabels();
        initRangeBars();
        initSwitches();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // Dropping the cached views lets lookups made after the layout is recreated find the new
        // views instead of stale ones.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns a view from the current layout, looking each id up once and caching the result. It
     * returns null without caching while the fragment has no view; the callers here use the result
     * directly, so they rely on the layout being present.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Layout that supplies the switch, section, slider and label ids used above.
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_remind_xstemp;
    }

    /**
     * Clearing after the base teardown keeps the cache from holding views of the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    /**
     * Keyed by view id, and null until the first lookup creates it.
     */
    public HashMap viewCache;
}
