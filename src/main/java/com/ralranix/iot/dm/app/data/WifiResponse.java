/*
 * Gson-based reply holder with an action, an int code and a JsonElement content. Its fields start
 * null or 0, and its setters accept null.
 */
package com.ralranix.iot.dm.app.data;

import com.google.gson.JsonElement;

/**
 * Reply whose content is kept as JsonElement rather than a fixed type.
 */
public final class WifiResponse {
    private String action;
    private int code;
    /**
     * Null until set; inspect its shape, for example with isJsonArray, before converting it.
     */
    private JsonElement content;

    public final String getAction() {
        return this.action;
    }

    public final int getCode() {
        return this.code;
    }

    public final JsonElement getContent() {
        return this.content;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setContent(JsonElement content) {
        this.content = content;
    }
}
