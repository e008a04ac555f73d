// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): the line data sets of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {
    /** Takes lists of any ILineDataSet subtype (Kotlin passes MutableList<LineDataSet>); the list is kept, not copied. */
    @SuppressWarnings("unchecked")
    public LineData(List<? extends ILineDataSet> dataSets) {
        super((List<ILineDataSet>) dataSets);
    }
}
