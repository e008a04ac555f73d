// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): the entries, label, colours and highlight settings shared by line and bar data sets (BaseDataSet/DataSet/BarLineScatterCandleBubbleDataSet in one).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a set's entries, label, colours and highlight settings, and caches its x and y range,
 * which calcMinMax rebuilds after the entries change.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mEntries;
    private final String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    protected int mHighLightColor = Color.rgb(255, 187, 115);
    private final int mValueTextColor = Color.BLACK;
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;
    private final boolean mVisible = true;
    /**
     * Always LEFT in this stub, which has no setAxisDependency, unlike the library.
     */
    private final YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected float mYMax, mYMin, mXMax, mXMin;

    public DataSet(List<T> entries, String label) {
        mEntries = entries == null ? new ArrayList<T>() : entries;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mEntries) {
            if (e == null) continue;
            mYMax = Math.max(mYMax, e.getY());
            mYMin = Math.min(mYMin, e.getY());
            mXMax = Math.max(mXMax, e.getX());
            mXMin = Math.min(mXMin, e.getX());
        }
    }

    @Override public float getYMin() { return mYMin; }
    @Override public float getYMax() { return mYMax; }
    @Override public float getXMin() { return mXMin; }
    @Override public float getXMax() { return mXMax; }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public T getEntryForXValue(float xValue) {
        T best = null;
        for (T e : mEntries) {
            if (e != null && (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue))) {
                best = e;
            }
        }
        return best;
    }

    @Override
    public List<T> getEntriesForXValue(float xValue) {
        List<T> result = new ArrayList<>();
        for (T e : mEntries) {
            if (e != null && e.getX() == xValue) result.add(e);
        }
        return result;
    }

    @Override public String getLabel() { return mLabel; }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    /**
     * An empty argument restores the default colour here, where the library keeps an empty list.
     */
    public void setColors(int... colors) {
        mColors.clear();
        for (int c : colors) mColors.add(c);
        if (mColors.isEmpty()) mColors.add(Color.rgb(140, 234, 255));
    }

    @Override public int getHighLightColor() { return mHighLightColor; }
    public void setHighLightColor(int color) { mHighLightColor = color; }

    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    @Override public boolean isVisible() { return mVisible; }

    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    /** Entries draw no icons here, so the setting is not kept. */
    public void setDrawIcons(boolean enabled) { }

    @Override public int getValueTextColor() { return mValueTextColor; }

    @Override public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }

    /** The legend draws every form alike, so a set's own form line width is not kept. */
    public void setFormLineWidth(float width) { }
}
