/*
 * Holds an integer min and max. Each setter stores its value and then calls the subclass hook
 * onRangeChanged; writing the public fields directly skips the hook.
 */
package app.chart.presenter;

public abstract class SelectionRange {

    public int min;

    public int max;

    public abstract void onRangeChanged();

    public final int getMin() {
        return min;
    }

    public final int getMax() {
        return max;
    }

    public final void setMin(int min) {
        this.min = min;

        onRangeChanged();
    }

    public final void setMax(int max) {
        this.max = max;

        onRangeChanged();
    }
}
