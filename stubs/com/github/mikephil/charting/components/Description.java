// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): the text drawn in the chart's bottom right corner.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class Description extends ComponentBase {
    private String text = "Description Label";
    private MPPointF mPosition;

    public Description() {
        mTextSize = Utils.convertDpToPixel(8f);
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public MPPointF getPosition() { return mPosition; }
    public void setPosition(float x, float y) { mPosition = new MPPointF(x, y); }
}
