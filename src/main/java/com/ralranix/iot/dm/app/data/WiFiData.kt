/*
 * Pairs a Wi-Fi network name and password, either of which may be null.
 */
package com.ralranix.iot.dm.app.data

data class WiFiData(val ssid: String?, val passwd: String?)
