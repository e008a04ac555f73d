// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): fills to 0 when the set crosses it, else to the chart's bottom (or top for negative sets).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class DefaultFillFormatter implements IFillFormatter {
    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        if (dataSet.getYMax() > 0 && dataSet.getYMin() < 0) return 0f;
        LineData data = dataProvider.getLineData();
        float chartMax = dataProvider.getYChartMax();
        float chartMin = dataProvider.getYChartMin();
        float max = data != null && data.getYMax() > chartMax ? 0f : chartMax;
        float min = data != null && data.getYMin() < chartMin ? 0f : chartMin;
        return dataSet.getYMin() >= 0 ? min : max;
    }
}
