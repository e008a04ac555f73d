/*
 * Chart callbacks: show an empty state, clear the chart, or draw lists of Entry arrays as series,
 * including a three-series form.
 */
package ui.chart.option.callback;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ChartDataView {

    void showEmpty();

    void clearChart();

    void showSeries(List<Entry[]> entryArray);

    void showThreeSeries(List<Entry[]> entryArray);
}
