/*
 * Edits auto-sleep for other devices and, for some models, a keep_active switch and a parallel
 * count. setupViews, run from onViewCreated, maps the stored sleep seconds onto an index into
 * sleepOptions, binds the seek bar and the save button, and shows the extra rows only when
 * DeviceHelper's model name matches. selectedParallel carries the parallel count, from loading or
 * from the input dialog, to saveSettings. saveSettings stores sleep and whichever extra keys
 * apply, then closes the screen when the config callback reports success.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.device.DeviceHelper;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.device.FragmentDevice;
import com.ralranix.iot.dm.app.device.detail.DialogInput;
import com.ralranix.iot.dm.app.widget.SeekBarAdvanceView;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

/**
 * Other device settings
 */
public final class FragmentSettingOther extends FragmentDevice {
    /**
     * The seek bar moves over indexes 0 to 4 of sleepOptions, not over minutes.
     */
    private static final int SEEK_STEP = 1;
    private static final int SEEK_MIN = 0;
    private static final int SEEK_MAX = 4;
    /**
     * Sleep choices in minutes; the seek bar position is an index into this array.
     */
    public final int[] sleepOptions = new int[]{5, 10, 15, 30, 60};
    /**
     * -1 means no parallel value was loaded, and in that case parallel is left out when saving.
     * setupViews replaces it for the IHub1, IHUB1S, IWS7 and IWS7S models.
     */
    public int selectedParallel = -1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting_other;
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    public final void saveSettings() {
        int i = (int) ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_sleep)).getValue();
        // Goes from index to minutes to seconds; for example, index 3 gives 30 minutes and stores
        // 1800.
        int shutdown = sleepOptions[i] * 60;

        DeviceHelper helper = DeviceHelper.INSTANCE;
        int type = getDevice().getType();
        String model = helper.getModelName(type, getDevice().getModel());
        if (Intrinsics.areEqual(model, "IHub1") || Intrinsics.areEqual(model, "IHUB1S")) {
            // The switch is inverted against the stored flag: checked saves keep_active 0, and
            // unchecked saves 1.
            int keepActive = !((SwitchCompat) _$_findCachedViewById(R.id.sw_open)).isChecked() ? 1 : 0;
            getConfigSetting().store("keep_active", keepActive);
        }


        // Stored only when setupViews loaded a value, which happens for the models that show the
        // parallel row.
        if (selectedParallel > -1) {
            getConfigSetting().store("parallel", selectedParallel);
        }
        getConfigSetting().store("sleep", shutdown);

        showLoading();
        getConfigSetting().setCallback(success -> {
            dismissLoading();
            if (success) pop();
            return Unit.INSTANCE;
        });
    }

    public final void setupViews() {
        Integer value = (Integer) getConfigSetting().fetchRaw("sleep");
        int autoSleep = value != null ? value : 15 * 60;
        int selectedTime = autoSleep / 60;
        // indexOf returns -1 when the stored minutes are not one of the options, for example 20
        // minutes (1200 seconds).
        int selectedIndex = ArraysKt.indexOf(sleepOptions, selectedTime);

        // Shows the minutes of the sleep option at the seek bar's index
        final class SleepOptionFormatter extends Lambda<String> implements Function1<Double, String> {
            SleepOptionFormatter() {
                super(1);
            }

            public final String format(double index) {
                // Truncates the slider value to an int index, so index 2 is labelled 15.
                return String.valueOf(sleepOptions[(int) index]);
            }

            @Override
            public String invoke(Double index) {
                return format(index);
            }
        }

        SeekBarAdvanceView sb = (SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_sleep);
        sb.setMax(SEEK_MAX);
        sb.setMin(SEEK_MIN);
        sb.setStep(SEEK_STEP);
        sb.setOnTextFormat(new SleepOptionFormatter());
        sb.setValue(selectedIndex);

        Button btn = (AppCompatButton) _$_findCachedViewById(R.id.btn_Right);
        btn.setVisibility(View.VISIBLE);
        btn.setText(getString(R.string.complete));
        btn.setOnClickListener(v -> saveSettings());

        DeviceHelper helper = DeviceHelper.INSTANCE;
        int type = getDevice().getType();
        String model = helper.getModelName(type, getDevice().getModel());
        if (Intrinsics.areEqual(model, "IHub1") || Intrinsics.areEqual(model, "IHUB1S")) {
            FrameLayout flEnergy = (FrameLayout) _$_findCachedViewById(R.id.fl_energy);
            flEnergy.setVisibility(View.VISIBLE);

            Integer keepActiveValue = (Integer) getConfigSetting().fetchRaw("keep_active");
            // An absent keep_active counts as 0, which shows the switch checked.
            int keepActive = keepActiveValue != null ? keepActiveValue : 0;

            SwitchCompat sw = (SwitchCompat) _$_findCachedViewById(R.id.sw_open);
            sw.setChecked(keepActive == 0);
        }

        if ((Intrinsics.areEqual(model, "IHub1") || Intrinsics.areEqual(model, "IHUB1S")) || (Intrinsics.areEqual(model, "IWS7S") || Intrinsics.areEqual(model, "IWS7"))) {
            LinearLayoutCompat ll = (LinearLayoutCompat) _$_findCachedViewById(R.id.ll_parallel);
            ll.setVisibility(View.VISIBLE);

            Integer parallelValue = (Integer) getConfigSetting().fetchRaw("parallel");
            // A missing parallel value becomes 0, which also makes it eligible for saving.
            this.selectedParallel = parallelValue != null ? parallelValue : 0;
            TextView tv2 = (AppCompatTextView) _$_findCachedViewById(R.id.tv_parallel);
            tv2.setText(String.valueOf(selectedParallel));
            ((LinearLayoutCompat) _$_findCachedViewById(R.id.ll_parallel)).setOnClickListener(v -> {
                DialogInput.DialogInputBuilder builder = new DialogInput.DialogInputBuilder();
                builder.setTitle(getString(R.string.txt_work_count));
                builder.setText(String.valueOf(selectedParallel));
                builder.setDescription(getString(R.string.txt_work_count_desc));
                builder.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The dialog takes numeric input bounded to 0 through 250.
                builder.setRange(0, 250);
                builder.setListener(str -> {
                    TextView tv = (AppCompatTextView) _$_findCachedViewById(R.id.tv_parallel);
                    tv.setText(str);
                    // Integer.parseInt requires the entered text to be a decimal integer; the
                    // label and selectedParallel change together.
                    selectedParallel = Integer.parseInt(str);
                    return Unit.INSTANCE;
                });
                FragmentManager fm = getChildFragmentManager();
                builder.show(fm);
            });
        }
    }

    /**
     * Lazily created map from boxed view id to View, cleared in onDestroyView so that a recreated
     * hierarchy is looked up fresh.
     */
    public HashMap cachedViews;

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.cachedViews;
        if (cache != null)
            cache.clear();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null)
            this.cachedViews = new HashMap();

        View view = (View) this.cachedViews.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            // When there is no view yet, or no longer one, this returns null without caching.
            if (rootView == null)
                return null;
            view = rootView.findViewById(id);
            this.cachedViews.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
