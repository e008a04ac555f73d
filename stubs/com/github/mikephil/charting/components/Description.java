// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): the text drawn in the chart's bottom right corner.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

public class Description extends ComponentBase {
    /**
     * Fixed here; MPAndroidChart has setText.
     */
    private final String text = "Description Label";

    public Description() {
        mTextSize = Utils.convertDpToPixel(8f);
    }

    public String getText() { return text; }
}
