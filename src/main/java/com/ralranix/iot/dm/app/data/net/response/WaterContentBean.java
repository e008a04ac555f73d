/*
 * Declares nothing itself; it is the inherited statistics fields under a separate type.
 */
package com.ralranix.iot.dm.app.data.net.response;

public final class WaterContentBean extends StatisticsBaseBean{
}
