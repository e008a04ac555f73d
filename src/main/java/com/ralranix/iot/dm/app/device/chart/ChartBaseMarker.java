/*
 * Base for chart markers that place their popup beside the touched point. It holds the data that
 * subclasses render: series titles, grouped entries and a unit suffix. The titles and groupData
 * getters throw an uninitialized-property exception unless the setters ran first.
 */
package com.ralranix.iot.dm.app.device.chart;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public abstract class ChartBaseMarker extends MarkerView {

    //@formatter:off
    public List<String> titles;
    public List<Entry[]> groupData;
    /**
     * getOffsetForDrawingAtPoint reuses and returns this one instance on every call, so a caller
     * must not keep the returned point between draws.
     */
    public final MPPointF offset = new MPPointF();

    public String unit = "";
    //@formatter:on


    public ChartBaseMarker(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }


    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // Starts from getOffset(), which is zero, so a point exactly at the midline keeps x at 0.
        // With a chart right edge of 1000 the midline is 500. A posX of 700 gives -(width + 20),
        // and a posX of 300 gives 20.
        offset.x = getOffset().getX();

        if (posX > getChartView().getRight() / 2) {//右半边：标记显示在点的左侧
            offset.x = -(getWidth() + 20);
        } else if (posX < getChartView().getRight() / 2) {//左半边：标记显示在点的右侧
            offset.x = 20;
        }
        // Cancels the touched height so the marker's top sits at the top of the content area. For
        // example, posY 400 with offsetTop 30 gives -370, so the marker is drawn at 30.
        offset.y = -posY + getChartView().getViewPortHandler().offsetTop();

        return offset;
    }

    public final List<String> getTitles() {
        List<String> list = titles;
        if (list != null) {
            return list;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("titles");
            throw null;
        }
    }

    public final void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public final List<Entry[]> getGroupData() {
        List<Entry[]> list = groupData;
        if (list != null) {
            return list;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("groupData");
            throw null;
        }
    }

    public final void setGroupData(List<Entry[]> list) {
        this.groupData = list;
    }

    public final String getUnit() {
        return unit;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }
}
