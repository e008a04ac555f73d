/*
 * Adds untyped max_direction and min_direction values to the inherited statistics fields; like the
 * base fields, they start null and are stored and returned without conversion.
 */
package com.ralranix.iot.dm.app.data.net.response;

public final class WindSpeedBean extends StatisticsBaseBean {
    private Object max_direction;
    private Object min_direction;

    public final Object getMax_direction() {
        return this.max_direction;
    }

    public final Object getMin_direction() {
        return this.min_direction;
    }

    public final void setMax_direction(Object max_direction) {
        this.max_direction = max_direction;
    }

    public final void setMin_direction(Object min_direction) {
        this.min_direction = min_direction;
    }
}
