@file:JvmName("ViewClickHelper")

package app.view

import android.os.SystemClock
import android.view.View

/**
 * Runs block on a click of this view, ignoring clicks that come within interval ms of the last
 * one it ran for, so a double tap does not open a screen twice.
 */
@JvmOverloads
fun View.setOnClick(interval: Long = 500L, block: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= interval) {
            lastClick = now
            block(view)
        }
    }
}
