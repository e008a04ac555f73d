// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): the y value of an entry.
package com.github.mikephil.charting.data;

public abstract class BaseEntry {
    private final float y;

    public BaseEntry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
