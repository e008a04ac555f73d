package com.ralranix.iot.dm.app.device.chart.v3.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.device.chart.ChartBaseMarker;

import d.d.b.a.d.g_2;
import d.d.b.a.d.o;
import d.d.b.a.f.d_2;
import app.util.NumberFormatUtil;

import java.util.HashMap;

/** 图表 5 个深度值显示器 */
public final class ChartMarkerFiveLine extends ChartBaseMarker {
    /** 子View缓存 */
    public HashMap viewCache;

    public ChartMarkerFiveLine(Context context) {
        super(context, R.layout.layout_chart_marker_five_line);
    }

    @Override
    public void a(o e, d_2 highlight) {
        ((TextView) findCachedViewById(R.id.tv_time)).setText(getTitles().get((int) e.f()));
        o[] depth0Entries = getGroupData().get(0);
        o[] depth1Entries = getGroupData().get(1);
        o[] depth2Entries = getGroupData().get(2);
        o[] depth3Entries = getGroupData().get(3);
        o[] depth4Entries = getGroupData().get(4);
        // The entry's x value is truncated to an array index, so x 2.9 reads slot 2; all five
        // depth arrays must be at least that long.
        int index = (int) e.f();
        g_2 data0 = depth0Entries[index];
        g_2 data1 = depth1Entries[index];
        g_2 data2 = depth2Entries[index];
        g_2 data3 = depth3Entries[index];
        g_2 data4 = depth4Entries[index];
        ((TextView) findCachedViewById(R.id.tv_depth0)).setText(data0 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data0.c()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_depth10)).setText(data1 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data1.c()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_depth20)).setText(data2 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data2.c()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_depth30)).setText(data3 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data3.c()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_depth40)).setText(data4 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data4.c()) + getUnit());
        // The labels are filled in before the base call, which may lay out the marker with the new
        // text.
        super.a(e, highlight);
    }

    /** 查找子View并缓存 */
    public View findCachedViewById(int id) {
        // The map is created on first lookup, so the cache stays empty until the marker is first
        // shown.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A null result from findViewById is cached too, so a missing id is looked up again on
        // every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
