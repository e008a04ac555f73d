/*
 * Adds one untyped sunshine value to the inherited statistics fields, with plain get and set
 * accessors.
 */
package com.ralranix.iot.dm.app.data.net.response;

public final class IlluminationBean extends StatisticsBaseBean {

    private Object sunshine;

    public final Object getSunshine() {
        return this.sunshine;
    }

    public final void setSunshine(Object sunshine) {
        this.sunshine = sunshine;
    }
}
