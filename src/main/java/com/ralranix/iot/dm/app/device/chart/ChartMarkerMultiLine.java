/*
 * Marker for a line chart with two data sets: index 0 is shown as yesterday and index 1 as today.
 * On each highlight it formats the x value as a time label. It then searches each set for an entry
 * at the same integer x and shows that entry's y with the unit, or a dash placeholder if there is
 * no match. View lookups go through findViewCached.
 */
package com.ralranix.iot.dm.app.device.chart;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.ralranix.iot.dm.app.R;

import app.util.NumberFormatUtil;

import java.util.HashMap;
import java.util.List;

public final class ChartMarkerMultiLine extends ChartBaseMarker {
    //@formatter:off
    public ValueFormatter valueFormatter;
    public HashMap viewCache;

    //@formatter:on

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Chart chart = getChartView();
        if (chart instanceof LineChart) {
            TextView tv_time = (TextView) findViewCached(R.id.tv_time);
            // valueFormatter must be assigned before the first highlight.
            tv_time.setText(valueFormatter.getFormattedValue(e.getX()));

            LineChart lineChart = (LineChart) chart;
            LineData lineData = lineChart.getLineData();
            List<ILineDataSet> dataSets = lineData.getDataSets();
            // The chart must hold at least two data sets, or get(1) throws.
            ILineDataSet yesterdayDataSet = dataSets.get(0);
            ILineDataSet todayDataSet = dataSets.get(1);

            // Truncates x, so a highlight at 13.7 matches the first entry in each set whose x also
            // truncates to 13, such as 13.2.
            int xIndex = (int) e.getX();

            TextView tvYesterday = (TextView) findViewCached(R.id.tv_yesterday);
            // Resetting to the placeholder first keeps the previous highlight's value from showing
            // when this set has no entry at xIndex.
            tvYesterday.setText("- -");
            if (yesterdayDataSet.getEntryCount() > 0) {
                // Linear scan over every entry, stopping at the first match.
                for (int i = 0, len = yesterdayDataSet.getEntryCount(); i < len; i++) {
                    Entry chartEntry = yesterdayDataSet.getEntryForIndex(i);
                    if (((int) chartEntry.getX()) == xIndex) {
                        TextView tvYesterday2 = (TextView) findViewCached(R.id.tv_yesterday);
                        tvYesterday2.setText(NumberFormatUtil.INSTANCE.formatSmart(chartEntry.getY()) + getUnit());
                        break;
                    }
                }
            }

            TextView tvToday = (TextView) findViewCached(R.id.tv_today);
            tvToday.setText("- -");

            if (todayDataSet.getEntryCount() > 0) {
                for (int i = 0, len = todayDataSet.getEntryCount(); i < len; i++) {
                    Entry chartEntry = todayDataSet.getEntryForIndex(i);
                    if (((int) chartEntry.getX()) == xIndex) {
                        TextView tvToday2 = (TextView) findViewCached(R.id.tv_today);
                        tvToday2.setText(NumberFormatUtil.INSTANCE.formatSmart(chartEntry.getY()) + getUnit());
                        break;
                    }
                }
            }
        }
        // Called after the texts change so the base class measures and lays out the marker with
        // the new content.
        super.refreshContent(e, highlight);
    }

    /**
     * Caches each child found by id. A missing id is stored as null and searched again on the next
     * call.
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

    protected ChartMarkerMultiLine() {
        super(null, 0);
    }
}
