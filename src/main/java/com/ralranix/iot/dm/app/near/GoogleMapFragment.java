/*
 * Hosts a child SupportMapFragment and turns on the "my location" layer once the map and the
 * location permission are both available. onViewCreated asks the child for the map asynchronously.
 * onMapReady stores it, registers this fragment for location changes, and calls refreshLocation.
 * requestLocation either enables the layer or asks for fine location under request code 99.
 * onRequestPermissionsResult retries on grant or shows a message on denial. Every location update
 * is logged and shown in a long toast.
 */
package com.ralranix.iot.dm.app.near;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralranix.iot.dm.app.R;

import app.util.PermissionUtil;
import app.util.ToastUtil;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class GoogleMapFragment extends Fragment implements GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    public HashMap viewCache;
    /**
     * Stays null until onMapReady delivers a non-null map, and every use checks it first.
     */
    public GoogleMap map;

    /**
     * The null check means nothing is requested before the map is ready. After a permission grant,
     * this is the entry point again.
     */
    public final void refreshLocation() {
        if (this.map != null) {
            this.requestLocation();
        }

    }

    public final void requestLocation() {
        PermissionUtil permissionUtil = PermissionUtil.INSTANCE;
        Context context = this.requireContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
        // setMyLocationEnabled needs the location permission, so the permission is checked before
        // the layer is enabled.
        if (permissionUtil.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            Log.d("CYC", "开始定位---------------");
            GoogleMap googleMap = this.map;
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
        } else {
            // Request code 99 ties this request to the branch in onRequestPermissionsResult. A
            // refusal leaves the layer off.
            permissionUtil.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 99);
        }

    }

    @Override
    public void onMyLocationChange(Location location) {
        Intrinsics.checkParameterIsNotNull(location, "location");
        Log.d("CYC", "Current location:\n" + location);
        // A toast is shown on every location change, so frequent updates queue up toasts one after
        // another.
        Toast.makeText(this.requireContext(), "Current location:\n" + location, 1).show();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A null map is ignored, leaving the field and the listener unchanged.
        if (map != null) {
            this.map = map;
            if (this.map != null) {
                GoogleMap googleMap = this.map;
                if (googleMap != null) {
                    googleMap.setOnMyLocationChangeListener(this);
                }

                this.refreshLocation();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_google_map, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are passed to super only.
        if (requestCode == 99) {
            // Every requested permission must be granted. On a grant, refreshLocation runs again
            // and now passes the permission check.
            if (PermissionUtil.INSTANCE.allGranted(grantResults)) {
                this.refreshLocation();
            } else {
                ToastUtil.showToast$default(ToastUtil.INSTANCE, this.getString(R.string.forbidden_use_location), false, 2, null);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Fragment fragment = this.getChildFragmentManager().findFragmentById(R.id.google_map);
        // If R.id.google_map is missing or is not a SupportMapFragment, the map is never requested
        // and onMapReady never runs.
        SupportMapFragment supportMapFragment = (SupportMapFragment) (fragment instanceof SupportMapFragment ? fragment : null);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        }

    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}
