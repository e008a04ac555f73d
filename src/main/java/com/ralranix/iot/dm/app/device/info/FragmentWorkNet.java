/*
 * Shows a device's network state: the operator name and Wi-Fi name from the arguments, a selected
 * icon on whichever link is in use, and an edit button that opens FragmentSetNetGuide for the
 * device. Companion.newInstance writes the arguments, and onViewCreated reads them back under the
 * same keys. When the opened guide returns RESULT_OK, this screen passes RESULT_OK on to its own
 * caller and closes.
 */
package com.ralranix.iot.dm.app.device.info;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;
import com.ralranix.iot.dm.app.device.wifi.FragmentSetNetGuide;


import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FragmentWorkNet extends BaseBackFragment {
    /**
     * Shared factory instance. Create the fragment through companion.newInstance so the argument
     * keys match what onViewCreated reads.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        /**
         * Throws when deviceId is null. operator and wifi may be null, and then their rows show
         * empty text. isUsedWiFi picks which row gets the selected icon.
         */
        public final FragmentWorkNet newInstance(String deviceId, String operator, String wifi, boolean isUsedWiFi) {
            Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
            Bundle argument = new Bundle();
            argument.putString("deviceId", deviceId);
            argument.putString("operator", operator);
            argument.putString("wifi", wifi);
            argument.putBoolean("isUsedWiFi", isUsedWiFi);
            FragmentWorkNet fragment = new FragmentWorkNet();

            fragment.setArguments(argument);
            return fragment;
        }

        public Companion() {
        }

        /**
         * The marker argument is unused; this overload only delegates to the no-argument
         * constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setFragmentResult(resultCode, null);
            pop();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wifi_work_net;
    }

    @Override
    public String getTitle() {
        String s = getString(R.string.net);
        assert(s != null) : "getString(R.string.net)";
        return s;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Each argument is read behind a null check on the bundle. A fragment built without
        // arguments shows empty texts and puts the icon on the 4G row.
        Bundle b = getArguments();
        String operator = b != null ? b.getString("operator") : null;
        String wifi = null;

        Bundle wifiArgs = getArguments();
        if (wifiArgs != null) {
            wifi = wifiArgs.getString("wifi");
        }
        boolean isUsedWiFi = false;
        Bundle usedWiFiArgs = getArguments();
        if (usedWiFiArgs != null) {
            isUsedWiFi = usedWiFiArgs.getBoolean("isUsedWiFi");
        }

        TextView tv_4G = (AppCompatTextView) _$_findCachedViewById(R.id.tv_4G);
        assert(tv_4G != null) : "tv_4G";

        tv_4G.setText(operator);
        // Exactly one of the two rows gets the selected icon: 4G when isUsedWiFi is false, Wi-Fi
        // when it is true.
        if(!isUsedWiFi) {
            ((AppCompatTextView)_$_findCachedViewById(R.id.tv_4G))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.my_icon_selected, 0);
        }

        TextView tv_wifi = (AppCompatTextView) _$_findCachedViewById(R.id.tv_wifi);
        assert(tv_wifi != null) : "tv_wifi";

        tv_wifi.setText(wifi);
        if(isUsedWiFi) {
            ((AppCompatTextView)_$_findCachedViewById(R.id.tv_wifi))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.my_icon_selected, 0);
        }

        ((AppCompatButton)_$_findCachedViewById(R.id.btn_edit)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                Bundle args = getArguments();
                String deviceId;
                // With no arguments or no deviceId the click does nothing. 99 is the request code
                // for the result that onFragmentResult handles.
                if(args != null && (deviceId = args.getString("deviceId")) != null) {
                    startForResult(FragmentSetNetGuide.Companion.newInstance(deviceId), 99);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views so that a later view tree does not reuse views from the destroyed
        // one.
        _$_clearFindViewByIdCache();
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


    /**
     * View cache keyed by resource id. It is created on the first lookup and emptied in
     * onDestroyView.
     */
    public HashMap cachedViews;
}
