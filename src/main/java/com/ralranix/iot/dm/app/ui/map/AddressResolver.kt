package com.ralranix.iot.dm.app.ui.map

import android.content.Context
import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import java.util.Locale

/**
 * Looks up the address of a position with the platform's geocoder, off the main thread, and
 * hands the first one found to the listener on the main thread. No address, no call.
 */
internal object AddressResolver {
    fun resolve(context: Context, latitude: Double, longitude: Double, listener: MapLoadListener?) {
        // With no listener, or no geocoder backend on the device, no lookup is made.
        if (listener == null || !Geocoder.isPresent()) return
        val main = Handler(Looper.getMainLooper())
        // getFromLocation blocks, hence its own thread. It is a daemon so it does not hold the
        // process open.
        Thread {
            try {
                // Only the first result is asked for. Any failure ends the thread without a call.
                val found = Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
                val address = found?.firstOrNull() ?: return@Thread
                val line = address.getAddressLine(0) ?: return@Thread
                // The listener always runs on the main thread.
                main.post { listener.onAddressResolved(line, address.locality) }
            } catch (e: Exception) {
            }
        }.apply { isDaemon = true }.start()
    }
}
