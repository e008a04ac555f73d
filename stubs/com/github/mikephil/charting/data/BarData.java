// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): the bar data sets of a bar chart and the bar width in x units.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData() {
        super();
    }

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    /** Takes lists of any IBarDataSet subtype (Kotlin passes MutableList<BarDataSet>); the list is kept, not copied. */
    @SuppressWarnings("unchecked")
    public BarData(List<? extends IBarDataSet> dataSets) {
        super((List<IBarDataSet>) dataSets);
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }
}
