/*
 * Mutable view-item record with camelCase fields covering much of what ViewsBean holds, but
 * without a device index or sensor key. deviceId, sensorName and key start as "" and reject null,
 * while deviceName, value and variable start null and accept null.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ViewsItemData {
    private String deviceId = "";
    /**
     * No initializer and no null check in setDeviceName, so getDeviceName returns null until a
     * name is set.
     */
    private String deviceName;
    private int deviceStatus;
    /**
     * Starts at -1, while every other int field here defaults to 0; a reading of -1 means
     * setSensorType was never called or was given -1.
     */
    private int sensorType = -1;
    private String sensorName = "";
    private String key = "";
    private int status;
    private long time;
    /**
     * Untyped and null until set, so check the runtime class before casting.
     */
    private Object value;
    /**
     * Held by reference and may be null; getVariable returns this same map through an unchecked
     * cast to Map<String, Object>, so the key and value types are not checked at runtime.
     */
    private Map<String, ? extends Object> variable;
    private int authorizedRules;
    private int propertyRules;

    public final int getAuthorizedRules() {
        return this.authorizedRules;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final int getDeviceStatus() {
        return this.deviceStatus;
    }

    public final String getKey() {
        return this.key;
    }

    public final int getPropertyRules() {
        return this.propertyRules;
    }

    public final String getSensorName() {
        return this.sensorName;
    }

    public final int getSensorType() {
        return this.sensorType;
    }

    public final int getStatus() {
        return this.status;
    }

    public final long getTime() {
        return this.time;
    }

    public final Object getValue() {
        return this.value;
    }

    public final Map<String, Object> getVariable() {
        return (Map<String, Object>) this.variable;
    }

    public final void setAuthorizedRules(int authorizedRules) {
        this.authorizedRules = authorizedRules;
    }

    public final void setDeviceId(String deviceId) {
        Intrinsics.checkParameterIsNotNull(deviceId, "<set-?>");
        this.deviceId = deviceId;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public final void setKey(String key) {
        Intrinsics.checkParameterIsNotNull(key, "<set-?>");
        this.key = key;
    }

    public final void setPropertyRules(int propertyRules) {
        this.propertyRules = propertyRules;
    }

    public final void setSensorName(String sensorName) {
        Intrinsics.checkParameterIsNotNull(sensorName, "<set-?>");
        this.sensorName = sensorName;
    }

    public final void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    public final void setVariable(Map<String, ? extends Object> variable) {
        this.variable = variable;
    }
}
