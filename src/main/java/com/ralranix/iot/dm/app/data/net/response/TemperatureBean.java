/*
 * Adds no members; it reuses the inherited statistics fields under its own type.
 */
package com.ralranix.iot.dm.app.data.net.response;

public final class TemperatureBean extends StatisticsBaseBean {
}
