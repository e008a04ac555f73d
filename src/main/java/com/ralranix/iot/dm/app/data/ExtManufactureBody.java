/*
 * Extension body with id, method and model strings that start as "" and whose setters reject null,
 * while model_id, name and new_addr may stay null because their setters skip that check. s_addr
 * starts at 1 rather than 0.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

public final class ExtManufactureBody extends BaseExtBody {
    private String id = "";
    private String method = "";
    private String model = "";
    /**
     * Unlike id, method and model, these three fields have no initializer, so their getters return
     * null until a value is set.
     */
    private String model_id;
    private String name;
    private Number new_addr;
    /**
     * Starts at 1; setS_addr stores any int without a range check.
     */
    private int s_addr = 1;

    public final String getId() {
        return this.id;
    }

    public final String getMethod() {
        return this.method;
    }

    public final String getModel() {
        return this.model;
    }

    public final String getModel_id() {
        return this.model_id;
    }

    public final String getName() {
        return this.name;
    }

    public final Number getNew_addr() {
        return this.new_addr;
    }

    public final int getS_addr() {
        return this.s_addr;
    }

    public final void setId(String id) {
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final void setMethod(String method) {
        Intrinsics.checkParameterIsNotNull(method, "<set-?>");
        this.method = method;
    }

    public final void setModel(String model) {
        Intrinsics.checkParameterIsNotNull(model, "<set-?>");
        this.model = model;
    }

    public final void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNew_addr(Number new_addr) {
        this.new_addr = new_addr;
    }

    public final void setS_addr(int s_addr) {
        this.s_addr = s_addr;
    }
}
