// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): maps values to pixels in the content rectangle and back.
package com.github.mikephil.charting.utils;

public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    /** x value at the left edge of the content, width of the visible x range, bottom y value and y range. */
    protected float mLowX, mRangeX = 1f, mMinY, mRangeY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrix(float lowX, float rangeX, float minY, float rangeY) {
        mLowX = lowX;
        // Zero range counts as 1; the library scales by 0 instead.
        mRangeX = rangeX == 0f ? 1f : rangeX;
        mMinY = minY;
        mRangeY = rangeY == 0f ? 1f : rangeY;
    }

    public float pixelX(float x) {
        return mViewPortHandler.contentLeft() + (x - mLowX) / mRangeX * mViewPortHandler.contentWidth();
    }

    public float pixelY(float y) {
        return mViewPortHandler.contentBottom() - (y - mMinY) / mRangeY * mViewPortHandler.contentHeight();
    }

    public float valueX(float px) {
        return mLowX + (px - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth() * mRangeX;
    }

}
