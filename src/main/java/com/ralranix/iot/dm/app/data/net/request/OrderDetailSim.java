/*
 * Adds a device id string to the inherited product id; the field starts non-null and the setter
 * throws on null, so the getter never returns null.
 */
package com.ralranix.iot.dm.app.data.net.request;

import kotlin.jvm.internal.Intrinsics;

public final class OrderDetailSim extends OrderDetailBase {
    private String device_id = "";

    public final String getDevice_id() {
        return this.device_id;
    }

    public final void setDevice_id(String device_id) {
        Intrinsics.checkParameterIsNotNull(device_id, "<set-?>");
        this.device_id = device_id;
    }
}
