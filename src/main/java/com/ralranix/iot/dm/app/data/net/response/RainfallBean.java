/*
 * A distinct type over the inherited statistics fields, with no members of its own.
 */
package com.ralranix.iot.dm.app.data.net.response;

public final class RainfallBean extends StatisticsBaseBean {

}
