/*
 * Shows and edits FM1 camera values: quality, brightness, EV ratio, a mode chosen in a radio
 * group, and an auto-sleep delay. When the activity is created, it reads the stored camcfg object
 * and the raw sleep value from getConfigSetting(), falls back to defaults for anything missing,
 * and sets up each seek bar and the radio group. The right toolbar button calls saveSettings,
 * which reads the widgets back, stores both keys and waits on the config callback before closing.
 * Every widget lookup goes through a per-view cache, which is cleared when the view is destroyed.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;


import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.net.response.CamcfgBean;
import com.ralranix.iot.dm.app.device.FragmentDevice;
import com.ralranix.iot.dm.app.widget.SeekBarAdvanceView;

import kotlin.Unit;

import java.util.HashMap;

/**
 * FM1 Settings
 */
public final class FragmentSettingFM1 extends FragmentDevice {
    /**
     * The auto-sleep slider works in minutes, from 5 to 45 in steps of 5, while the stored sleep
     * value is in seconds.
     */
    private static final int AUTO_SHUTDOWN_STEP = 5;
    private static final int AUTO_SHUTDOWN_MIN = 5;
    private static final int AUTO_SHUTDOWN_MAX = 45;
    private static final int QUALITY_STEP = 1;
    private static final int QUALITY_MIN = 0;
    /**
     * Serves both as the fallback quality and as the quality slider's maximum, so the slider spans
     * 0 to 75.
     */
    private static final int QUALITY_DEF = 75;
    private static final int BRIGHTNESS_STEP = 1;
    private static final int BRIGHTNESS_MIN = -4;
    private static final int BRIGHTNESS_MAX = 4;
    private static final int EV_RATIO_STEP = 1;
    private static final int EV_RATIO_MIN = -50;
    private static final int EV_RATIO_MAX = 50;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_fm1_settings;
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a device nothing is initialised, and the widgets keep their layout defaults.
        if (getDevice() != null) {
            int quality = QUALITY_DEF;
            int brightness = 0;
            int evRatio = 0;
            int fix = 0;
            int reStitch = 0;

            CamcfgBean fm1CameraSetting = getConfigSetting().fetch("camcfg", CamcfgBean.class);
            // A missing camcfg entry leaves the defaults: quality 75, and brightness, EV ratio,
            // fix and reStitch all 0.
            if (fm1CameraSetting != null) {
                quality = fm1CameraSetting.getQuality();
                brightness = fm1CameraSetting.getBright();
                evRatio = fm1CameraSetting.getEvRatio();
                fix = fm1CameraSetting.getFix();
                reStitch = fm1CameraSetting.getReStitch();
            }

            Integer value = (Integer) getConfigSetting().fetchRaw("sleep");
            // Sleep is stored in seconds, and an absent value means 900, shown below as 900 / 60 =
            // 15 minutes. Integer division drops leftover seconds, so 930 would also show 15.
            int autoSleep = value != null ? value : 15 * 60;

            SeekBarAdvanceView sb = (SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_quality);
            sb.setMax(QUALITY_DEF);
            sb.setMin(QUALITY_MIN);
            sb.setStep(QUALITY_STEP);
            sb.setOnTextFormat(QualityFormatter.INSTANCE);
            sb.setValue(quality);

            sb = (SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_brightness);
            sb.setMax(BRIGHTNESS_MAX);
            sb.setMin(BRIGHTNESS_MIN);
            sb.setStep(BRIGHTNESS_STEP);
            sb.setOnTextFormat(BrightnessFormatter.INSTANCE);
            sb.setValue(brightness);

            sb = (SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_ev_ratio);
            sb.setMax(EV_RATIO_MAX);
            sb.setMin(EV_RATIO_MIN);
            sb.setStep(EV_RATIO_STEP);
            sb.setOnTextFormat(EvRatioFormatter.INSTANCE);
            sb.setValue(evRatio);

            sb = (SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_sleep);
            sb.setMax(AUTO_SHUTDOWN_MAX);
            sb.setMin(AUTO_SHUTDOWN_MIN);
            sb.setStep(AUTO_SHUTDOWN_STEP);
            sb.setOnTextFormat(MinutesFormatter.INSTANCE);
            sb.setValue(autoSleep / 60);

            // fix takes priority: with fix 1 the keep option is checked whatever reStitch holds.
            // Otherwise reStitch 1 selects continuous and any other value selects auto.
            if (fix == 1) {
                RadioGroup rg = (RadioGroup) _$_findCachedViewById(R.id.rg);
                rg.check(R.id.rb_keep);
            } else {
                RadioGroup rg = (RadioGroup) _$_findCachedViewById(R.id.rg);
                rg.check(reStitch == 1 ? R.id.rb_continuous : R.id.rb_auto);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btn = (AppCompatButton) _$_findCachedViewById(R.id.btn_Right);
        btn.setVisibility(View.VISIBLE);
        btn.setText(getString(R.string.complete));
        btn.setOnClickListener(v -> saveSettings());

    }

    public final void saveSettings() {
        int quality = (int) ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_quality)).getValue();
        int brightness = (int) ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_brightness)).getValue();
        int evRatio = (int) ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_ev_ratio)).getValue();

        RadioGroup rg = (RadioGroup) _$_findCachedViewById(R.id.rg);
        int fix;
        int continuous;
        // Reverses the mapping in onActivityCreated. The default branch covers rb_keep and also no
        // selection (id -1), and both save fix 1 with continuous 0.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rb_auto:
                fix = 0;
                continuous = 0;
                break;
            case R.id.rb_continuous:
                fix = 0;
                continuous = 1;
                break;
            default:
                fix = 1;
                continuous = 0;
                break;
        }

        // Converts minutes back to the seconds used by the sleep key; for example, 20 becomes
        // 1200.
        int shutdown = (int) ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_sleep)).getValue() * 60;


        CamcfgBean fm1CameraSetting = new CamcfgBean(quality, brightness, evRatio, fix, continuous);
        getConfigSetting().store("camcfg", fm1CameraSetting);
        getConfigSetting().store("sleep", shutdown);
        showLoading();
        // The loading indicator hides on any result, but the screen closes only on success, so
        // after a failure the user still sees their edited values.
        getConfigSetting().setCallback(success -> {
            dismissLoading();
            if (success) pop();
            return Unit.INSTANCE;
        });
    }

    /**
     * Lazily created map from boxed view id to the View found for it.
     */
    public HashMap _$_findViewCache;

    @Override
    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) _$_findViewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache stops views of the destroyed hierarchy from being handed out after a
        // new view is created.
        _$_clearFindViewByIdCache();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) _$_findViewCache = new HashMap();
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View rootView = getView();
            // Before the view exists, or after it is gone, lookups return null and nothing is
            // cached.
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            // A null from findViewById is cached as well, but because get then yields null, the id
            // is simply looked up again next time.
            _$_findViewCache.put(id, view);
        }

        return view;
    }
}
