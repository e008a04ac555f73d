package com.ralranix.iot.dm.app.data;

import d.e.b.l_2;

/**
 * Reply whose content is kept as l_2 rather than a fixed type.
 */
public final class WifiResponse {
    private String action;
    private int code;
    /**
     * Stays null until the setter is called.
     */
    private l_2 content;

    public final String getAction() {
        return this.action;
    }

    public final int getCode() {
        return this.code;
    }

    public final l_2 getContent() {
        return this.content;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setContent(l_2 content) {
        this.content = content;
    }
}
