/*
 * Edits four device settings: sleep time, keep-active, live sharing and image quality.
 * onActivityCreated reads each key from getConfigSetting(), falling back to a default when it is
 * missing, and shows it on a seek bar, two switches and a radio group. The Complete button set up
 * in onViewCreated reads the widgets back into a map. applySettings writes that map into the same
 * config store, shows loading, and leaves the screen only when the callback reports success. Views
 * are looked up through a per-fragment cache that is emptied when the view is destroyed.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioGroup;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.device.FragmentDevice;
import com.ralranix.iot.dm.app.widget.SeekBarAdvanceView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.Map;

public final class FragmentSettingXSCAM extends FragmentDevice {
  /**
   * Maps view ids to the views found under getView(). It is created on the first lookup and
   * cleared in onDestroyView, so views from a destroyed hierarchy are not handed out again.
   */
  public HashMap findViewCache;
  
  /**
   * Copies every entry into the config setting, then registers a callback whose Boolean argument
   * decides the outcome. Loading is dismissed either way, but pop() runs only on true, so on false
   * the user stays here with the edited widgets.
   */
  public final void applySettings(Map<String, ? extends Object> settings) {
    for (Map.Entry<String, ? extends Object> entry : settings.entrySet()) {
        this.getConfigSetting().put(entry.getKey(), entry.getValue());
    }
    this.showLoading();
    this.getConfigSetting().setCallback((Function1)(new Function1() {
      @Override
      public Object invoke(Object result) {
         this.onCommitted(((Boolean)result).booleanValue());
         return Unit.INSTANCE;
      }

      public final void onCommitted(boolean success) {
         FragmentSettingXSCAM.this.dismissLoading();
         if (success) {
             FragmentSettingXSCAM.this.pop();
         }

      }
   }));
  }

  @Override
  public View _$_findCachedViewById(int id) {
    if (this.findViewCache == null) {
        this.findViewCache = new HashMap();
    }

    // A missing id and a stored null both read as null here, so either case falls through to a
    // fresh findViewById.
    View view = (View)this.findViewCache.get(id);
    if (view == null) {
        View root = this.getView();
        // Before the view is created, or after it is destroyed, there is nothing to search, so
        // null is returned and nothing is cached.
        if (root == null) {
            return null;
        }
        view = root.findViewById(id);
        this.findViewCache.put(id, view);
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
  public String getTitle() {
    String title = this.getString(R.string.settings);
    return title;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_xscam_settings;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without a device, every widget keeps its layout default.
    if (this.getDevice() != null) {
        Integer sleepValue = this.getConfigSetting().fetchTyped("sleep", Integer.class);
        int sleep;
        if (sleepValue != null) {
            sleep = sleepValue.intValue();
        } else {
            // The default of 1800 seconds shows as 30 on the 5–45 minute bar. A stored 1830 also
            // shows as 30, because the division is truncated to int.
            sleep = 1800;
        }

        Integer keepActiveValue = this.getConfigSetting().fetchTyped("keepActive", Integer.class);
        int flag;
        if (keepActiveValue != null) {
            flag = keepActiveValue.intValue();
        } else {
            flag = 0;
        }

        ((SeekBarAdvanceView)this._$_findCachedViewById(R.id.sb_sleep)).setMax(45.0D);
        ((SeekBarAdvanceView)this._$_findCachedViewById(R.id.sb_sleep)).setMin(5.0D);
        ((SeekBarAdvanceView)this._$_findCachedViewById(R.id.sb_sleep)).setStep(5.0D);
        ((SeekBarAdvanceView)this._$_findCachedViewById(R.id.sb_sleep)).setOnTextFormat(ValueFormatter.INSTANCE);
        // The sleep time is stored in seconds and shown in minutes.
        ((SeekBarAdvanceView)this._$_findCachedViewById(R.id.sb_sleep)).setValue((double)((int)((double)sleep / (double)60)));
        SwitchCompat openSwitch = (SwitchCompat)this._$_findCachedViewById(R.id.sw_open);
        boolean open;
        // keepActive 0, including the missing-key default, shows the switch on; any other value
        // shows it off.
        if (flag == 0) {
            open = true;
        } else {
            open = false;
        }

        openSwitch.setChecked(open);
        Integer liveShareValue = this.getConfigSetting().fetchTyped("liveshare", Integer.class);
        if (liveShareValue != null) {
            flag = liveShareValue.intValue();
        } else {
            flag = 0;
        }

        SwitchCompat shareLiveSwitch = (SwitchCompat)this._$_findCachedViewById(R.id.sw_share_live);
        boolean shareLive;
        // Only the exact value 1 turns live sharing on; a missing key or any other number shows it
        // off.
        if (flag == 1) {
            shareLive = true;
        } else {
            shareLive = false;
        }

        shareLiveSwitch.setChecked(shareLive);
        Integer qualityValue = this.getConfigSetting().fetchTyped("image_quality", Integer.class);
        int quality;
        if (qualityValue != null) {
            quality = qualityValue.intValue();
        } else {
            quality = 90;
        }

        // 30 and 60 select low and moderate; 90, a missing key or any other number selects high.
        // The returns only end the method, since nothing follows the switch.
        switch (quality) {
            case 30:
               ((RadioGroup)this._$_findCachedViewById(R.id.rg)).check(R.id.rb_low);
               return;
            case 60:
               ((RadioGroup)this._$_findCachedViewById(R.id.rg)).check(R.id.rb_moderate);
               return;
            case 90:
            default:
               ((RadioGroup)this._$_findCachedViewById(R.id.rg)).check(R.id.rb_high);
        }
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing after super drops references to the destroyed hierarchy; otherwise a recreated view
    // would be served stale cached widgets.
    this._$_clearFindViewByIdCache();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((AppCompatButton)this._$_findCachedViewById(R.id.btn_Right)).setVisibility(View.VISIBLE);
    AppCompatButton rightButton = (AppCompatButton)this._$_findCachedViewById(R.id.btn_Right);
    rightButton.setText(this.getString(R.string.complete));
    ((AppCompatButton)this._$_findCachedViewById(R.id.btn_Right)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clicked) {
         Map settings = (Map)(new HashMap());
         // The bar value is in minutes; it is truncated to int here and multiplied by 60 below, so
         // 25 becomes 1500 seconds.
         int sleepMinutes = (int)((SeekBarAdvanceView)FragmentSettingXSCAM.this._$_findCachedViewById(R.id.sb_sleep)).getValue();
         SwitchCompat openSwitch = (SwitchCompat)FragmentSettingXSCAM.this._$_findCachedViewById(R.id.sw_open);
         // keepActive is 0 while the switch is on.
         int keepActive;
         if (openSwitch.isChecked()) {
             keepActive = 0;
         } else {
             keepActive = 1;
         }

         SwitchCompat shareLiveSwitch = (SwitchCompat)FragmentSettingXSCAM.this._$_findCachedViewById(R.id.sw_share_live);
         int liveShare;
         if (shareLiveSwitch.isChecked()) {
             liveShare = 1;
         } else {
             liveShare = 0;
         }

         RadioGroup group = (RadioGroup)FragmentSettingXSCAM.this._$_findCachedViewById(R.id.rg);
         int quality;
         // Any id other than low or moderate, including -1 when nothing is checked, saves 90, the
         // same fallback used when loading.
         switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_low:
               quality = 30;
               break;
            case R.id.rb_moderate:
               quality = 60;
               break;
            default:
               quality = 90;
         }

         settings.put("sleep", sleepMinutes * 60);
         settings.put("keepActive", keepActive);
         settings.put("liveshare", liveShare);
         settings.put("image_quality", quality);
         FragmentSettingXSCAM.this.applySettings(settings);
      }
   });
  }
}
