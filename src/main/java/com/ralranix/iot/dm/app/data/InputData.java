/*
 * Serializable input-side description of a rule: the device, module and sensor it reads, the
 * sensor's numeric range, its conditions and an int mode. Every String and Number field has a
 * non-null default and a setter that rejects null, so those getters never return null. The
 * condition list is created once with the object and has no setter; callers fill or clear it
 * through getCondition, which returns the live list.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class InputData implements Serializable {
    private String deviceId = "";
    private String deviceName = "";
    private String moduleName = "";
    private String sensorName = "";
    private String sensorType = "";
    private String sensorKey = "";
    /**
     * The default range is 0 to 1, boxed as Integer, but the setters accept any Number subtype, so
     * a cast to Integer fails once a Double has been set; read these through Number methods such
     * as doubleValue.
     */
    private Number sensorMinValue = 0;
    private Number sensorMaxValue = 1;
    /**
     * Final and never replaced, so serializing an InputData writes this list, and that succeeds
     * only if each element is itself serializable.
     */
    private final List<ConditionBean> condition = new ArrayList<>();
    /**
     * Starts at 0; setMode stores any int.
     */
    private int mode;

    public final List<ConditionBean> getCondition() {
        return this.condition;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final int getMode() {
        return this.mode;
    }

    public final String getModuleName() {
        return this.moduleName;
    }

    public final String getSensorKey() {
        return this.sensorKey;
    }

    public final Number getSensorMaxValue() {
        return this.sensorMaxValue;
    }

    public final Number getSensorMinValue() {
        return this.sensorMinValue;
    }

    public final String getSensorName() {
        return this.sensorName;
    }

    public final String getSensorType() {
        return this.sensorType;
    }

    public final void setDeviceId(String deviceId) {
        Intrinsics.checkParameterIsNotNull(deviceId, "<set-?>");
        this.deviceId = deviceId;
    }

    public final void setDeviceName(String deviceName) {
        Intrinsics.checkParameterIsNotNull(deviceName, "<set-?>");
        this.deviceName = deviceName;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setModuleName(String moduleName) {
        Intrinsics.checkParameterIsNotNull(moduleName, "<set-?>");
        this.moduleName = moduleName;
    }

    public final void setSensorKey(String sensorKey) {
        Intrinsics.checkParameterIsNotNull(sensorKey, "<set-?>");
        this.sensorKey = sensorKey;
    }

    public final void setSensorMaxValue(Number sensorMaxValue) {
        Intrinsics.checkParameterIsNotNull(sensorMaxValue, "<set-?>");
        this.sensorMaxValue = sensorMaxValue;
    }

    public final void setSensorMinValue(Number sensorMinValue) {
        Intrinsics.checkParameterIsNotNull(sensorMinValue, "<set-?>");
        this.sensorMinValue = sensorMinValue;
    }

    public final void setSensorName(String sensorName) {
        Intrinsics.checkParameterIsNotNull(sensorName, "<set-?>");
        this.sensorName = sensorName;
    }

    public final void setSensorType(String sensorType) {
        Intrinsics.checkParameterIsNotNull(sensorType, "<set-?>");
        this.sensorType = sensorType;
    }
}
