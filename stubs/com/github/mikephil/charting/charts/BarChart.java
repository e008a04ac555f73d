// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): draws each bar entry as a bar from 0 to its value, BarData.getBarWidth() x units wide; the highlighted bar is overlaid in the highlight colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;

public class BarChart extends BarLineChartBase<BarData> {
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each entry gives one rectangle from 0 to its y. A stacked entry is drawn as a single bar,
     * and no bar shadows or borders are drawn. MPAndroidChart's BarChart draws each stack part
     * apart and can draw shadows and borders.
     */
    private RectF barRect(Transformer t, Entry e) {
        float half = mData.getBarWidth() / 2f;
        return new RectF(t.pixelX(e.getX() - half), t.pixelY(Math.max(e.getY(), 0f)),
                t.pixelX(e.getX() + half), t.pixelY(Math.min(e.getY(), 0f)));
    }

    @Override
    protected void drawData(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            if (!set.isVisible()) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e == null) continue;
                RectF r = barRect(t, e);
                if (r.right < mViewPortHandler.contentLeft() || r.left > mViewPortHandler.contentRight()) continue;
                mRenderPaint.setColor(set.getColor(i));
                c.drawRect(r, mRenderPaint);
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas c, Highlight[] indices) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (Highlight h : indices) {
            IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = mData.getEntryForHighlight(h);
            if (e == null) continue;
            RectF r = barRect(getTransformer(set.getAxisDependency()), e);
            h.setDraw(r.centerX(), r.top);
            mRenderPaint.setColor(set.getHighLightColor());
            mRenderPaint.setAlpha(set.getHighLightAlpha());
            c.drawRect(r, mRenderPaint);
            mRenderPaint.setAlpha(255);
        }
    }
}
