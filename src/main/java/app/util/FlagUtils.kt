package app.util;

/**
 * Bit tests on raw flag integers. 64 is 0x40, 128 is 0x80 and 1024 is 0x400.
 */
object FlagUtils {
    // True when neither bit 0x40 nor bit 0x80 is set
    fun isNormalFlag(flags: Int): Boolean {
        return flags and 64 != 64 && flags and 128 != 128
    }

    // True when bit 0x400 of flag or bit 0x80 of state is set
    fun hasHiddenFlag(flag: Int, state: Int): Boolean {
        return flag and 1024 == 1024 || state and 128 == 128
    }
}
