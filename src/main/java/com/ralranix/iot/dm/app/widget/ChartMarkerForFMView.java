/*
 * Chart marker that shows a highlighted entry's x label and its value followed by a unit. Labels
 * are supplied through setMArray and the unit through setUnit, and either can change at any time.
 * Until labels are set, refreshContent leaves the marker's texts untouched. Placement puts the
 * marker on the side of the touch point facing the chart's horizontal midpoint, with a 20-pixel
 * gap, and aligns its top with the plotting area.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.ralranix.iot.dm.app.R;
import app.util.NumberFormatUtil;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class ChartMarkerForFMView extends MarkerView {
    public HashMap _$_findViewCache;

    public final List<String> getMArray() {
        return this.mArray;
    }

    public final void setMArray(List<String> mArray) {
        this.mArray = mArray;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * One label per x index; x is truncated, so x = 2.9 reads get(2), and an index outside the
     * list throws.
     */
    public List<String> mArray;
    /**
     * Appended directly after the formatted value; it starts empty, so by default only the number
     * shows.
     */
    public String unit;
    public final MPPointF point;

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        Intrinsics.checkParameterIsNotNull(highlight, "highlight");
        // Without labels, both texts keep their earlier content, but the base refresh below still
        // runs.
        if (this.mArray != null) {
            List<String> labels = this.mArray;
            if (labels == null) {
                Intrinsics.throwNpe();
            }

            TextView timeView = (TextView) this.findCachedView(R.id.tv_time);
            Intrinsics.checkExpressionValueIsNotNull(timeView, "tv_time");
            timeView.setText(String.valueOf(labels.get((int) e.getX())));
            TextView valueView = (TextView) this.findCachedView(R.id.tv_value);
            Intrinsics.checkExpressionValueIsNotNull(valueView, "tv_value");
            valueView.setText(NumberFormatUtil.INSTANCE.formatSmart(e.getY()) + this.unit);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // getOffset here always returns (0, 0), so x starts at 0 and keeps that value only when
        // posX equals the midpoint.
        this.point.x = this.getOffset().getX();
        ViewGroup chartView = this.getChartView();
        Intrinsics.checkExpressionValueIsNotNull(chartView, "chartView");
        // Example with a marker width of 120 and a midpoint of 500: posX 700 gives x = -140,
        // putting the marker's right edge 20 px left of the touch point; posX 300 gives x = 20,
        // putting its left edge 20 px to the right.
        if (posX > (float) (chartView.getRight() / 2)) {
            this.point.x = (float) (-(this.getWidth() + 20));
        } else {
            chartView = this.getChartView();
            Intrinsics.checkExpressionValueIsNotNull(chartView, "chartView");
            if (posX < (float) (chartView.getRight() / 2)) {
                this.point.x = 20.0F;
            }
        }

        MPPointF offset = this.point;
        Chart chart = this.getChartView();
        Intrinsics.checkExpressionValueIsNotNull(chart, "chartView");
        // The top edge goes to the viewport's top offset whatever y was touched, because posY is
        // cancelled out.
        offset.y = -posY + chart.getViewPortHandler().offsetTop();
        return this.point;
    }

    public View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(0.0F, 0.0F);
    }

    public ChartMarkerForFMView(Context context) {
        super(context, R.layout.layout_chart_marker);
        this.unit = "";
        this.point = new MPPointF();
    }
}
