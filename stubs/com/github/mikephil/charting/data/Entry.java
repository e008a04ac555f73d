// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): one (x, y) point of a data set.
package com.github.mikephil.charting.data;

public class Entry extends BaseEntry {
    private final float x;

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
