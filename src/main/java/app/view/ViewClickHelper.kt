@file:JvmName("ViewClicks")

package app.view

import android.os.SystemClock
import android.view.View

/**
 * Runs block on a click of the view, ignoring clicks that come within interval ms of the last one
 * it ran for, so a double tap does not open a screen twice.
 */
object ViewClickHelper {

    @JvmStatic
    @JvmOverloads
    fun setOnClick(view: View, interval: Long = 500L, block: (View) -> Unit) {
        // Each setOnClick call keeps its own time; calling it again starts over.
        var lastClick = 0L
        view.setOnClickListener { clicked ->
            val now = SystemClock.elapsedRealtime()
            // Zero means no click yet, so the first click always runs; elapsedRealtime ignores
            // wall-clock changes.
            if (lastClick == 0L || now - lastClick >= interval) {
                lastClick = now
                block(clicked)
            }
        }
    }
}

fun View.setOnClick(interval: Long = 500L, block: (View) -> Unit) = ViewClickHelper.setOnClick(this, interval, block)
