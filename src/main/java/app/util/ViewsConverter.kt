/*
 * Maps a FarmViewsListBean's devices into two list shapes, one item per device in the same order.
 * A null bean, or a null or empty device list, gives an empty list.
 */
package app.util;

import com.ralranix.iot.dm.app.data.FarmViewsListBean;
import com.ralranix.iot.dm.app.data.ViewsItemData;
import com.ralranix.iot.dm.app.data.net.request.ViewsManagerModuleItem;

object ViewsConverter {
    fun toManagerItems(farmViewsListBean: FarmViewsListBean?): List<ViewsManagerModuleItem> {
        return if (farmViewsListBean == null || farmViewsListBean.devices.isNullOrEmpty()) {
            emptyList()
        } else  {
            // Copies only six identifiers and names, passed by position in the constructor's
            // order.
            farmViewsListBean.devices.map { ViewsManagerModuleItem(it.device_id, it.device_name, it.key, it.sensor_key, it.sensor_type, it.sensor_name) }
        }
    }

    fun toItemData(farmViewsListBean: FarmViewsListBean?): List<ViewsItemData> {
        return if (farmViewsListBean == null || farmViewsListBean.devices.isNullOrEmpty()) {
            emptyList()
        } else  {
            farmViewsListBean.devices.map {
                ViewsItemData().apply {
                    deviceId = it.device_id
                    deviceName = it.device_name
                    deviceStatus = it.device_status
                    authorizedRules = it.authorized_rules
                    propertyRules = it.property_rules
                    sensorType = it.sensor_type
                    sensorName = it.sensor_name
                    status = it.status
                    time = it.time
                    value = it.value
                    key = it.key
                    // The source field show_variable lands in variable, while the other fields
                    // keep matching names.
                    variable = it.show_variable
                }
            }
        }
    }
}
