/*
 * Adds nothing to the inherited statistics fields; it only gives them a distinct type.
 */
package com.ralranix.iot.dm.app.data.net.response;

public final class HumidityBean extends StatisticsBaseBean {
}
