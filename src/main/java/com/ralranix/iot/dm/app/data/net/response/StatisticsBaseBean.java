/*
 * Abstract holder for six statistics values, average, max, max_at, min, min_at and sum, that the
 * beans in this package extend. Each field is typed Object, starts null, and is stored and
 * returned with no conversion or check, so a caller must test the runtime type before doing
 * arithmetic. All accessors are final, so subclasses can only add fields, never change how these
 * six are read or written.
 */
package com.ralranix.iot.dm.app.data.net.response;

public abstract class StatisticsBaseBean {
    private Object average;
    private Object max;
    private Object max_at;
    private Object min;
    private Object min_at;
    private Object sum;

    public final Object getAverage() {
        return this.average;
    }

    public final Object getMax() {
        return this.max;
    }

    public final Object getMax_at() {
        return this.max_at;
    }

    public final Object getMin() {
        return this.min;
    }

    public final Object getMin_at() {
        return this.min_at;
    }

    public final Object getSum() {
        return this.sum;
    }

    public final void setAverage(Object average) {
        this.average = average;
    }

    public final void setMax(Object max) {
        this.max = max;
    }

    public final void setMax_at(Object max_at) {
        this.max_at = max_at;
    }

    public final void setMin(Object min) {
        this.min = min;
    }

    public final void setMin_at(Object min_at) {
        this.min_at = min_at;
    }

    public final void setSum(Object sum) {
        this.sum = sum;
    }
}
