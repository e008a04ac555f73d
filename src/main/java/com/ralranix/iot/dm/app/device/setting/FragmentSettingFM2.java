/*
 * Edits only the auto-sleep delay for FM2, reusing the generic settings layout. onActivityCreated
 * loads the stored sleep seconds into a minute-based seek bar. The right toolbar button calls
 * saveSettings, which writes the seconds back and closes the screen once the config callback
 * reports success. Widget lookups use a per-view cache that is cleared in onDestroyView.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Button;


import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.device.FragmentDevice;
import com.ralranix.iot.dm.app.widget.SeekBarAdvanceView;

import kotlin.Unit;

import java.util.HashMap;

/**
 * FM2 Settings
 */
public final class FragmentSettingFM2 extends FragmentDevice {
    /**
     * Values are minutes, from 5 to 45 in steps of 5, while the stored value is in seconds.
     */
    private static final int AUTO_SHUTDOWN_STEP = 5;
    private static final int AUTO_SHUTDOWN_MIN = 5;
    private static final int AUTO_SHUTDOWN_MAX = 45;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting_other;
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Integer value = (Integer) getConfigSetting().fetchRaw("sleep");
        // A missing sleep value falls back to 900 seconds, shown as 15 minutes after the integer
        // division below.
        int autoSleep = value != null ? value : 15 * 60;
        SeekBarAdvanceView sb = (SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_sleep);
        sb.setMax(AUTO_SHUTDOWN_MAX);
        sb.setMin(AUTO_SHUTDOWN_MIN);
        sb.setStep(AUTO_SHUTDOWN_STEP);
        sb.setOnTextFormat(MinutesFormatter.INSTANCE);
        sb.setValue(autoSleep / 60);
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
        // Minutes times 60; for example, 45 stores 2700 seconds.
        int shutdown = (int) ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_sleep)).getValue() * 60;

        getConfigSetting().store("sleep", shutdown);
        showLoading();
        // The indicator hides on any result, but the screen pops only on success.
        getConfigSetting().setCallback(success -> {
            dismissLoading();
            if (success) pop();
            return Unit.INSTANCE;
        });
    }

    public HashMap _$_findViewCache;

    @Override
    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) _$_findViewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so that a recreated view hierarchy is looked up fresh.
        _$_clearFindViewByIdCache();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) _$_findViewCache = new HashMap();
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View rootView = getView();
            // While no view exists, the lookup returns null without caching.
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }
}
