/*
 * Marker for a single-series line chart. It shows the highlighted entry's x through valueFormatter
 * as a time label, and its y, formatted by NumberFormatUtil, with the unit appended.
 */
package com.ralranix.iot.dm.app.device.chart;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.ralranix.iot.dm.app.R;

import app.util.NumberFormatUtil;

import java.util.HashMap;

public final class ChartMarkerSingleLine extends ChartBaseMarker {
    //@formatter:off
    public ValueFormatter valueFormatter;
    public HashMap viewCache;
    //@formatter:on

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Chart chart = getChartView();
        // For other chart types the labels are left as they were, but super still runs.
        if (chart instanceof LineChart) {

            TextView tv_time = (TextView) findViewCached(R.id.tv_time);
            // valueFormatter must be set before the first highlight.
            tv_time.setText(valueFormatter.getFormattedValue(e.getX()));

            TextView tv_value = (TextView) findViewCached(R.id.tv_value);
            tv_value.setText(NumberFormatUtil.INSTANCE.formatSmart(e.getY()) + getUnit());
        }
        super.refreshContent(e, highlight);
    }

    /**
     * Same caching as the multi-line marker: hits come from viewCache, and a null result is
     * searched again on each call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    protected ChartMarkerSingleLine() {
        super(null, 0);
    }
}
