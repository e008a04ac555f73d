/*
 * Camera settings screen. It loads six values from the device's config bridge into a seek bar,
 * switches and radio groups, and when Complete is pressed it reads the controls back and stores
 * them. Loading happens in onActivityCreated, which runs after onViewCreated has shown the right
 * button and the live quality row, and only when getDevice() is non-null. Sleep time is kept in
 * seconds in the config but shown as an index into sleepOptions minutes. The other values map
 * between 0/1 flags or fixed numbers and checked states. applySettings stores the map, shows a
 * loading state, and pops the screen once the bridge's callback reports true.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.device.FragmentDevice;
import com.ralranix.iot.dm.app.widget.SeekBarAdvanceView;


import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class FragmentSettingFC2 extends FragmentDevice {

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews9 != null) {
            this.cachedViews9.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews9 == null) {
            this.cachedViews9 = new HashMap();
        }
        View view = (View)this.cachedViews9.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.cachedViews9.put(id, view);
        }
        return view;
    }

    /**
     * Emptied in onDestroyView so that views from a destroyed tree are not reused.
     */
    public HashMap cachedViews9;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xscam_settings;
    }

    /**
     * sleepOptions holds the selectable sleep times in minutes. The seek bar value is an index
     * into it, from 0 to 5.
     */
    public FragmentSettingFC2() { super(); sleepOptions = new int[]{ 5, 10, 15, 30, 60, 120 };	};

    @Override
    public String getTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDevice() != null) {
            Integer sleepSec = (Integer) (getConfigSetting().fetchRaw("sleep"));
            int sleepSeconds;
            if (sleepSec != null) {
                sleepSeconds = sleepSec.intValue();
            } else {
                sleepSeconds = 1800;
            }
            // Converts seconds to minutes and then to an index. The default 1800 becomes 30
            // minutes, which is index 3. Integer division drops leftover seconds, so 1830 also
            // gives 30. indexOf returns -1 when the minutes are not one of the options.
            int sleepTime = sleepSeconds / 60;
            int progress = ArraysKt.indexOf(sleepOptions, sleepTime);

            Integer keepActive = (Integer) (getConfigSetting().fetchRaw("keep_active"));
            int keep;
            if (keepActive != null) {
                keep = keepActive.intValue();
            } else {
                keep = 0;
            }

            ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_Time)).setMax(sleepOptions.length - 1);
            ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_Time)).setMin(0.0D);
            ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_Time)).setStep(1.0D);
            // Shows the sleep minutes for the seek bar position
            ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_Time)).setOnTextFormat(new Function1() {
                // The bar reports positions as Numbers. The value is truncated to an int and used
                // as an index, so 2.0 shows "15".
                public Object invoke(Object value) {
                    return format(((Number) value).doubleValue());
                }

                private String format(double value) {
                    return String.valueOf(sleepOptions[((int)value)]);
                }
            });

            ((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_Time)).setValue(progress);

            SwitchCompat sw_open = (SwitchCompat) _$_findCachedViewById(R.id.sw_open);
            assert(sw_open != null) : "sw_open";

            // keep_active is inverted against the switch: 0 shows as on and anything else as off.
            // The click handler writes 0 for on and 1 for off.
            sw_open.setChecked(keep == 0);

            Integer nightCapture = (Integer) (getConfigSetting().fetchRaw("night_capture"));
            int nightCapture1;
            if (nightCapture != null) {
                nightCapture1 = nightCapture.intValue();
            } else {
                nightCapture1 = 0;
            }

            FrameLayout fl_night_shot = (FrameLayout) _$_findCachedViewById(R.id.fl_night_shot);
            assert(fl_night_shot != null) : "fl_night_shot";

            // The night shot row is made visible here before its switch is set. Only 1 counts as
            // on, and a missing value means off.
            fl_night_shot.setVisibility(View.VISIBLE);

            SwitchCompat sw_night_shot = (SwitchCompat) _$_findCachedViewById(R.id.sw_night_shot);
            assert(sw_night_shot != null) : "sw_night_shot";

            sw_night_shot.setChecked(nightCapture1 == 1);

            Integer liveShare = (Integer) (getConfigSetting().fetchRaw("live_share"));
            int liveShare1;
            if (liveShare != null) {
                liveShare1 = liveShare.intValue();
            } else {
                liveShare1 = 0;
            }
            SwitchCompat sw_share_live = (SwitchCompat) _$_findCachedViewById(R.id.sw_share_live);
            assert(sw_share_live != null) : "sw_share_live";
            // Only 1 counts as sharing on, and a missing value means off.
            sw_share_live.setChecked(liveShare1 == 1);

            Integer imageQuality = (Integer) (getConfigSetting().fetchRaw("image_quality"));
            int imageQuality1;
            if (imageQuality != null) {
                imageQuality1 = imageQuality.intValue();
            } else {
                imageQuality1 = 90;
            }
            // Only 30 and 60 have their own buttons. The default 90, and any other value, selects
            // high.
            switch (imageQuality1) {
                case 30:
                    ((RadioGroup) _$_findCachedViewById(R.id.rg)).check(R.id.rb_low);
                    break;
                case 60:
                    ((RadioGroup) _$_findCachedViewById(R.id.rg)).check(R.id.rb_moderate);
                    break;
                default:
                    ((RadioGroup) _$_findCachedViewById(R.id.rg)).check(R.id.rb_high);
            }

            Integer videoQuality = (Integer) (getConfigSetting().fetchRaw("video_quality"));
            int videoQuality1;
            if (videoQuality != null) {
                videoQuality1 = videoQuality.intValue();
            } else {
                videoQuality1 = 720;
            }
            // Only 1080 selects the high live option. 720, the default, and any other value select
            // standard.
            if (videoQuality1 == 1080) {
                ((RadioGroup) _$_findCachedViewById(R.id.rg_live_1)).check(R.id.rb_live_high);
            } else {
                ((RadioGroup) _$_findCachedViewById(R.id.rg_live_1)).check(R.id.rb_Standard);
            }
        }
    }

    public final void applySettings(Map<String, ? extends Object> items) {
        // Stores every entry on the bridge first, then shows loading and registers the callback.
        // An empty map stores nothing but still shows loading and waits for the callback.
        for (Map.Entry<String, ? extends Object> map : items.entrySet()) {
            getConfigSetting().store(map.getKey(), map.getValue());
        }
        showLoading();
        getConfigSetting().setCallback(new Function1() {
            public Object invoke(Object value) {
                // The callback argument must be a Boolean. Loading is dismissed in both cases, and
                // only true pops the screen.
                onToggled(((Boolean) value).booleanValue());
                return Unit.INSTANCE;
            }
            private void onToggled(boolean value) {
                FragmentSettingFC2.this.dismissLoading();
                if (value) {
                    pop();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Button rightButton = (AppCompatButton) _$_findCachedViewById(R.id.btn_Right);
        assert(rightButton != null) : "btn_Right";

        // The right button serves as Complete. Its handler below builds the whole settings map.
        rightButton.setVisibility(View.VISIBLE);

        rightButton = ((AppCompatButton) _$_findCachedViewById(R.id.btn_Right));
        assert(rightButton != null) : "btn_Right";

        rightButton.setText(this.getString(R.string.complete));

        ((AppCompatButton)_$_findCachedViewById(R.id.btn_Right)).setOnClickListener ( new View.OnClickListener() {
            public final void onClick(View it) {

                Map map = new HashMap<String, Object>();
                // The bar value is cast to int and used as an index. For example, position 4 gives
                // 60 minutes, which is stored below as 3600 seconds.
                int sb = (int) (((SeekBarAdvanceView) _$_findCachedViewById(R.id.sb_Time)).getValue());
                int sleepTime = sleepOptions[sb];

                SwitchCompat sw_open = (SwitchCompat)_$_findCachedViewById(R.id.sw_open);
                assert(sw_open != null) : "sw_open";

                // The reverse of the loading rule: a switch that is on writes 0.
                int keepActive = sw_open.isChecked() ? 0 : 1;

                SwitchCompat sw_share_live = (SwitchCompat)_$_findCachedViewById(R.id.sw_share_live);
                assert(sw_share_live != null) : "sw_share_live";

                int liveShare = sw_share_live.isChecked() ? 1 : 0;

                SwitchCompat sw_night_shot = (SwitchCompat)_$_findCachedViewById(R.id.sw_night_shot);
                assert(sw_night_shot != null) : "sw_night_shot";

                int nightShot = sw_night_shot.isChecked() ? 1 : 0;
                RadioGroup rg = (RadioGroup) (_$_findCachedViewById(R.id.rg));
                assert(rg != null) : "rg";

                int imageQuality;
                // Any checked id other than low or moderate maps to 90. This includes -1, which
                // the group returns when nothing is checked.
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.rb_low:
                        imageQuality = 30;
                        break;
                    case R.id.rb_moderate:
                        imageQuality = 60;
                        break;
                    default:
                        imageQuality = 90;
                        break;
                }
                int video_quality;
                RadioButton rb_Standard = (RadioButton)_$_findCachedViewById(R.id.rb_Standard);
                assert(rb_Standard != null) : "rb_Standard";

                // Video quality depends only on rb_Standard: unchecked gives 1080.
                video_quality = rb_Standard.isChecked() ? 720 : 1080;
                // Sleep goes back to the config in seconds, as minutes times 60.
                map.put("sleep", sleepTime * 60);
                map.put("keep_active", keepActive);
                map.put("live_share", liveShare);
                map.put("night_capture", nightShot);
                map.put("image_quality", imageQuality);
                map.put("video_quality", video_quality);
                applySettings(map);
            };
        });

        // Shown even when no device is set, unlike the rows that onActivityCreated fills in.
        FrameLayout liveQualityLayout = (FrameLayout) _$_findCachedViewById(R.id.fl_live_quality);
        assert(liveQualityLayout != null) : "fl_live_quality";

        liveQualityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A final reference set in the constructor. The loader, the seek bar formatter and the click
     * handler all read it.
     */
    public final int[] sleepOptions;
    }
