/*
 * Lets the user set reminder thresholds for three soil readings (moisture, temperature and
 * conductivity) plus a sensor depth, and writes them to the config setting from the base fragment.
 * The per-sensor arrays share one index: 0 is moisture, 1 temperature and 2 conductivity. So a
 * switch, its range layout, its description, its seek bar, its unit, its key and its ranges slot
 * all line up. onViewCreated builds the labels, seek bars and switches in that order, then
 * restores saved ranges and depth. While the user edits, switch and seek-bar listeners keep the
 * ranges strings current, and saveSettings turns those strings into min/max maps, clearing entries
 * for reminders that are off.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.NumberPicker;

import cn.qqtheme.framework.widget.WheelView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.MinMaxBean;
import com.ralranix.iot.dm.app.widget.XRangeSeekBar;
import com.ralranix.rangeseekbar.RangeSeekBar;

import app.util.NumberFormatUtil;
import com.ralranix.rangeseekbar.OnRangeChangedListener;

import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;

public final class RemindXSSOILFragment extends RemindBaseFragment {
    /**
     * Caches views by id so repeated lookups skip findViewById; it is cleared when the view is
     * destroyed.
     */
    public HashMap _$_findViewCache;

    // Sensor depth in cm, stored under the last entry of keys
    public String deepValue = "20";

    /**
     * Fallback "min,max" used when a switch is turned on with no range yet; for example,
     * temperature then starts at -10 to 50.
     */
    public final String[] defaultRanges = {"0,100", "-10,50", "0,4000"};

    // Current "min,max" per sensor; empty while its reminder is off
    public final String[] ranges = {"", "", ""};

    public SwitchCompat[] mSwitchCompats;

    public LinearLayout[] mLayoutRanges;

    public TextView[] mTvRangeDesc;

    public XRangeSeekBar[] mRangeSeekBars;

    public final String[] units;
    public final String[] keys;

    public RemindXSSOILFragment() {
        // Each unit is appended to both ends of the description text, in the same sensor order.
        this.units = new String[]{"%", "\u2103", "uS/cm"};
        // The first three keys store min/max maps for the sensor at the same index; the fourth
        // stores the depth string.
        this.keys = new String[]{"soil_mois_warn", "soil_temp_warn", "soil_EC_warn", "soil_warn_depth"};
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks up a view under the fragment's root and stores it per id. It returns null before the
     * view exists or after it is gone, since getView is then null. An id that finds no view is
     * stored as null and looked up again next time.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_remind_xssoil;
    }

    public final void initRangeLabels() {
        TextView moistureMin = (TextView) _$_findCachedViewById(R.id.tv_moisture_min);
        moistureMin.setText("0");
        TextView moistureMax = (TextView) _$_findCachedViewById(R.id.tv_moisture_max);
        moistureMax.setText("100");
        TextView temperatureMin = (TextView) _$_findCachedViewById(R.id.tv_temperature_min);
        temperatureMin.setText("-30");
        TextView temperatureMax = (TextView) _$_findCachedViewById(R.id.tv_temperature_max);
        temperatureMax.setText("85");
        TextView conductionMin = (TextView) _$_findCachedViewById(R.id.tv_conduction_min);
        conductionMin.setText("0");
        TextView conductionMax = (TextView) _$_findCachedViewById(R.id.tv_conduction_max);
        conductionMax.setText("4000");
        TextView moistureDesc = (TextView) _$_findCachedViewById(R.id.tv_moisture_desc);
        TextView temperatureDesc = (TextView) _$_findCachedViewById(R.id.tv_temperature_desc);
        TextView conductionDesc = (TextView) _$_findCachedViewById(R.id.tv_conduction_desc);
        // Kept in sensor order so updateRangeText can reach a description by the seek bar's index.
        this.mTvRangeDesc = new TextView[]{moistureDesc, temperatureDesc, conductionDesc};
        ((FrameLayout) _$_findCachedViewById(R.id.fl_deep)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showDepthPicker();
            }
        });
    }

    public final void initRangeSeekBars() {
        XRangeSeekBar moistureBar = (XRangeSeekBar) _$_findCachedViewById(R.id.rsb_moisture);
        XRangeSeekBar temperatureBar = (XRangeSeekBar) _$_findCachedViewById(R.id.rsb_temperature);
        XRangeSeekBar conductionBar = (XRangeSeekBar) _$_findCachedViewById(R.id.rsb_conduction);
        this.mRangeSeekBars = new XRangeSeekBar[]{moistureBar, temperatureBar, conductionBar};
        // Bounds match the labels set in initRangeLabels; conductivity moves in steps of 50 across
        // 0 to 4000.
        this.mRangeSeekBars[0].setRange(0.0f, 100.0f, 1.0f);
        this.mRangeSeekBars[1].setRange(-30.0f, 85.0f, 1.0f);
        this.mRangeSeekBars[2].setRange(0.0f, 4000.0f, 50.0f);
        int length = this.mRangeSeekBars.length;
        for (int i = 0; i < length; i++) {
            // Copied into a final local so each listener keeps its own sensor index.
            final int index = i;
            this.mRangeSeekBars[i].setOnRangeChangedListener(new OnRangeChangedListener() {
                @Override
                public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean state) {
                }

                @Override
                public void onRangeChanged(RangeSeekBar rangeSeekBar, float left, float right, boolean fromUser) {
                    // Takes the bar from the array by index, so the text and the ranges slot of
                    // that same sensor are updated.
                    updateRangeText(mRangeSeekBars[index], left, right, index);
                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean state) {
                }
            });
        }
    }

    public final void initSwitches() {
        LinearLayout moistureLayout = (LinearLayout) _$_findCachedViewById(R.id.layout_moisture);
        LinearLayout temperatureLayout = (LinearLayout) _$_findCachedViewById(R.id.layout_temperature);
        LinearLayout conductionLayout = (LinearLayout) _$_findCachedViewById(R.id.layout_conduction);
        this.mLayoutRanges = new LinearLayout[]{moistureLayout, temperatureLayout, conductionLayout};
        SwitchCompat moistureSwitch = (SwitchCompat) _$_findCachedViewById(R.id.sw_moisture);
        SwitchCompat temperatureSwitch = (SwitchCompat) _$_findCachedViewById(R.id.sw_temperature);
        SwitchCompat conductionSwitch = (SwitchCompat) _$_findCachedViewById(R.id.sw_conduction);
        this.mSwitchCompats = new SwitchCompat[]{moistureSwitch, temperatureSwitch, conductionSwitch};
        int length = this.mSwitchCompats.length;
        for (int i = 0; i < length; i++) {
            final int index = i;
            // Listeners are attached before the loop below calls setChecked. Turning on a switch
            // for a saved range then also shows its layout and loads the bar through
            // updateRangeVisibility. That path reads mRangeSeekBars, so initRangeSeekBars must run
            // first.
            this.mSwitchCompats[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    updateRangeVisibility(isChecked, index);
                }
            });
        }
        int length2 = this.mSwitchCompats.length;
        for (int i = 0; i < length2; i++) {
            MinMaxBean minMaxBean = getConfigSetting().fetchTyped(this.keys[i], MinMaxBean.class);
            String range = "";
            if (minMaxBean != null) {
                // A saved bean becomes "min,max", the same form the seek-bar listener writes. No
                // bean leaves the slot empty and the switch off.
                range = minMaxBean.getMin() + "," + minMaxBean.getMax();
            }
            this.ranges[i] = range;
            this.mSwitchCompats[i].setChecked(!TextUtils.isEmpty(range));
        }
        // Falls back to the current deepValue, "20", when no depth was saved.
        String depth = getConfigSetting().fetchTyped(this.keys[3], String.class);
        if (depth == null) {
            depth = this.deepValue;
        }
        this.deepValue = depth;
        TextView deepView = (TextView) _$_findCachedViewById(R.id.tv_deep);
        deepView.setText(this.deepValue + "cm");
        // Must come after mSwitchCompats is set, since a depth other than 20 unchecks the
        // conductivity switch.
        updateConductivityVisibility(this.deepValue);
    }

    public final void showDepthPicker() {
        // deepValue holds either the saved string, the "20" default or a picker item's text, and
        // parseInt needs it to be a whole number.
        int currentDepth = Integer.parseInt(this.deepValue);
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setCanceledOnTouchOutside(true);
        picker.setTopBackgroundColor(-1);
        picker.setTopHeight(48);
        picker.setTopLineColor(Color.parseColor("#E8EDF5"));
        picker.setTopLineHeight(1);
        picker.setTitleText(R.string.select_depth);
        picker.setTitleTextSize(14);
        picker.setTitleTextColor(Color.parseColor("#28354C"));
        picker.setCancelText(R.string.cancel);
        picker.setCancelTextColor(Color.parseColor("#9FA8B5"));
        picker.setCancelTextSize(14);
        picker.setSubmitText(R.string.confirm);
        picker.setSubmitTextColor(Color.parseColor("#569FFF"));
        picker.setSubmitTextSize(14);
        picker.setTextColor(Color.parseColor("#28354C"), Color.parseColor("#9FA8B5"));
        picker.setBackgroundColor(Color.parseColor("#FFFFFF"));
        picker.setContentPadding(0, 10);
        picker.setOffset(2);
        // Depths from 0 to 40 cm in steps of 10
        picker.setRange(0, 40, 10);
        picker.setUseWeight(false);
        picker.setItemWidth(100);
        WheelView.DividerConfig lineConfig = new WheelView.DividerConfig();
        lineConfig.setColor(Color.parseColor("#569FFF"));
        lineConfig.setAlpha(140);
        lineConfig.setRatio((float) 0.125d);
        picker.setDividerConfig(lineConfig);
        picker.setLineSpaceMultiplier(3.0f);
        picker.setDividerVisible(true);
        // Preselects the current depth, so a stored 30 opens the wheel on 30.
        picker.setSelectedItem(currentDepth);
        picker.setLabel("cm");
        picker.setLabelTextColor(Color.parseColor("#569FFF"));
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                // Only updates the field and the screen; nothing is written until saveSettings
                // runs.
                RemindXSSOILFragment.this.deepValue = item.toString();
                updateConductivityVisibility(RemindXSSOILFragment.this.deepValue);
                TextView deepView = (TextView) RemindXSSOILFragment.this._$_findCachedViewById(R.id.tv_deep);
                deepView.setText(item + "cm");
            }
        });
        picker.show();
    }

    public final void updateConductivityVisibility(String depth) {
        // Conductivity is offered only at 20 cm. At any other depth, say 30, its switch is turned
        // off and its section hidden, so saveSettings then clears its range.
        if (!"20".equals(depth)) {
            this.mSwitchCompats[2].setChecked(false);
            LinearLayout conductivityLayout = (LinearLayout) _$_findCachedViewById(R.id.ll_conductivity);
            conductivityLayout.setVisibility(View.GONE);
            return;
        }
        LinearLayout conductivityLayout = (LinearLayout) _$_findCachedViewById(R.id.ll_conductivity);
        conductivityLayout.setVisibility(View.VISIBLE);
    }

    public final void updateRangeText(XRangeSeekBar rangeSeekBar, float left, float right, int index) {
        // The callback gives positions on the bar; indexToValues turns them into the values that
        // are shown and stored.
        float[] values = rangeSeekBar.indexToValues(left, right);
        NumberFormatUtil numberFormatUtil = NumberFormatUtil.INSTANCE;
        String min = numberFormatUtil.formatInteger(values[0]);
        String max = numberFormatUtil.formatInteger(values[1]);
        String unit = this.units[index];
        // For conductivity 100 to 2000 this puts "100uS/cm - 2000uS/cm" into the interval string
        // and stores "100,2000".
        this.mTvRangeDesc[index].setText(getString(R.string.setting_Interval, min + unit + " - " + max + unit));
        this.ranges[index] = min + "," + max;
    }

    public final void updateRangeVisibility(boolean checked, int index) {
        if (checked) {
            this.mLayoutRanges[index].setVisibility(View.VISIBLE);
            // An empty slot means no saved or edited range, so the sensor's default is used. A
            // range already edited this session is kept across toggling off and on.
            if (TextUtils.isEmpty(this.ranges[index])) {
                this.ranges[index] = this.defaultRanges[index];
            }
            // Splits on the comma only, so a negative minimum such as "-10,50" parses as -10 and
            // 50.
            List parts = StringsKt.split(this.ranges[index], new String[]{","}, false, 0);
            float min = Float.parseFloat((String) parts.get(0));
            float max = Float.parseFloat((String) parts.get(1));
            // Moves the thumbs to the stored range so the bar matches the ranges slot.
            this.mRangeSeekBars[index].setValue(min, max);
            return;
        }
        // Hiding leaves the ranges slot as it is; saveSettings clears it if the switch is still
        // off at that point.
        this.mLayoutRanges[index].setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed hierarchy so a recreated view is looked up afresh.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Order matters: the switches restore state through the arrays that the first two steps
        // fill.
        initRangeLabels();
        initRangeSeekBars();
        initSwitches();
    }

    @Override
    public void saveSettings() {
        int length = this.mSwitchCompats.length;
        int uncheckedCount = 0;
        for (int i = 0; i < length; i++) {
            // Clearing here makes the loop below write null for every reminder that is off, even
            // if its range was edited.
            if (!this.mSwitchCompats[i].isChecked()) {
                this.ranges[i] = "";
                uncheckedCount++;
            }
        }
        // The depth is cleared when every reminder is switched off
        if (uncheckedCount == 3) {
            getConfigSetting().put(this.keys[3], null);
        } else {
            getConfigSetting().put(this.keys[3], this.deepValue);
        }
        int length2 = this.ranges.length;
        for (int i = 0; i < length2; i++) {
            if (!TextUtils.isEmpty(this.ranges[i])) {
                HashMap hashMap = new HashMap();
                List parts = StringsKt.split(this.ranges[i], new String[]{","}, false, 0);
                // Integer.parseInt needs both parts as whole-number text; a part such as "12.5"
                // throws NumberFormatException. With "-10,50" the map gets min -10 and max 50.
                hashMap.put("min", Integer.valueOf(Integer.parseInt((String) parts.get(0))));
                hashMap.put("max", Integer.valueOf(Integer.parseInt((String) parts.get(1))));
                getConfigSetting().put(this.keys[i], hashMap);
            } else {
                // A null value is written for each sensor whose slot is empty.
                getConfigSetting().put(this.keys[i], null);
            }
        }
    }
}
