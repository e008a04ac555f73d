/*
 * Mutable workflow device entry with a name, an int type and model, an id, and two lists of
 * extension and internal modules. name and id start as "" and reject null, while type and model
 * default to 0.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class WorkflowDeviceItemData {
    private String name = "";
    private int type;
    private int model;
    private String id = "";
    /**
     * Both lists are final, created empty with the object and have no setters; add or remove
     * entries through the lists the getters return, which are these same instances.
     */
    private final List<ExtendModuleData> extModules = new ArrayList<>();
    private final List<InternalModuleData> internalModules = new ArrayList<>();

    public final List<ExtendModuleData> getExtModules() {
        return this.extModules;
    }

    public final String getId() {
        return this.id;
    }

    public final List<InternalModuleData> getInternalModules() {
        return this.internalModules;
    }

    public final int getModel() {
        return this.model;
    }

    public final String getName() {
        return this.name;
    }

    public final int getType() {
        return this.type;
    }

    public final void setId(String id) {
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final void setModel(int model) {
        this.model = model;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
