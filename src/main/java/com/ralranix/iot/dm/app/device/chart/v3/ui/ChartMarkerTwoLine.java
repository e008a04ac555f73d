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

/** 图表 二个值的显示器 */
public final class ChartMarkerTwoLine extends ChartBaseMarker {
    /** 子View缓存 */
    public HashMap viewCache;

    public ChartMarkerTwoLine(Context context) {
        super(context, R.layout.layout_chart_marker_multi);
    }

    @Override
    public void a(o e, d_2 highlight) {
        ((TextView) findCachedViewById(R.id.tv_time)).setText(getTitles().get((int) e.f()));
        o[] dataYesterday = getGroupData().get(0);
        o[] dataToday = getGroupData().get(1);
        // Truncated x is shared by the title and both arrays, so both must be at least as long as
        // the titles used.
        int index = (int) e.f();
        // Group 0 fills the yesterday label and group 1 the today label; a null slot shows "- -".
        g_2 data0 = dataYesterday[index];
        g_2 data1 = dataToday[index];
        ((TextView) findCachedViewById(R.id.tv_yesterday)).setText(data0 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data0.c()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_today)).setText(data1 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data1.c()) + getUnit());
        // The labels are filled in before the base call, which may lay out the marker with the new
        // text.
        super.a(e, highlight);
    }

    /** 查找子View并缓存 */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
