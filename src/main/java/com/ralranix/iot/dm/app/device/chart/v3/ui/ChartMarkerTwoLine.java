/*
 * Marker for a chart comparing two series. It shows the point's title and one value from each
 * series at the highlighted index. The first array of group data fills the yesterday view and the
 * second fills the today view, and a null entry shows as "- -". Child views are cached by resource
 * id.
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

/** 图表 二个值的显示器 */
public final class ChartMarkerTwoLine extends ChartBaseMarker {
    /** 子View缓存 */
    public HashMap viewCache;

    public ChartMarkerTwoLine(Context context) {
        super(context, R.layout.layout_chart_marker_multi);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        ((TextView) findCachedViewById(R.id.tv_time)).setText(getTitles().get((int) e.getX()));
        Entry[] dataYesterday = getGroupData().get(0);
        Entry[] dataToday = getGroupData().get(1);
        // The cast truncates x, so x = 5.7 reads index 5 from both arrays, the same index used for
        // the title above.
        int index = (int) e.getX();
        BaseEntry data0 = dataYesterday[index];
        BaseEntry data1 = dataToday[index];
        ((TextView) findCachedViewById(R.id.tv_yesterday)).setText(data0 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data0.getY()) + getUnit());
        ((TextView) findCachedViewById(R.id.tv_today)).setText(data1 == null ? "- -" : NumberFormatUtil.INSTANCE.formatSmart(data1.getY()) + getUnit());
        super.refreshContent(e, highlight);
    }

    /** 查找子View并缓存 */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            // A null result is cached as null and looked up again next time.
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
