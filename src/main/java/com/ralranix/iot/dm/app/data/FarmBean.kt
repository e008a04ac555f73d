/*
 * Serializable farm record; id, type, name and stage can change, group and total cannot.
 */
package com.ralranix.iot.dm.app.data

import java.io.Serializable

data class FarmBean(var farm_id : Int, var farm_type : Int, var farm_name : String,
                    val group_name : String ,var stage_id : Int , val total : Int) : Serializable
