/*
 * Base for temperature chart fragments that holds a device ID and a click listener set from
 * outside, and shows or hides a loading dialog. Both getters throw
 * UninitializedPropertyAccessException if read before their setter has been called, so a host must
 * call setDeviceId and setClickListener before the fragment reads them. showLoading creates the
 * dialog on first use, and dismissLoading drops it, so each show after a dismiss gets a new
 * instance.
 */
package com.ralranix.iot.dm.app.device.chart.temperature;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.DialogLoading;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/** 温度图表基类 */
public abstract class TemperatureBaseFragment extends Fragment {
    /** 设备ID */
    public String deviceId;
    /** 图表点击事件 */
    public View.OnClickListener clickListener;

    /** 加载提示框 */
    public DialogLoading _dialogLoading;

    /** 子View缓存 */
    public HashMap viewCache;

    /** 隐藏加载提示 */
    public final void dismissLoading() {
        // Dismiss is only tried while the fragment is attached, but the reference is dropped
        // either way, so the next showLoading builds a fresh dialog.
        if (isAdded()) {
            DialogFragment dialogLoading = _dialogLoading;
            if (dialogLoading != null) {
                dialogLoading.dismiss();
            }
        }
        _dialogLoading = null;
    }

    public final View.OnClickListener getClickListener() {
        View.OnClickListener listener = clickListener;
        if (listener == null) {
            // The Kotlin runtime helper always throws here and names the unset property, so the
            // throw below is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("clickListener");
            throw null;
        }
        return listener;
    }

    public final String getDeviceId() {
        String id = deviceId;
        if (id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("deviceId");
            throw null;
        }
        return id;
    }

    public final void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public final void setDeviceId(String id) {
        deviceId = id;
    }

    /** The fragment's view; only called while it has one. */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    /** 显示加载提示 */
    public final void showLoading() {
        if (_dialogLoading == null) {
            _dialogLoading = new DialogLoading();
        }
        DialogLoading dialogLoading = _dialogLoading;
        if (dialogLoading != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // The fragment manager is null while the fragment is not attached, and in that case
            // showing throws a NullPointerException.
            if (fragmentManager == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            dialogLoading.show(fragmentManager, "LOADING");
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /** 清除View缓存 */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache once the view is torn down stops old child views from being handed
        // out for a later view.
        _$_clearFindViewByIdCache();
    }
}
