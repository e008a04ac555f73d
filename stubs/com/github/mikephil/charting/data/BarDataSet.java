// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): a bar data set with shadow colour and highlight alpha.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int mBarShadowColor = Color.rgb(215, 215, 215);
    /**
     * Fixed here; MPAndroidChart has setHighLightAlpha.
     */
    private final int mHighLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
        mHighLightColor = Color.BLACK;
    }

    public int getBarShadowColor() { return mBarShadowColor; }
    public void setBarShadowColor(int color) { mBarShadowColor = color; }

    @Override public int getHighLightAlpha() { return mHighLightAlpha; }
}
