/*
 * Pairs an fm_sn string with a pk string, both declared non-null.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespPKBean(val fm_sn: String, val pk: String)
