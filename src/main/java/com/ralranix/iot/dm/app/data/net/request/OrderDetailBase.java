/*
 * Holds one integer product id behind final accessors that subclasses inherit but cannot override.
 */
package com.ralranix.iot.dm.app.data.net.request;

public class OrderDetailBase {
    private int product_id;

    public final int getProduct_id() {
        return product_id;
    }

    public final void setProduct_id(int product_id) {
        this.product_id = product_id;
    }
}
