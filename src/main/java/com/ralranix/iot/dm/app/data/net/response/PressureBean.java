/*
 * Carries only the inherited statistics fields under its own distinct type, adding nothing.
 */
package com.ralranix.iot.dm.app.data.net.response;

public final class PressureBean extends StatisticsBaseBean {
}
