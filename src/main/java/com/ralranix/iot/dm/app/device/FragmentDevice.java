/*
 * Abstract base for device screens: it carries a device record and a JsBridge supplied through
 * setters, and keeps a per-id cache of looked-up views. View lookups go through
 * _$_findCachedViewById, which fills the cache lazily from the current view hierarchy, and
 * onDestroyView empties it so a rebuilt hierarchy is never served stale views. configSetting must
 * be set before its getter is called, while device may stay null.
 */
package com.ralranix.iot.dm.app.device;

import android.view.View;

import com.ralranix.iot.dm.app.base.BaseBackFragment;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;

import app.bridge.core.JsBridge;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class FragmentDevice extends BaseBackFragment {

    public JsBridge configSetting;
    public DeviceBean device;

    public final JsBridge getConfigSetting() {
        JsBridge b = configSetting;
        // Reading before setConfigSetting throws an uninitialized-property exception instead of
        // returning null.
        if (b == null) Intrinsics.throwUninitializedPropertyAccessException("configSetting");
        return b;
    }

    public final DeviceBean getDevice() {
        return this.device;
    }

    public final void setConfigSetting(JsBridge b) {
        Intrinsics.checkParameterIsNotNull(b, "<set-?>");
        this.configSetting = b;
    }

    public final void setDevice(DeviceBean b) {
        this.device = b;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap map = this.cachedViews;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap<>();
        }
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            final View root = this.getView();
            // With no view yet, or after it is destroyed, nothing is cached and null is returned,
            // so a later call does the real lookup.
            if (root == null) {
                return null;
            } else {
                view = root.findViewById(id);
                this.cachedViews.put(id, view);
                return view;
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    public HashMap cachedViews;
}
