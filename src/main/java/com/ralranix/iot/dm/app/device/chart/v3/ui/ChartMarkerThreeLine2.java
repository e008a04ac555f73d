/*
 * Marker for maximum, minimum and average series, like the other three-value marker but with its
 * own layout. It shows the point's title and the three values at that index, with "- -" for a null
 * entry. Child views are cached in a map keyed by resource id.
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

/** 图表最大值 最小值 平均值显示器 */
public final class ChartMarkerThreeLine2 extends ChartBaseMarker {
    /** 子View缓存 */
    public HashMap viewCache;

    public ChartMarkerThreeLine2(Context context) {
        super(context, R.layout.layout_chart_marker_three_line_2);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast truncates x rather than rounding it, so x = 2.6 selects index 2. The titles
        // list and all three arrays must cover that index.
        int index = (int) e.getX();
        ((TextView) findCachedViewById(R.id.tv_time)).setText(getTitles().get(index));
        Entry[] maxEntries = getGroupData().get(0);
        Entry[] minEntries = getGroupData().get(1);
        Entry[] avgEntries = getGroupData().get(2);
        BaseEntry max = maxEntries[index];
        BaseEntry min = minEntries[index];
        BaseEntry avg = avgEntries[index];
        ((TextView) findCachedViewById(R.id.tv_max)).setText(max == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(max.getY()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_min)).setText(min == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(min.getY()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_avg)).setText(avg == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(avg.getY()) + getUnit());
        super.refreshContent(e, highlight);
    }

    /** 查找子View并缓存 */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            // A null lookup result is stored too, so a missing id is searched again on each call.
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
