/*
 * Chart marker for battery readings. When the chart highlights an entry, refreshContent writes
 * that entry's label and its value as a percentage into the marker. getOffsetForDrawingAtPoint
 * then places the marker toward the chart's horizontal middle and aligns it with the top of the
 * plotting area. Labels come from the array given to the constructor and are indexed by each
 * entry's x value.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.util.Log;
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

public final class ChartMarkerForBatteryView extends MarkerView {
    public HashMap _$_findViewCache;

    public final String[] getArray() {
        return this.labels;
    }

    /**
     * One label per x position. The entry's x is truncated to an index, so it must lie between 0
     * and labels.length - 1.
     */
    public final String[] labels;
    public final MPPointF point;

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        Intrinsics.checkParameterIsNotNull(highlight, "highlight");
        TextView textView = (TextView) this.findCachedView(R.id.tv_time);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_time");
        // For example, x = 3.7 selects labels[3].
        textView.setText(this.labels[(int) e.getX()]);
        textView = (TextView) this.findCachedView(R.id.tv_value);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_value");
        textView.setText(NumberFormatUtil.INSTANCE.formatSmart(e.getY()) + "%");
        // The base refresh runs after both texts are set, so it works on the updated content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // This default x survives only when posX sits exactly on the midpoint.
        this.point.x = this.getOffset().getX();
        Log.d("TAG", "posX=" + posX + " ,posY= " + posY);
        ViewGroup chartView = this.getChartView();
        Intrinsics.checkExpressionValueIsNotNull(chartView, "chartView");
        // Example: a chart right edge of 1000 gives a midpoint of 500 (integer division, so 1001
        // also gives 500). posX 700 sets x to minus the marker width so the marker ends at the
        // touch point; posX 300 sets 0 so it starts there.
        if (posX > (float) (chartView.getRight() / 2)) {
            this.point.x = (float) (-this.getWidth());
        } else {
            chartView = this.getChartView();
            Intrinsics.checkExpressionValueIsNotNull(chartView, "chartView");
            if (posX < (float) (chartView.getRight() / 2)) {
                this.point.x = 0.0F;
            }
        }

        // The same MPPointF instance is changed and returned on every call.
        MPPointF offset = this.point;
        Chart chart = this.getChartView();
        Intrinsics.checkExpressionValueIsNotNull(chart, "chartView");
        // The marker is drawn at posY plus this y, so its top edge lands at the viewport's top
        // offset; for example, posY 400 and offsetTop 30 give y = -370.
        offset.y = -posY + chart.getViewPortHandler().offsetTop();
        return this.point;
    }

    /**
     * Resolves ids within this marker's own layout; the cache is never cleared.
     */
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

    public ChartMarkerForBatteryView(Context context, String[] array) {
        super(context, R.layout.layout_chart_marker);
        this.labels = array;
        this.point = new MPPointF();
    }
}
