package ui.chart.option.callback;

import d.d.b.a.d.o;

import java.util.List;

public interface ChartDataView {

    void showEmpty();

    void clearChart();

    void showSeries(List<o[]> entryArray);

    void showSeriesData(List<o[]> entryArray);
}
