// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): draws each line data set as a straight-segment line with optional fill and circles; highlight lines cross the chosen value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;

public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas c) {
        // All entries of each visible set are drawn in this stub, unlike MPAndroidChart, whose
        // renderer draws only the entries inside the visible x range.
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() < 1) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            Path line = new Path();
            float firstX = 0, lastX = 0;
            int points = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e == null) continue;
                float x = t.pixelX(e.getX()), y = t.pixelY(e.getY());
                if (points == 0) {
                    line.moveTo(x, y);
                    firstX = x;
                } else {
                    // Points are always joined by straight segments here, whatever mode the set
                    // has, and without a dash effect; MPAndroidChart also draws cubic-bezier,
                    // horizontal-bezier and stepped lines and dashed strokes.
                    line.lineTo(x, y);
                }
                lastX = x;
                points++;
            }
            if (points < 2) continue;
            if (set.isDrawFilledEnabled()) {
                float fillY = t.pixelY(set.getFillFormatter().getFillLinePosition(set, this));
                Path fill = new Path(line);
                fill.lineTo(lastX, fillY);
                fill.lineTo(firstX, fillY);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int save = c.save();
                    c.clipPath(fill);
                    drawable.setBounds((int) firstX, (int) mViewPortHandler.contentTop(), (int) lastX, (int) mViewPortHandler.contentBottom());
                    drawable.draw(c);
                    c.restoreToCount(save);
                } else {
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(set.getFillColor());
                    mRenderPaint.setAlpha(set.getFillAlpha());
                    c.drawPath(fill, mRenderPaint);
                    mRenderPaint.setAlpha(255);
                }
            }
            if (set.getLineWidth() > 0f) {
                mRenderPaint.setStyle(Paint.Style.STROKE);
                mRenderPaint.setColor(set.getColor());
                mRenderPaint.setStrokeWidth(set.getLineWidth());
                c.drawPath(line, mRenderPaint);
            }
        }
    }

    /** The circles on the values, drawn outside the content clip like MPAndroidChart's drawExtras. */
    @Override
    protected void drawExtras(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled()) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            float radius = set.getCircleRadius(), hole = set.getCircleHoleRadius();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e == null) continue;
                float x = t.pixelX(e.getX()), y = t.pixelY(e.getY());
                if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsY(y)) continue;
                mRenderPaint.setColor(set.getCircleColor(i));
                c.drawCircle(x, y, radius, mRenderPaint);
                if (set.isDrawCircleHoleEnabled() && hole < radius && hole > 0f) {
                    mRenderPaint.setColor(set.getCircleHoleColor());
                    c.drawCircle(x, y, hole, mRenderPaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight h : indices) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = mData.getEntryForHighlight(h);
            if (e == null) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            float x = t.pixelX(e.getX()), y = t.pixelY(e.getY());
            h.setDraw(x, y);
            // Highlight lines are drawn solid in this stub; MPAndroidChart applies the set's
            // highlight dash effect to them.
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getHighLightColor());
            mRenderPaint.setStrokeWidth(set.getHighlightLineWidth());
            if (set.isVerticalHighlightIndicatorEnabled()) {
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mRenderPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mRenderPaint);
            }
        }
    }
}
