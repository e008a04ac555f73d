package com.ralranix.iot.dm.app.data;

import f.v.d.Intrinsics;

public final class UnitOptionalBean extends UnitBean {
    /**
     * Defaults to 0 and rejects null.
     */
    private Number formula = 0;

    public final Number getFormula() {
        return this.formula;
    }

    public final void setFormula(Number formula) {
        Intrinsics.c(formula, "<set-?>");
        this.formula = formula;
    }
}
