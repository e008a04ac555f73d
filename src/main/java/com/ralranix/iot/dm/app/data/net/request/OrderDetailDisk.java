/*
 * Adds an account string and a renewal flag to the inherited product id, each with plain final
 * accessors.
 */
package com.ralranix.iot.dm.app.data.net.request;

import kotlin.jvm.internal.Intrinsics;

public final class OrderDetailDisk extends OrderDetailBase {
    private String account = "";
    private boolean renewal;

    public final String getAccount() {
        return this.account;
    }

    public final boolean getRenewal() {
        return this.renewal;
    }

    public final void setAccount(String account) {
        // Throws on a null argument, so account, which starts non-null, can never be read back as
        // null.
        Intrinsics.checkParameterIsNotNull(account, "<set-?>");
        this.account = account;
    }

    public final void setRenewal(boolean renewal) {
        this.renewal = renewal;
    }
}
