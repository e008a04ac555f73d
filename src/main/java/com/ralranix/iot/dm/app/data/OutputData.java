/*
 * Serializable output-side description of a rule: the target device, module and controller, the
 * controller's numeric range, its actions and an int format. deviceId, controllerType,
 * controllerKey and both range values have non-null defaults and setters that reject null, while
 * deviceName, moduleName and controllerName start null and accept null. The action list is created
 * once, has no setter and is changed through the live list that getAction returns.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class OutputData implements Serializable {
    private String deviceId = "";
    /**
     * These have no initializer and no null check in their setters, so callers must handle null
     * from getDeviceName, getModuleName and getControllerName.
     */
    private String deviceName;
    private String moduleName;
    private String controllerName;
    private String controllerType = "";
    private String controllerKey = "";
    /**
     * Both bounds start at 0, so min equals max until one is set; either may be set to any Number
     * subtype.
     */
    private Number controllerMinValue = 0;
    private Number controllerMaxValue = 0;
    /**
     * Serializing an OutputData writes this list, and that succeeds only if every element is
     * serializable.
     */
    private final List<ActionBean> action = new ArrayList<>();
    private int format;

    public final List<ActionBean> getAction() {
        return this.action;
    }

    public final String getControllerKey() {
        return this.controllerKey;
    }

    public final Number getControllerMaxValue() {
        return this.controllerMaxValue;
    }

    public final Number getControllerMinValue() {
        return this.controllerMinValue;
    }

    public final String getControllerName() {
        return this.controllerName;
    }

    public final String getControllerType() {
        return this.controllerType;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final int getFormat() {
        return this.format;
    }

    public final String getModuleName() {
        return this.moduleName;
    }

    public final void setControllerKey(String controllerKey) {
        Intrinsics.checkParameterIsNotNull(controllerKey, "<set-?>");
        this.controllerKey = controllerKey;
    }

    public final void setControllerMaxValue(Number controllerMaxValue) {
        Intrinsics.checkParameterIsNotNull(controllerMaxValue, "<set-?>");
        this.controllerMaxValue = controllerMaxValue;
    }

    public final void setControllerMinValue(Number controllerMinValue) {
        Intrinsics.checkParameterIsNotNull(controllerMinValue, "<set-?>");
        this.controllerMinValue = controllerMinValue;
    }

    public final void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    public final void setControllerType(String controllerType) {
        Intrinsics.checkParameterIsNotNull(controllerType, "<set-?>");
        this.controllerType = controllerType;
    }

    public final void setDeviceId(String deviceId) {
        Intrinsics.checkParameterIsNotNull(deviceId, "<set-?>");
        this.deviceId = deviceId;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setFormat(int format) {
        this.format = format;
    }

    public final void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
