/*
 * Hosts the network setup flow for one device. Once the view exists it creates a BluetoothHelper,
 * registers itself as the helper's scan listener, and loads FragmentPairGuide into fl_container
 * with the device id from the arguments. When the helper reports that a scan has finished, a
 * dialog reports the connection failure, and its only button opens FragmentSelectWorkNet for the
 * same device. onViewCreated must run before getBluetoothHelper or onDestroy, because both throw
 * while the helper is unset.
 */
package com.ralranix.iot.dm.app.device.wifi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseFragment;
import com.ralranix.iot.dm.app.bluetooth.BluetoothHelper;

import app.bluetooth.ScanListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FragmentSetNetGuide extends BaseFragment implements ScanListener {

    public BluetoothHelper bluetoothHelper;

    public HashMap viewCache;

    /**
     * Stays empty until onViewCreated copies the argument. The failure dialog passes this value
     * on, and the non-null default keeps newInstance's null check from throwing.
     */
    public String deviceId = "";

    public static final Companion Companion = new Companion(null);

    /**
     * Static accessor that the dialog's click listener uses to read the id.
     */
    public static final String getDeviceId(FragmentSetNetGuide guide) {
        return guide.deviceId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_container;
    }

    /**
     * Every call is treated as a failed connection and shows the dialog. The work is posted to the
     * UI thread, so the dialog is built there whatever thread delivers the callback.
     */
    @Override
    public void onScanFinished() {
        this.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FragmentSetNetGuide.this.requireContext());
                String message = FragmentSetNetGuide.this.getString(R.string.bluetooth_connect_fail);
                // Because the dialog cannot be cancelled, the button is the only way to dismiss
                // it.
                AlertDialog.Builder dialogBuilder = builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.i_known, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        FragmentSetNetGuide guide = FragmentSetNetGuide.this;
                        // Pushes the choice screen on top of this guide, reusing the id captured
                        // in onViewCreated.
                        guide.start(FragmentSelectWorkNet.Companion.newInstance(getDeviceId(guide)));
                    }
                });
                dialogBuilder.show();
            }
        });
    }

    /**
     * Throws if read before onViewCreated has assigned the helper.
     */
    public final BluetoothHelper getBluetoothHelper() {
        if (bluetoothHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBluetoothHelper");
        }
        return bluetoothHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("CYC", "onDestroy=============");
        if (bluetoothHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBluetoothHelper");
        }
        // Releases the helper created in onViewCreated, tying its lifetime to this fragment's.
        this.bluetoothHelper.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Object companion = BluetoothHelper.Companion;
        Context context = requireContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
        BluetoothHelper helper = new BluetoothHelper(context);
        this.bluetoothHelper = helper;
        if (bluetoothHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBluetoothHelper");
        }
        // The listener is registered before the child guide is loaded, so scan results reach this
        // fragment.
        bluetoothHelper.setScanListener(this);
        Bundle data = this.getArguments();
        if (data != null) {
            String id = data.getString("deviceId");
            // Without a non-null id no child is loaded and deviceId stays empty.
            if (id != null) {
                deviceId = id;
                loadRootFragment(R.id.fl_container, FragmentPairGuide.Companion.newInstance(id));
            }
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views together with the destroyed view hierarchy.
        this._$_clearFindViewByIdCache();
    }

    public static final class Companion {

        /**
         * deviceId must be non-null. It is stored under the key that onViewCreated reads.
         */
        public final FragmentSetNetGuide newInstance(String deviceId) {
            Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
            Bundle data = new Bundle();
            data.putString("deviceId", deviceId);
            FragmentSetNetGuide setNetGuide = new FragmentSetNetGuide();
            setNetGuide.setArguments(data);
            return setNetGuide;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
