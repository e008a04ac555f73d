/*
 * Pulls the first digit run from a string and logs long messages to the info log in chunks.
 */
package app.util

import android.util.Log

import java.util.regex.Pattern

object LogPrinter {

    @JvmField
    val instance = this

     fun extractNumber(source: String): String? {
        var `val`: String? = null
        val p = Pattern.compile("\\d+")
        val m = p.matcher(source)
        if (m.find()) {
            `val` = m.group()
        }
        return `val`

    }

     fun logLong(tag: String, msg: String) {
        var msg = msg
        // A 5-character tag gives 1996-character chunks, so 4000 characters log as 1996, 1996, 8.
        val maxLength = 2001 - tag.length
        while (msg.length > maxLength) {
            val part = msg.substring(0, maxLength)
            Log.i(tag, part)
            msg = msg.substring(maxLength)
        }
        Log.i(tag, msg)
    }

}
