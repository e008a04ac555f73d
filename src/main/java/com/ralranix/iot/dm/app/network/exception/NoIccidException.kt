package com.ralranix.iot.dm.app.network.exception

/**
 * Raised for a device that has no SIM card (no ICCID) to read data flow for.
 */
class NoIccidException : Exception()
