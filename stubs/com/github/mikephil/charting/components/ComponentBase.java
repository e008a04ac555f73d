// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): enabled flag, offsets, text size, colour and typeface (the default) of a chart component.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = Utils.convertDpToPixel(5f);
    protected float mYOffset = Utils.convertDpToPixel(5f);
    protected float mTextSize = Utils.convertDpToPixel(10f);
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public float getXOffset() { return mXOffset; }

    public float getYOffset() { return mYOffset; }

    /**
     * Always null here; MPAndroidChart returns the typeface set through setTypeface.
     */
    public Typeface getTypeface() { return null; }

    /** Text size in pixels. */
    public float getTextSize() { return mTextSize; }

    public int getTextColor() { return mTextColor; }
    public void setTextColor(int color) { mTextColor = color; }
}
