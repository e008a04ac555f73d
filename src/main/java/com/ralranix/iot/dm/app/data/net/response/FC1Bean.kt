/*
 * Groups two PhoVidBean records, one under photo and one under video.
 */
package com.ralranix.iot.dm.app.data.net.response

data class FC1Bean(
    val photo:PhoVidBean,
    val video:PhoVidBean
)
