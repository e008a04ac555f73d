/*
 * UnitBean with an added numeric formula, which starts as 0 and whose setter rejects null; any
 * Number subtype is accepted.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

public final class UnitOptionalBean extends UnitBean {
    private Number formula = 0;

    public final Number getFormula() {
        return this.formula;
    }

    public final void setFormula(Number formula) {
        Intrinsics.checkParameterIsNotNull(formula, "<set-?>");
        this.formula = formula;
    }
}
