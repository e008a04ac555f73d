/*
 * Hosts a save button and a reminder-settings child fragment chosen by the device model. setDevice
 * and setConfigSetting must be called before the view is created, because onViewCreated picks the
 * child from device and hands it mConfigSetting. The save button forwards to the child's
 * submitConfig. For a model with no matching case, no child is shown and save does nothing.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Button;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;

import app.device.DeviceHelper;
import app.bridge.core.JsBridge;


import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FragmentRemindSetting extends BaseBackFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_remind_setting;
    }

    @Override
    public String getTitle() {
        String value = getString(R.string.exclusive_Parameters);
        assert(value != null) : "getString(R.string.exclusive_Parameters)";
        return value;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // The button is wired before the child exists. This works because the listener reads
        // remindFragment only when it is clicked.
        setupRightButton();
        createRemindFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    /**
     * Shows the title bar's right button as Save. The listener looks up remindFragment at click
     * time, so it targets the child that createRemindFragment made, and it does nothing while that
     * field is null.
     */
    public final void setupRightButton() {
        Button btn_Right = (AppCompatButton)_$_findCachedViewById(R.id.btn_Right);
        assert(btn_Right != null) : "btn_Right";
        btn_Right.setVisibility(View.VISIBLE);

        Button btn_Right2 = (AppCompatButton)_$_findCachedViewById(R.id.btn_Right);
        assert(btn_Right2 != null) : "btn_Right";
        btn_Right2.setText(this.getString(R.string.save));

        ((AppCompatButton)_$_findCachedViewById(R.id.btn_Right)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                RemindBaseFragment fragment;
                if ((fragment = remindFragment) != null) {
                    fragment.submitConfig();
                }
            }
        });
    }

    /**
     * Maps the model name from DeviceHelper to one reminder page, passes that page the config
     * bridge, and places it in R.id.layout_setting through the child fragment manager.
     */
    public final void createRemindFragment() {
        RemindBaseFragment tempFragment = null;;

        // Pick the reminder page that fits the device model
        switch(DeviceHelper.INSTANCE.getModelName(device.getType(), device.getModel())) {
            // The names are compared exactly and case-sensitively. For example, "IHub1" and
            // "IHUB1S" both map to the box page, but "IHUB1" matches no case.
            case "IWS3":
            case "IWS3S":
                tempFragment = new RemindXSTEMPFragment();
                break;
            case "IWS7":
            case "IWS7S":
                tempFragment = new RemindXSWSTAFragment();
                break;
            case "IHUB1S":
            case "IHub1":
                tempFragment = new RemindXSBOXFragment();
                break;
            case "ISM50S":
            case "ISM50":
                tempFragment = new RemindXSSOILFragment();
                break;
            case "FM2":
                tempFragment = new RemindFM2Fragment();
                break;
            case "FM1":
                tempFragment = new RemindFM1Fragment();
                break;
        }
        // When no case matches, remindFragment becomes null, dropping any earlier child reference,
        // and the block below is skipped.
        remindFragment = tempFragment;

        if (this.remindFragment != null) {
            RemindBaseFragment fragment = this.remindFragment;
            if (fragment == null) {
                Intrinsics.throwNpe();
            }

            // Set before the transaction, so the child already holds the bridge when it is
            // attached.
            fragment.setConfigSetting(this.mConfigSetting);
            FragmentManager fragmentManager = this.getChildFragmentManager();
            if (fragmentManager == null) {
                Intrinsics.throwNpe();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Intrinsics.checkExpressionValueIsNotNull(transaction, "childFragmentManager!!.beginTransaction()");
            RemindBaseFragment target = this.remindFragment;
            if (target == null) {
                Intrinsics.throwNpe();
            }
            // replace removes any child already in layout_setting. commit schedules the change
            // rather than running it at once.
            transaction.replace(R.id.layout_setting, target);
            transaction.commit();
        }
    }

    public final void setDevice(DeviceBean device) {
        // Throws on null. The device must be set before onViewCreated, because
        // createRemindFragment reads its type and model.
        Intrinsics.checkParameterIsNotNull(device, "<set-?>");
        this.device = device;
    }

    public final void setConfigSetting(JsBridge configSetting) {
        // Throws on null. The bridge reaches the child only when createRemindFragment runs, so a
        // later call does not update a child that already exists.
        Intrinsics.checkParameterIsNotNull(configSetting, "<set-?>");
        this.mConfigSetting = configSetting;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View)this.cachedViews.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.cachedViews.put(id, view);
        }
        return view;
    }

    public HashMap cachedViews;
    /**
     * The current reminder child. It stays null until createRemindFragment finds a matching model.
     */
    public RemindBaseFragment remindFragment;
    public DeviceBean device;
    public JsBridge mConfigSetting;
}
