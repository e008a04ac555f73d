// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): the data sets of a chart and their joint value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the data sets and recomputes joint x and y ranges from the non-empty sets on every call.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public void clearValues() {
        mDataSets.clear();
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) count += set.getEntryCount();
        return count;
    }

    private boolean has(T set, YAxis.AxisDependency dep) {
        return set.getEntryCount() > 0 && (dep == null || set.getAxisDependency() == dep);
    }

    public float getYMin(YAxis.AxisDependency dep) {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) if (has(set, dep)) min = Math.min(min, set.getYMin());
        return min;
    }

    public float getYMax(YAxis.AxisDependency dep) {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) if (has(set, dep)) max = Math.max(max, set.getYMax());
        return max;
    }

    public float getYMin() { return getYMin(null); }
    public float getYMax() { return getYMax(null); }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) if (has(set, null)) min = Math.min(min, set.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) if (has(set, null)) max = Math.max(max, set.getXMax());
        return max;
    }

    /** The entry at the highlight's x (and y, unless it is NaN) in its data set, or null. */
    public Entry getEntryForHighlight(Highlight h) {
        // An exact x match is needed here, while the library takes the entry nearest the
        // highlight's x.
        T set = getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (Entry e : set.getEntriesForXValue(h.getX())) {
            if (Float.isNaN(h.getY()) || e.getY() == h.getY()) return e;
        }
        return null;
    }

    public void notifyDataChanged() {
        for (T set : mDataSets) if (set instanceof DataSet) ((DataSet<?>) set).calcMinMax();
    }
}
