package com.ralranix.iot.dm.app

import app.net.api.ServerAddress
import standin.CloudServer
import java.io.File

/**
 * Starts the cloud server stand-in once, on loopback with the example data, and points the app
 * at it through the iot.server setting before the app first builds its client.
 */
object StandIn {
    var server: CloudServer? = null

    fun start() {
        if (System.getProperty(ServerAddress.SETTING) == null) {
            server = CloudServer.start(File("stubs/standin/example-data.json"), 0)
            System.setProperty(ServerAddress.SETTING, server!!.baseUrl())
        }
    }
}
