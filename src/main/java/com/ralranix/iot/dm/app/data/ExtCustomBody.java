package com.ralranix.iot.dm.app.data;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ExtCustomBody extends BaseExtBody {
    /**
     * Starts as an empty map from MapsKt.emptyMap() so getModuleData never returns null before a setter call.
     */
    private Map<String, ? extends Object> moduleData = MapsKt.emptyMap();

    /**
     * Unchecked cast from a wildcard map; callers should treat the result as read-only values of
     * any type.
     */
    public final Map<String, Object> getModuleData() {
        return (Map<String, Object>) this.moduleData;
    }

    public final void setModuleData(Map<String, ? extends Object> moduleData) {
        Intrinsics.checkParameterIsNotNull(moduleData, "<set-?>");
        this.moduleData = moduleData;
    }
}
