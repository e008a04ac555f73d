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

    public float valueY(float py) {
        return mMinY + (mViewPortHandler.contentBottom() - py) / mViewPortHandler.contentHeight() * mRangeY;
    }

    /** Converts pairs of (x, y) values in place to pixels. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = pixelX(pts[i]);
            pts[i + 1] = pixelY(pts[i + 1]);
        }
    }

    public MPPointF getPixelForValues(float x, float y) {
        return new MPPointF(pixelX(x), pixelY(y));
    }

    public MPPointF getValuesByTouchPoint(float px, float py) {
        return new MPPointF(valueX(px), valueY(py));
    }
}
