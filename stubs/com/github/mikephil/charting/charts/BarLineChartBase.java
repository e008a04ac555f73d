// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): a chart with x and y axes: layout, visible x range, scrolling, tap/drag highlight, grid, labels, limit lines and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    protected boolean mDrawGridBackground = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected float mDragOffsetX = 0f;
    protected float mMinOffset = 15f;
    protected float mVisibleXRangeMaximum = Float.MAX_VALUE;
    protected float mVisibleXRangeMinimum = 0f;
    /** The x value at the left edge of the content. */
    protected float mLowX = -Float.MAX_VALUE;
    protected final Paint mGridBackgroundPaint = new Paint();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mDownX, mDownY, mLastX;
    private int mTouchMode;
    private static final int NONE = 0, DRAG = 1, HIGHLIGHT_DRAG = 2;

    public BarLineChartBase(Context context) {
        this(context, null, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    // ---- axes and settings ----

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    /** No zoom here, so the pinch setting is not kept. */
    public void setPinchZoom(boolean enabled) { }
    /**
     * This flag and the two scale flags below are only stored and returned, and no touch here
     * zooms or scales. MPAndroidChart zooms in on a double tap and scales on a pinch when these
     * flags allow it.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }
    public boolean isDoubleTapToZoomEnabled() { return mDoubleTapToZoomEnabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public boolean isDragEnabled() { return mDragEnabled; }
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }
    public boolean isScaleXEnabled() { return mScaleXEnabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public boolean isScaleYEnabled() { return mScaleYEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }
    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }
    /** Offset in dp. */
    public void setDragOffsetX(float offset) { mDragOffsetX = Utils.convertDpToPixel(offset); }

    public void setVisibleXRangeMaximum(float maxXRange) { mVisibleXRangeMaximum = maxXRange; invalidate(); }
    public void setVisibleXRangeMinimum(float minXRange) { mVisibleXRangeMinimum = minXRange; invalidate(); }

    public float getVisibleXRange() {
        float range = mXAxis.mAxisRange;
        float r = Math.min(range, mVisibleXRangeMaximum);
        r = Math.max(r, Math.min(mVisibleXRangeMinimum, range));
        return r <= 0f ? 1f : r;
    }

    /** Scrolls so that x is at the left edge of the content. */
    public void moveViewToX(float xValue) {
        mLowX = xValue;
        clampLowX();
        invalidate();
    }

    public float getYChartMin() { return Math.min(mAxisLeft.mAxisMinimum, mAxisRight.mAxisMinimum); }
    public float getYChartMax() { return Math.max(mAxisLeft.mAxisMaximum, mAxisRight.mAxisMaximum); }

    // ---- ranges and layout ----

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        calcYMinMax();
    }

    protected void calcYMinMax() {
        float lMin = mData.getYMin(YAxis.AxisDependency.LEFT), lMax = mData.getYMax(YAxis.AxisDependency.LEFT);
        float rMin = mData.getYMin(YAxis.AxisDependency.RIGHT), rMax = mData.getYMax(YAxis.AxisDependency.RIGHT);
        if (lMin > lMax) { lMin = rMin; lMax = rMax; }
        if (rMin > rMax) { rMin = lMin; rMax = lMax; }
        if (lMin > lMax) { lMin = 0f; lMax = 0f; rMin = 0f; rMax = 0f; }
        mAxisLeft.calculate(lMin, lMax);
        mAxisRight.calculate(rMin, rMax);
    }

    private void clampLowX() {
        // Scrolling stops at the ends of the x axis because no drag offset is applied.
        // MPAndroidChart lets the content be dragged past its bounds by the offset given to
        // setDragOffsetX.
        float min = mXAxis.mAxisMinimum, max = mXAxis.mAxisMaximum - getVisibleXRange();
        if (mLowX > max) mLowX = max;
        if (mLowX < min) mLowX = min;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        calcMinMax();
        calculateOffsets();
    }

    protected void prepareValuePxMatrix() {
        clampLowX();
        float range = getVisibleXRange();
        mLeftAxisTransformer.prepareMatrix(mLowX, range, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisRange);
        mRightAxisTransformer.prepareMatrix(mLowX, range, mAxisRight.mAxisMinimum, mAxisRight.mAxisRange);
        mXAxisRenderer.computeAxis(mLowX, mLowX + range);
        mAxisLeft.computeAxisValues(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRight.computeAxisValues(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
    }

    private float yAxisWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        mPaint.setTextSize(axis.getTextSize());
        return Utils.calcTextWidth(mPaint, axis.getLongestLabel()) + axis.getXOffset() * 2f;
    }

    private float legendHeight() {
        if (!mLegend.isEnabled() || mData == null || !hasLegendLabels()) return 0f;
        mPaint.setTextSize(mLegend.getTextSize());
        return Utils.calcTextHeight(mPaint, "Q") + mLegend.getYOffset() * 2f;
    }

    private boolean hasLegendLabels() {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) return true;
        }
        return false;
    }

    public void calculateOffsets() {
        if (mData == null) return;
        prepareValuePxMatrix();
        float left = yAxisWidth(mAxisLeft) + mExtraLeftOffset;
        float right = yAxisWidth(mAxisRight) + mExtraRightOffset;
        float top = 0f;
        float bottom = legendHeight() + mExtraBottomOffset;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float h = mXAxis.mLabelHeight + mXAxis.getYOffset();
            XAxis.XAxisPosition p = mXAxis.getPosition();
            if (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTH_SIDED) bottom += h;
            if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.BOTH_SIDED) top += h;
        }
        float min = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top), Math.max(min, right), Math.max(min, bottom));
        prepareValuePxMatrix();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        calculateOffsets();
        if (mDrawGridBackground) canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        mXAxisRenderer.renderAxisLine(canvas);
        drawYAxisLine(canvas, mAxisLeft, true);
        drawYAxisLine(canvas, mAxisRight, false);
        mXAxisRenderer.renderGridLines(canvas);
        drawYGridLines(canvas, mAxisLeft);
        drawYGridLines(canvas, mAxisRight);
        if (mXAxis.isDrawLimitLinesBehindDataEnabled()) mXAxisRenderer.renderLimitLines(canvas);
        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        if (valuesToHighlight()) drawHighlighted(canvas, mIndicesToHighlight);
        canvas.restoreToCount(save);
        if (!mXAxis.isDrawLimitLinesBehindDataEnabled()) mXAxisRenderer.renderLimitLines(canvas);
        drawYLimitLines(canvas, mAxisLeft);
        drawYLimitLines(canvas, mAxisRight);
        drawExtras(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        drawYLabels(canvas, mAxisLeft, true);
        drawYLabels(canvas, mAxisRight, false);
        drawValues(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    protected abstract void drawData(Canvas c);

    protected abstract void drawHighlighted(Canvas c, Highlight[] indices);

    protected void drawExtras(Canvas c) {
    }

    /** Draws each entry's y above it when fewer than 100 entries are visible. */
    protected void drawValues(Canvas c) {
        if (mData.getEntryCount() >= 100) return;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Utils.convertDpToPixel(9f));
        float gap = Utils.convertDpToPixel(5f);
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled()) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            mPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e == null) continue;
                float x = t.pixelX(e.getX()), y = t.pixelY(e.getY());
                if (!mViewPortHandler.isInBoundsX(x)) continue;
                // Every value is formatted by a new DefaultAxisValueFormatter(1) at a fixed 9 dp
                // text size. A value formatter or value text size set on the data set is ignored
                // here, while MPAndroidChart draws values with those.
                c.drawText(new com.github.mikephil.charting.formatter.DefaultAxisValueFormatter(1).getFormattedValue(e.getY()), x, y - gap, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawYAxisLine(Canvas c, YAxis axis, boolean left) {
        if (!axis.isEnabled() || !axis.isDrawAxisLineEnabled()) return;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(axis.getAxisLineColor());
        mPaint.setStrokeWidth(axis.getAxisLineWidth());
        float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
    }

    private void drawYGridLines(Canvas c, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) return;
        Transformer t = getTransformer(axis.getAxisDependency());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(axis.getGridColor());
        mPaint.setStrokeWidth(axis.getGridLineWidth());
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        for (float v : axis.mEntries) {
            float y = t.pixelY(v);
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
        }
        mPaint.setPathEffect(null);
    }

    private void drawYLimitLines(Canvas c, YAxis axis) {
        Transformer t = getTransformer(axis.getAxisDependency());
        for (LimitLine l : axis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            float y = t.pixelY(l.getLimit());
            if (!mViewPortHandler.isInBoundsY(y)) continue;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth());
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            if (l.getLabel() != null && !l.getLabel().isEmpty()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(l.getTextColor());
                mPaint.setTextSize(l.getTextSize());
                mPaint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(l.getLabel(), mViewPortHandler.contentRight() - l.getXOffset(), y - l.getLineWidth() - l.getYOffset(), mPaint);
                mPaint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawYLabels(Canvas c, YAxis axis, boolean left) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        Transformer t = getTransformer(axis.getAxisDependency());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(axis.getTextSize());
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mViewPortHandler.contentLeft() - axis.getXOffset() : mViewPortHandler.contentRight() + axis.getXOffset();
        float half = Utils.calcTextHeight(mPaint, "A") / 2.5f;
        for (int i = 0; i < axis.mEntries.length; i++) {
            c.drawText(axis.getFormattedLabel(i), x, t.pixelY(axis.mEntries[i]) + half + axis.getYOffset(), mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLegend(Canvas c) {
        if (!mLegend.isEnabled() || mLegend.getForm() == Legend.LegendForm.NONE) return;
        mPaint.setTextSize(mLegend.getTextSize());
        mPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        float textHeight = Utils.calcTextHeight(mPaint, "Q");
        // The legend is always one row starting at the bottom left of the content, with no
        // wrapping. MPAndroidChart's legend can also wrap and be placed by its alignment and
        // orientation settings.
        float x = mViewPortHandler.contentLeft() + mLegend.getXOffset();
        float yCenter = getHeight() - mLegend.getYOffset() - textHeight / 2f;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            String label = set.getLabel();
            if (label == null || label.isEmpty()) continue;
            mPaint.setColor(set.getColor());
            switch (mLegend.getForm()) {
                case LINE:
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(Utils.convertDpToPixel(mLegend.getFormLineWidth()));
                    c.drawLine(x, yCenter, x + formSize, yCenter, mPaint);
                    break;
                case CIRCLE:
                    mPaint.setStyle(Paint.Style.FILL);
                    c.drawCircle(x + formSize / 2f, yCenter, formSize / 2f, mPaint);
                    break;
                case EMPTY:
                    break;
                default:
                    mPaint.setStyle(Paint.Style.FILL);
                    c.drawRect(x, yCenter - formSize / 2f, x + formSize, yCenter + formSize / 2f, mPaint);
            }
            x += formSize + Utils.convertDpToPixel(5f);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mLegend.getTextColor());
            c.drawText(label, x, yCenter + textHeight / 3f, mPaint);
            x += mPaint.measureText(label) + Utils.convertDpToPixel(12f);
        }
    }

    // ---- touch ----

    /** The entry nearest in x to the touch point (nearest in y among data sets tied in x). */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        float xVal = mLeftAxisTransformer.valueX(x);
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isVisible() || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(xVal);
            if (e == null) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            float px = t.pixelX(e.getX()), py = t.pixelY(e.getY());
            float dx = Math.abs(px - x), dy = Math.abs(py - y);
            if (dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
                bestDx = dx;
                bestDy = dy;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best != null && bestDx <= mMaxHighlightDistance ? best : null;
    }

    private boolean canScroll() {
        return getVisibleXRange() < mXAxis.mAxisRange;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mTouchMode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == NONE && mDragEnabled) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop) {
                        if (canScroll()) mTouchMode = DRAG;
                        else if (mHighlightPerDragEnabled) mTouchMode = HIGHLIGHT_DRAG;
                        if (mTouchMode != NONE && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mTouchMode == DRAG) {
                    float dx = x - mLastX;
                    mLowX -= dx / Math.max(1f, mViewPortHandler.contentWidth()) * getVisibleXRange();
                    clampLowX();
                    invalidate();
                } else if (mTouchMode == HIGHLIGHT_DRAG) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    if (h != null && !h.equalTo(mLastHighlighted)) highlightValue(h, true);
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == NONE) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    if (h == null || h.equalTo(mLastHighlighted)) highlightValue(null, true);
                    else highlightValue(h, true);
                    performClick();
                }
                mTouchMode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
