/*
 * Constant message with version, service, action and content strings: the constructor sets all
 * four final fields to fixed values and there are no setters, so every instance holds the same
 * values.
 */
package com.ralranix.iot.dm.app.data;

public final class WiFiVersion {
    private final String action;
    private final String content;
    private final String service;
    private final String version;

    public WiFiVersion() {
        version = "1.0.0";
        service = "wifi";
        action = "read";
        content = "ssid_list";
    }

    public final String getAction() {
        return action;
    }

    public final String getContent() {
        return content;
    }

    public final String getService() {
        return service;
    }

    public final String getVersion() {
        return version;
    }
}
