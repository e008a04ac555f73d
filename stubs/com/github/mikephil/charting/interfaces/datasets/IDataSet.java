// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): what a chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The entry whose x is nearest to xValue, or null when the set is empty. */
    T getEntryForXValue(float xValue);

    List<T> getEntriesForXValue(float xValue);

    String getLabel();

    int getColor();

    int getColor(int index);

    int getHighLightColor();

    boolean isHighlightEnabled();

    boolean isVisible();

    boolean isDrawValuesEnabled();

    int getValueTextColor();

    YAxis.AxisDependency getAxisDependency();
}
