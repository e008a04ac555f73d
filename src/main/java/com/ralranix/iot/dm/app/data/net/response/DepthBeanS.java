/*
 * Adds one untyped count value to the six inherited statistics fields, with plain accessors.
 */
package com.ralranix.iot.dm.app.data.net.response;

public final class DepthBeanS extends StatisticsBaseBean {
    private Object count;

    public final Object getCount() {
        return this.count;
    }

    public final void setCount(Object count) {
        this.count = count;
    }
}
