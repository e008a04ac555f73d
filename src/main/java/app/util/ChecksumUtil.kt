package app.util

/**
 * Checksum of the device QR code: the sum of the content's bytes, each read unsigned.
 */
object ChecksumUtil {

    fun checksum(data: ByteArray): Int {
        var sum = 0
        for (b in data) {
            // The mask reads each byte as 0..255: a byte of -1 adds 255.
            sum += b.toInt() and 0xFF
        }
        return sum
    }
}
