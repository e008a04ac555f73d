/*
 * Mutable record of one view entry with snake_case field names: device id, index, name and status,
 * sensor key, name and type, a show_variable map, status and rule ints, a long time and an untyped
 * value. The four String fields start as "" and reject null, show_variable and value start null
 * and accept null, and every int field and time default to 0.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ViewsBean {
    private String device_id = "";
    private int device_index;
    private String device_name = "";
    private String key = "";
    private String sensor_key = "";
    private String sensor_name = "";
    private int sensor_type;
    /**
     * Null until setShow_variable is called, and that setter accepts null. The map is stored by
     * reference, so later changes to the caller's map show through this object.
     */
    private Map<String, ? extends Object> show_variable;
    private int status;
    private int device_status;
    /**
     * Both rule fields are plain ints stored without validation; nothing here interprets their
     * values.
     */
    private int property_rules;
    private int authorized_rules;
    /**
     * Defaults to 0 and is stored as given, with no conversion.
     */
    private long time;
    /**
     * Untyped, so check the runtime class before casting; null until setValue is called.
     */
    private Object value;

    public final int getAuthorized_rules() {
        return this.authorized_rules;
    }

    public final String getDevice_id() {
        return this.device_id;
    }

    public final int getDevice_index() {
        return this.device_index;
    }

    public final String getDevice_name() {
        return this.device_name;
    }

    public final int getDevice_status() {
        return this.device_status;
    }

    public final String getKey() {
        return this.key;
    }

    public final int getProperty_rules() {
        return this.property_rules;
    }

    public final String getSensor_key() {
        return this.sensor_key;
    }

    public final String getSensor_name() {
        return this.sensor_name;
    }

    public final int getSensor_type() {
        return this.sensor_type;
    }

    public final Map<String, Object> getShow_variable() {
        // The cast to Map<String, Object> is unchecked and returns the same map, not a copy;
        // generics are erased, so nothing is verified at runtime.
        return (Map<String, Object>) this.show_variable;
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

    public final void setAuthorized_rules(int authorized_rules) {
        this.authorized_rules = authorized_rules;
    }

    public final void setDevice_id(String device_id) {
        Intrinsics.checkParameterIsNotNull(device_id, "<set-?>");
        this.device_id = device_id;
    }

    public final void setDevice_index(int device_index) {
        this.device_index = device_index;
    }

    public final void setDevice_name(String device_name) {
        Intrinsics.checkParameterIsNotNull(device_name, "<set-?>");
        this.device_name = device_name;
    }

    public final void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

    public final void setKey(String key) {
        Intrinsics.checkParameterIsNotNull(key, "<set-?>");
        this.key = key;
    }

    public final void setProperty_rules(int property_rules) {
        this.property_rules = property_rules;
    }

    public final void setSensor_key(String sensor_key) {
        Intrinsics.checkParameterIsNotNull(sensor_key, "<set-?>");
        this.sensor_key = sensor_key;
    }

    public final void setSensor_name(String sensor_name) {
        Intrinsics.checkParameterIsNotNull(sensor_name, "<set-?>");
        this.sensor_name = sensor_name;
    }

    public final void setSensor_type(int sensor_type) {
        this.sensor_type = sensor_type;
    }

    public final void setShow_variable(Map<String, ? extends Object> show_variable) {
        this.show_variable = show_variable;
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
}
