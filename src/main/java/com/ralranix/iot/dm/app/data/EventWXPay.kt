/*
 * Carries one success flag, the only state this event object holds.
 */
package com.ralranix.iot.dm.app.data

data class EventWXPay(val succeed:Boolean)
