/*
 * Mutable reply holder with an action string, an int code and a list of strings as content. No
 * field has a default or a null check, so action and content are null and code is 0 until set.
 */
package com.ralranix.iot.dm.app.data;

import java.util.List;

public final class WifiListBean {
    private String action;
    private int code;
    private List<String> content;

    public final String getAction() {
        return action;
    }

    public final int getCode() {
        return code;
    }

    public final List<String> getContent() {
        return content;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setContent(List<String> content) {
        this.content = content;
    }
}
