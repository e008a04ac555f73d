/*
 * Renders a device's status row from a DeviceBean: a sharing notice or a state block with online
 * or offline text, battery, network generation, carrier name and a low-data tip. setData runs the
 * whole decision on each call, first resetting the top-level visibilities so a reused view does
 * not keep the previous device's layout, then filling the state block only when the bean allows
 * detail viewing. Views come from the id-keyed cache, which relies on the constructor having
 * inflated device_state_info_layout. setOnClickFlowTip attaches the tip's listener independently
 * of setData, so it can be called before or after it.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralranix.iot.dm.app.App;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;

import com.google.gson.internal.LinkedTreeMap;
import app.util.ByteSizeFormatter;
import app.util.ResourceFormatter;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class DeviceStateInfoView extends LinearLayout {
    /**
     * Id-to-view cache, created lazily; its entries stay for the life of the view.
     */
    public HashMap viewCache;

    public DeviceStateInfoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Inflating into this view as root is what makes the ids used by setData resolvable
        // through findViewById.
        LayoutInflater.from(context).inflate(R.layout.device_state_info_layout, this);
    }

    public final void setData(DeviceBean deviceBean) {
        Intrinsics.checkParameterIsNotNull(deviceBean, "data");
        // Chooses between two exclusive states: a bean that is not viewable shows only
        // tv_share_close and hides ll_state, and nothing below is updated.
        boolean isViewableDetail = deviceBean.isViewableDetail();
        TextView textView = (TextView) _$_findCachedViewById(R.id.tv_share_close);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_share_close");
        textView.setVisibility(isViewableDetail ? View.GONE : View.VISIBLE);
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.ll_state);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "ll_state");
        linearLayout.setVisibility(isViewableDetail ? View.VISIBLE : View.GONE);
        AppCompatTextView flowTipView = (AppCompatTextView) _$_findCachedViewById(R.id.tv_flow_tip);
        Intrinsics.checkExpressionValueIsNotNull(flowTipView, "tv_flow_tip");
        // The tip is hidden on every call and shown again only at the end, when all of its
        // conditions hold.
        flowTipView.setVisibility(View.GONE);
        if (isViewableDetail) {
            boolean isOnline;
            // Only status 1 counts as online; status 2 and any other value take the offline
            // branch.
            if (deviceBean.getStatus() == 1) {
                isOnline = true;
            } else {
                isOnline = false;
            }
            TextView infoView = (TextView) _$_findCachedViewById(R.id.tv_offline);
            Intrinsics.checkExpressionValueIsNotNull(infoView, "tv_offline");
            infoView.setVisibility(isOnline ? View.GONE : View.VISIBLE);
            infoView = (TextView) _$_findCachedViewById(R.id.tv_riss);
            Intrinsics.checkExpressionValueIsNotNull(infoView, "tv_riss");
            infoView.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            infoView = (TextView) _$_findCachedViewById(R.id.tv_network);
            Intrinsics.checkExpressionValueIsNotNull(infoView, "tv_network");
            infoView.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            infoView = (TextView) _$_findCachedViewById(R.id.tv_electricity);
            Intrinsics.checkExpressionValueIsNotNull(infoView, "tv_electricity");
            infoView.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            ImageView imageView = (ImageView) _$_findCachedViewById(R.id.iv_owner);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "iv_owner");
            // The owner badge shows only for owner-or-authorized beans, with its icon chosen from
            // the owner way.
            imageView.setVisibility(deviceBean.isOwnerOrAuthorized() ? View.VISIBLE : View.GONE);
            ((ImageView) _$_findCachedViewById(R.id.iv_owner)).setImageResource(DeviceBean.Companion.getOwnerIcon(deviceBean.getOwnerWay()));
            if (isOnline) {
                TextView offlineView = (TextView) _$_findCachedViewById(R.id.tv_offline);
                Intrinsics.checkExpressionValueIsNotNull(offlineView, "tv_offline");
                offlineView.setVisibility(View.GONE);
                int battery = deviceBean.getBattery();
                // Readings above 100 are clamped; for example 130 becomes 100 and is shown as
                // "100%".
                if (battery > 100) {
                    battery = 100;
                } else {
                    battery = deviceBean.getBattery();
                }
                int batteryIcon = ResourceFormatter.instance.getBatteryIcon(battery, deviceBean.getCharging());
                ((TextView) _$_findCachedViewById(R.id.tv_electricity)).setCompoundDrawablesWithIntrinsicBounds(batteryIcon, 0, 0, 0);
                infoView = (TextView) _$_findCachedViewById(R.id.tv_electricity);
                Intrinsics.checkExpressionValueIsNotNull(infoView, "tv_electricity");
                // A negative reading shows no text, although the icon is still requested with the
                // raw negative value.
                infoView.setText(deviceBean.getBattery() < 0 ? "" : battery + "%");
                // Network and signal texts are cleared first, so a device with no gateways, or one
                // on WIFI, shows no text left over from earlier data.
                infoView = (TextView) _$_findCachedViewById(R.id.tv_network);
                Intrinsics.checkExpressionValueIsNotNull(infoView, "tv_network");
                infoView.setText("");
                infoView = (TextView) _$_findCachedViewById(R.id.tv_riss);
                Intrinsics.checkExpressionValueIsNotNull(infoView, "tv_riss");
                infoView.setText("");
                if (deviceBean.getGateways() != null && !deviceBean.getGateways().isEmpty()) {
                    boolean isWIFI;
                    // Only the first gateway is used; its network string must equal "WIFI" exactly
                    // to select the Wi-Fi icon set.
                    if (Intrinsics.areEqual(deviceBean.getGateways().get(0).getNetwork(), "WIFI")) {
                        isWIFI = true;
                    } else {
                        isWIFI = false;
                    }
                    int wifiIcon = ResourceFormatter.instance.getWifiIcon(deviceBean.getRssi(), isWIFI);
                    ((TextView) _$_findCachedViewById(R.id.tv_riss)).setCompoundDrawablesWithIntrinsicBounds(wifiIcon, 0, 0, 0);
                    if (!isWIFI) {
                        TextView networkView = (TextView) _$_findCachedViewById(R.id.tv_network);
                        Intrinsics.checkExpressionValueIsNotNull(networkView, "tv_network");
                        // Non-WIFI networks show a generation label derived from the network
                        // string.
                        networkView.setText(ResourceFormatter.instance.getNetworkGeneration(deviceBean.getGateways().get(0).getNetwork()));
                        LinkedTreeMap<String, LinkedTreeMap<String, String>> operatorMap = App.Companion.getInstance().getAppCache();
                        // The carrier lookup needs both the app cache and a comma in the station
                        // string; otherwise tv_riss keeps its empty text.
                        if (!(operatorMap == null || !StringsKt.contains(deviceBean.getGateways().get(0).getStation(), ",", false))) {
                            // The station is two comma-separated codes; the first is padded to two digits.
                            List stationParts = StringsKt.split(deviceBean.getGateways().get(0).getStation(), new String[]{","}, false, 0);
                            // For example "1,abc" yields networkCode "01" with key "abc", while
                            // "12,abc" keeps "12".
                            String networkCode = !(((String)stationParts.get(0)).length() == 1) ? (String)stationParts.get(0) : "0" + ((String)stationParts.get(0));
                            // A second part equal to "460" takes its name from ResourceFormatter;
                            // any other value is looked up in the app cache, first by that code
                            // and then by networkCode.
                            if (!Intrinsics.areEqual((String)stationParts.get(1), "460")) {
                                if (!(operatorMap.get(stationParts.get(1)) == null)) {
                                    TextView rssiView = (TextView) _$_findCachedViewById(R.id.tv_riss);
                                    Intrinsics.checkExpressionValueIsNotNull(rssiView, "tv_riss");
                                    LinkedTreeMap carriers = (LinkedTreeMap)operatorMap.get(stationParts.get(1));
                                    if (carriers != null) {
                                        // If the inner map has no entry for networkCode, null is
                                        // passed, which a TextView shows as empty text.
                                        rssiView.setText((CharSequence)carriers.get(networkCode));
                                    }
                                }
                            } else {
                                TextView rssiView = (TextView) _$_findCachedViewById(R.id.tv_riss);
                                Intrinsics.checkExpressionValueIsNotNull(rssiView, "tv_riss");
                                rssiView.setText(ResourceFormatter.instance.getCarrierName(networkCode));
                            }
                        }
                    }
                }
            } else {
                TextView offlineView = (TextView) _$_findCachedViewById(R.id.tv_offline);
                Intrinsics.checkExpressionValueIsNotNull(offlineView, "tv_offline");
                // Status 2 shows the offline string; any other status that is not 1 shows the
                // not-activated string.
                offlineView.setText(deviceBean.getStatus() == 2 ? ResourceFormatter.instance.getString(R.string.offline) : ResourceFormatter.instance.getString(R.string.not_Activated));
            }
            // The tip reappears only for an online bean whose built_in flag is 1 and whose
            // remaining data, converted to megabytes and cast to int before the comparison, is at
            // most 200.
            if (isOnline && (deviceBean.getBuilt_in() == 1) && ((int) ByteSizeFormatter.INSTANCE.toMegabytes(deviceBean.getRemaining_data())) <= 200) {
                AppCompatTextView tipView = (AppCompatTextView) _$_findCachedViewById(R.id.tv_flow_tip);
                Intrinsics.checkExpressionValueIsNotNull(tipView, "tv_flow_tip");
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setOnClickFlowTip(OnClickListener onClickListener) {
        Intrinsics.checkParameterIsNotNull(onClickListener, "listener");
        ((AppCompatTextView) _$_findCachedViewById(R.id.tv_flow_tip)).setOnClickListener(onClickListener);
    }

    // Caches view lookups by id.
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result from get is treated as absent, so ids that missed before are retried with
        // findViewById on each call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        view = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), view);
        return view;
    }

    // Falls back to default values for the arguments flagged in mask.
    public DeviceStateInfoView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask 4, as passed by the two-argument constructor, keeps attributeSet but sets
        // defStyleAttr to 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public DeviceStateInfoView(Context context) {
        this(context, (AttributeSet) null, 0, 6, null);
    }

    public DeviceStateInfoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }
}
