/*
 * Marker shown when a point on a five-series depth chart is highlighted. It fills the marker
 * layout with the time title for that point and the value of each of the five series at the same
 * index. Values come from the base class's group data, are formatted and get the unit appended,
 * and a null entry shows as "- -". Child views are looked up once and kept in a map keyed by
 * resource id.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.device.chart.ChartBaseMarker;

import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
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
    public void refreshContent(Entry e, Highlight highlight) {
        ((TextView) findCachedViewById(R.id.tv_time)).setText(getTitles().get((int) e.getX()));
        Entry[] depth0Entries = getGroupData().get(0);
        Entry[] depth1Entries = getGroupData().get(1);
        Entry[] depth2Entries = getGroupData().get(2);
        Entry[] depth3Entries = getGroupData().get(3);
        Entry[] depth4Entries = getGroupData().get(4);
        // The cast truncates x to the array index, so x = 3.9 gives index 3. Group data must hold
        // at least five arrays, and each must be at least index + 1 long.
        int index = (int) e.getX();
        BaseEntry data0 = depth0Entries[index];
        BaseEntry data1 = depth1Entries[index];
        BaseEntry data2 = depth2Entries[index];
        BaseEntry data3 = depth3Entries[index];
        BaseEntry data4 = depth4Entries[index];
        ((TextView) findCachedViewById(R.id.tv_depth0)).setText(data0 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data0.getY()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_depth10)).setText(data1 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data1.getY()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_depth20)).setText(data2 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data2.getY()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_depth30)).setText(data3 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data3.getY()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_depth40)).setText(data4 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data4.getY()) + getUnit());
        super.refreshContent(e, highlight);
    }

    /** 查找子View并缓存 */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            // A lookup that finds nothing stores null, so the same id is searched again on the
            // next call.
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
