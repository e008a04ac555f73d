/*
 * Shows a device's icon, name and state in one white panel. The three-argument constructor
 * inflates the panel layout into this view. setData fills the icon and name, then passes the same
 * bean to the embedded DeviceStateInfoView. setOnClickFlowTip forwards a listener to that child's
 * tip view. All child lookups go through the id-keyed cache in _$_findCachedViewById.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;

import app.device.DeviceHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class DeviceBaseInfoPanelView extends ConstraintLayout {
    /**
     * Maps Integer view ids to views; it is created lazily on first lookup and never cleared.
     */
    public HashMap viewCache;

    // Falls back to default values for the arguments flagged in mask.
    public DeviceBaseInfoPanelView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 replaces attributeSet with null and bit 4 replaces defStyleAttr with 0; for
        // example the one-argument constructor passes mask 6, so both defaults apply.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final void setData(DeviceBean deviceBean) {
        Intrinsics.checkParameterIsNotNull(deviceBean, "data");
        int iconRes = DeviceHelper.INSTANCE.getDeviceIcon(deviceBean.isOnline(), deviceBean.getType(), deviceBean.getModel());
        // Shown when the name is null or empty, since TextUtils.isEmpty treats both alike.
        String name = "- -";
        if (!TextUtils.isEmpty(deviceBean.getName())) {
            name = deviceBean.getName();
        }
        ((ImageView) _$_findCachedViewById(R.id.device_base_info_icon)).setImageResource(iconRes);
        TextView textView = (TextView) _$_findCachedViewById(R.id.device_base_info_name);
        Intrinsics.checkExpressionValueIsNotNull(textView, "device_base_info_name");
        textView.setText(name);
        ((DeviceStateInfoView) _$_findCachedViewById(R.id.device_base_info_state)).setData(deviceBean);
    }

    public final void setOnClickFlowTip(OnClickListener onClickListener) {
        Intrinsics.checkParameterIsNotNull(onClickListener, "listener");
        ((DeviceStateInfoView) _$_findCachedViewById(R.id.device_base_info_state)).setOnClickFlowTip(onClickListener);
    }

    // Caches view lookups by id.
    public View _$_findCachedViewById(int id) {
        // A missed id stores null, and since get then returns null again, later calls retry
        // findViewById rather than trusting the miss.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        view = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), view);
        return view;
    }

    public DeviceBaseInfoPanelView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(R.layout.layout_device_base_info_panel, this);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        setBackgroundColor(-1);
    }

    public DeviceBaseInfoPanelView(Context context) {
        this(context, (AttributeSet) null, 0, 6, null);
    }

    public DeviceBaseInfoPanelView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }
}
