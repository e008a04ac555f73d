/*
 * Extension body carrying one source-device string, which starts empty and whose setter rejects
 * null through Kotlin's Intrinsics check.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

public final class ExtImportBody extends BaseExtBody {
    private String src_device = "";

    public final String getSrc_device() {
        return this.src_device;
    }

    public final void setSrc_device(String src_device) {
        Intrinsics.checkParameterIsNotNull(src_device, "<set-?>");
        this.src_device = src_device;
    }
}
