/*
 * Builds the rows of an alarm-threshold list for a device, each paired with a Boolean flag.
 * getAlarmItems reads the "sensor_alarm" config through the JsBridge. It then either expands the
 * external sensors or picks a per-model builder by model name. The FM1, FM2 and weather-station
 * builders use fixed names, codes and ranges, and read current limits from their own bridge keys.
 * The compact and soil builders take names and ranges from ConfigRepository's internal_types and
 * read current limits from the sensor_alarm list through findMinMaxByKey. Only
 * getWeatherStationItems can return true as the flag; every other path returns false.
 */
package app.alarm.config

import app.bridge.core.JsBridge
import app.config.ConfigRepository
import app.device.DeviceHelper
import app.device.SensorNames
import app.util.ResourceFormatter
import com.google.gson.reflect.TypeToken
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.AlarmItemData
import com.ralranix.iot.dm.app.data.AlarmItemTitle
import com.ralranix.iot.dm.app.data.IAlarmItem
import com.ralranix.iot.dm.app.data.MinMaxBean
import com.ralranix.iot.dm.app.data.SensorAlarmConfig
import com.ralranix.iot.dm.app.data.SensorWarnBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2

object AlarmItemBuilder {

    /**
     * 获取报警项列表
     */
    fun getAlarmItems(device: DeviceBean, config: JsBridge, isExternal: Boolean): Pair<Boolean, List<IAlarmItem>> {
        // A missing "sensor_alarm" entry is tolerated: both the external and the internal lists
        // then fall back to empty, so rows still build but carry no current limits.
        val sensorAlarmConfig = config.fetch(
            "sensor_alarm",
            SensorAlarmConfig::class.java
        )

        // The external path never looks at the device model, and it passes the external list from
        // sensor_alarm as the limits list.
        if (isExternal) {
            val externalList = sensorAlarmConfig?.external ?: emptyList()
            return getExternalSensorItems(config, externalList)
        }

        val modelName = DeviceHelper.getModelName(device.type, device.model)
        val internalList = sensorAlarmConfig?.internal ?: emptyList()

        // ISM50 and ISM50S share one builder. FM1 and FM2 do not take the internal list and read
        // limits from separate bridge keys. Any model not matched yields false with an empty list.
        return when (modelName) {
            "FM1" -> getFm1AlarmItems(config)
            "FM2" -> getFm2AlarmItems(config)
            "ISM50S" -> getSoilSensorItems(internalList)
            "ISM50" -> getSoilSensorItems(internalList)
            "IWS7", "IWS7S" -> getWeatherStationItems(config, internalList)
            "IWS3", "IWS3S" -> getCompactSensorItems(config, internalList)
            else -> Pair(false, emptyList())
        }
    }

    // --- 具体构建逻辑 ---

    fun getFm1AlarmItems(settings: JsBridge): Pair<Boolean, List<IAlarmItem>> {
        // Four rows are built in a fixed order: temperature, humidity, pressure, light. Their
        // codes are 1000 to 1003, each key equals the bridge key it is read from, and each range
        // is fixed. A missing bridge entry leaves both current limits null.
        val list = arrayListOf<IAlarmItem>()
        val tempWarn = settings.fetch("temp_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(
            ResourceFormatter.getString(R.string.temperature), 1000, "temp_warn",
            -10, 40, "℃", tempWarn?.min, tempWarn?.max
        ))
        val humiWarn = settings.fetch("humi_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(
            ResourceFormatter.getString(R.string.humidity), 1001, "humi_warn",
            0, 100, "%", humiWarn?.min, humiWarn?.max
        ))
        val presWarn = settings.fetch("pres_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(
            ResourceFormatter.getString(R.string.air_Pressure), 1002, "pres_warn",
            300, 1100, "hPa", presWarn?.min, presWarn?.max
        ))
        val illumWarn = settings.fetch("illum_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(
            ResourceFormatter.getString(R.string.light_Intensity), 1003, "illum_warn",
            0, 125000, "Lux", illumWarn?.min, illumWarn?.max
        ))
        return Pair(false, list)
    }

    /**
     * Rows are added in this order: rainfall, wind speed, soil moisture (1008), then soil
     * temperature (1007). List order follows the order of the add calls, not the code value.
     */
    fun getFm2AlarmItems(settings: JsBridge): Pair<Boolean, List<IAlarmItem>> {
        val list = arrayListOf<IAlarmItem>()
        val rainWarn = settings.fetch("rain_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(
            ResourceFormatter.getString(R.string.rainfall), 1004, "rain_warn",
            0, 15, "mm/h", rainWarn?.min, rainWarn?.max
        ))
        val wsWarn = settings.fetch("ws_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(
            ResourceFormatter.getString(R.string.wind_Speed), 1005, "ws_warn",
            0, 14, "m/s", wsWarn?.min, wsWarn?.max
        ))
        val soilMoisWarn = settings.fetch("soil_mois_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(
            ResourceFormatter.getString(R.string.soil_Moisture), 1008, "soil_mois_warn",
            0, 100, "%", soilMoisWarn?.min, soilMoisWarn?.max
        ))
        val soilTempWarn = settings.fetch("soil_temp_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(
            ResourceFormatter.getString(R.string.soil_Temperature), 1007, "soil_temp_warn",
            -30, 85, "℃", soilTempWarn?.min, soilTempWarn?.max
        ))
        return Pair(false, list)
    }

    /**
     * Limits come from per-key bridge entries, as in getFm1AlarmItems, not from internalList.
     */
    fun getWeatherStationItems(settings: JsBridge, internalList: List<SensorWarnBean>): Pair<Boolean, List<IAlarmItem>> {
        // A missing "ext_sensor" entry becomes an empty list, so hasValidVariable always receives
        // a non-null list.
        val extSensorList = settings.fetchAs("ext_sensor", object : TypeToken<ArrayList<ExternalSensorBeanV2>>() {}) ?: arrayListOf()
        val hasExtSens = SensorNames.Companion().hasValidVariable(extSensorList)
        val list = arrayListOf<IAlarmItem>()

        // Six rows are built: the four FM1 rows plus rainfall and wind speed, in the order
        // temperature, humidity, rain, wind, pressure, light.
        val tempWarn = settings.fetch("temp_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(ResourceFormatter.getString(R.string.temperature), 1000, "temp_warn", -10, 40, "℃", tempWarn?.min, tempWarn?.max))

        val humiWarn = settings.fetch("humi_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(ResourceFormatter.getString(R.string.humidity), 1001, "humi_warn", 0, 100, "%", humiWarn?.min, humiWarn?.max))

        val rainWarn = settings.fetch("rain_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(ResourceFormatter.getString(R.string.rainfall), 1004, "rain_warn", 0, 15, "mm/h", rainWarn?.min, rainWarn?.max))

        val wsWarn = settings.fetch("ws_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(ResourceFormatter.getString(R.string.wind_Speed), 1005, "ws_warn", 0, 14, "m/s", wsWarn?.min, wsWarn?.max))

        val presWarn = settings.fetch("pres_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(ResourceFormatter.getString(R.string.air_Pressure), 1002, "pres_warn", 300, 1100, "hPa", presWarn?.min, presWarn?.max))

        val illumWarn = settings.fetch("illum_warn", MinMaxBean::class.java)
        list.add(AlarmItemData(ResourceFormatter.getString(R.string.light_Intensity), 1003, "illum_warn", 0, 125000, "Lux", illumWarn?.min, illumWarn?.max))

        // This is the only builder whose flag can be true. It carries the result of the ext_sensor
        // check alongside the rows.
        return Pair(hasExtSens, list)
    }

    fun getCompactSensorItems(settings: JsBridge, internalList: List<SensorWarnBean>): Pair<Boolean, List<IAlarmItem>> {
        val list = arrayListOf<IAlarmItem>()
        // If there is no sensor config or it has no internal_types map, the result is an empty
        // list, not partial rows.
        val sensorConfig = ConfigRepository.getSensorConfig() ?: return Pair(false, emptyList())
        val internalTypes = sensorConfig.internal_types ?: return Pair(false, emptyList())

        // 名称与类型取自传感器配置，报警 Key 固定
        val tempType = internalTypes["1000"]
        if (tempType != null) {
            // Current limits are looked up by the config entry's key, while the row's own key is
            // the literal "temp_warn". Both the name and the range for this row come from the
            // config entry.
            val minMax = findMinMaxByKey(tempType.key, internalList)
            list.add(
                AlarmItemData(
                    tempType.nameStr, tempType.type, "temp_warn",
                    tempType.min, tempType.max, tempType.unit, minMax.first, minMax.second
                )
            )
        }

        val humiType = internalTypes["1001"]
        if (humiType != null) {
            val minMax = findMinMaxByKey(humiType.key, internalList)
            // The humidity range is fixed at 0 to 100 rather than taken from the config entry;
            // only the name, type and unit come from it.
            list.add(
                AlarmItemData(
                    humiType.nameStr, humiType.type, "humi_warn",
                    0, 100, humiType.unit, minMax.first, minMax.second
                )
            )
        }

        val illumType = internalTypes["1003"]
        if (illumType != null) {
            // For light, the range and unit are both fixed (0 to 125000, Lux); the name and type
            // come from the config entry.
            val minMax = findMinMaxByKey(illumType.key, internalList)
            list.add(
                AlarmItemData(
                    illumType.nameStr, illumType.type, "illum_warn",
                    0, 125000, "Lux", minMax.first, minMax.second
                )
            )
        }
        return Pair(false, list)
    }

    /**
     * Builds up to nine rows grouped by depth. A depth title is added only when that depth's
     * temperature entry exists; moisture and EC rows never add their own title. For example, if
     * "1010" is absent but "1011" is present, the 10cm moisture row follows the 0cm rows with no
     * 10cm title.
     */
    fun getSoilSensorItems(internalList: List<SensorWarnBean>): Pair<Boolean, List<IAlarmItem>> {
        val list = arrayListOf<IAlarmItem>()
        val sensorConfig = ConfigRepository.getSensorConfig() ?: return Pair(false, emptyList())
        val internalTypes = sensorConfig.internal_types ?: return Pair(false, emptyList())

        // 阶段一：0cm 土温土湿
        val tempDepth0 = internalTypes["1007"]
        if (tempDepth0 != null) {
            val minMax = findMinMaxByKey(tempDepth0.key, internalList)
            list.add(AlarmItemTitle(ResourceFormatter.getFormattedString(R.string.depth_desc, "0cm")))
            // Unlike the compact builder, this row takes its key, range and unit all from the
            // config entry, and the same key is used for the limit lookup.
            list.add(AlarmItemData(tempDepth0.nameStr, tempDepth0.type, tempDepth0.key, tempDepth0.min, tempDepth0.max, tempDepth0.unit, minMax.first, minMax.second))
        }

        val moisDepth0 = internalTypes["1008"]
        if (moisDepth0 != null) {
            val minMax = findMinMaxByKey(moisDepth0.key, internalList)
            list.add(AlarmItemData(moisDepth0.nameStr, moisDepth0.type, moisDepth0.key, moisDepth0.min, moisDepth0.max, moisDepth0.unit, minMax.first, minMax.second))
        }

        // 阶段二：10cm 数据
        val tempDepth10 = internalTypes["1010"]
        if (tempDepth10 != null) {
            val minMax = findMinMaxByKey(tempDepth10.key, internalList)
            list.add(AlarmItemTitle(ResourceFormatter.getFormattedString(R.string.depth_desc, "10cm")))
            list.add(AlarmItemData(tempDepth10.nameStr, tempDepth10.type, tempDepth10.key, tempDepth10.min, tempDepth10.max, tempDepth10.unit, minMax.first, minMax.second))
        }

        val moisDepth10 = internalTypes["1011"]
        if (moisDepth10 != null) {
            val minMax = findMinMaxByKey(moisDepth10.key, internalList)
            list.add(AlarmItemData(moisDepth10.nameStr, moisDepth10.type, moisDepth10.key, moisDepth10.min, moisDepth10.max, moisDepth10.unit, minMax.first, minMax.second))
        }

        // 阶段三：20cm 数据
        val tempDepth20 = internalTypes["1013"]
        if (tempDepth20 != null) {
            val minMax = findMinMaxByKey(tempDepth20.key, internalList)
            list.add(AlarmItemTitle(ResourceFormatter.getFormattedString(R.string.depth_desc, "20cm")))
            list.add(AlarmItemData(tempDepth20.nameStr, tempDepth20.type, tempDepth20.key, tempDepth20.min, tempDepth20.max, tempDepth20.unit, minMax.first, minMax.second))
        }

        val moisDepth20 = internalTypes["1014"]
        if (moisDepth20 != null) {
            val minMax = findMinMaxByKey(moisDepth20.key, internalList)
            list.add(AlarmItemData(moisDepth20.nameStr, moisDepth20.type, moisDepth20.key, moisDepth20.min, moisDepth20.max, moisDepth20.unit, minMax.first, minMax.second))
        }
        // EC is built only at the 20cm depth, and it sits under the 20cm title only if "1013"
        // produced that title.
        val ecDepth20 = internalTypes["1015"]
        if (ecDepth20 != null) {
            val minMax = findMinMaxByKey(ecDepth20.key, internalList)
            list.add(AlarmItemData(ecDepth20.nameStr, ecDepth20.type, ecDepth20.key, ecDepth20.min, ecDepth20.max, ecDepth20.unit, minMax.first, minMax.second))
        }

        // 阶段四：30cm 数据
        val tempDepth30 = internalTypes["1016"]
        if (tempDepth30 != null) {
            val minMax = findMinMaxByKey(tempDepth30.key, internalList)
            list.add(AlarmItemTitle(ResourceFormatter.getFormattedString(R.string.depth_desc, "30cm")))
            list.add(AlarmItemData(tempDepth30.nameStr, tempDepth30.type, tempDepth30.key, tempDepth30.min, tempDepth30.max, tempDepth30.unit, minMax.first, minMax.second))
        }

        val moisDepth30 = internalTypes["1017"]
        if (moisDepth30 != null) {
            val minMax = findMinMaxByKey(moisDepth30.key, internalList)
            list.add(AlarmItemData(moisDepth30.nameStr, moisDepth30.type, moisDepth30.key, moisDepth30.min, moisDepth30.max, moisDepth30.unit, minMax.first, minMax.second))
        }

        // 阶段五：40cm 数据
        val tempDepth40 = internalTypes["1019"]
        if (tempDepth40 != null) {
            val minMax = findMinMaxByKey(tempDepth40.key, internalList)
            list.add(AlarmItemTitle(ResourceFormatter.getFormattedString(R.string.depth_desc, "40cm")))
            list.add(AlarmItemData(tempDepth40.nameStr, tempDepth40.type, tempDepth40.key, tempDepth40.min, tempDepth40.max, tempDepth40.unit, minMax.first, minMax.second))
        }

        val moisDepth40 = internalTypes["1020"]
        if (moisDepth40 != null) {
            val minMax = findMinMaxByKey(moisDepth40.key, internalList)
            list.add(AlarmItemData(moisDepth40.nameStr, moisDepth40.type, moisDepth40.key, moisDepth40.min, moisDepth40.max, moisDepth40.unit, minMax.first, minMax.second))
        }

        return Pair(false, list)
    }

    /**
     * A missing ext_sensor entry yields an empty list. Each external sensor adds a title with its
     * name followed by its rows, but only when at least one row parsed. A sensor with no usable
     * variables leaves no trace.
     */
    fun getExternalSensorItems(settings: JsBridge, internalList: List<SensorWarnBean>): Pair<Boolean, List<IAlarmItem>> {
        val extSensorList = settings.fetchAs("ext_sensor", object : TypeToken<ArrayList<ExternalSensorBeanV2>>() {})
        if (extSensorList != null) {
            val list = arrayListOf<IAlarmItem>()
            for (item in extSensorList) {
                // The limits list here is the sensor_alarm external list passed down from
                // getAlarmItems.
                val itemList = parseExternalSensorItems(item.variable, internalList)
                if (itemList.isNotEmpty()) {
                    list.add(AlarmItemTitle(item.name))
                    list.addAll(itemList)
                }
            }
            return Pair(false, list)
        }
        return Pair(false, emptyList())
    }

    /**
     * Turns each variable map into a row when DeviceHelper accepts its type code. Any entry that
     * throws while being read is skipped, and the loop goes on.
     */
    fun parseExternalSensorItems(source: List<Map<String, Any?>>, internalList: List<SensorWarnBean>): List<AlarmItemData> {
        val retList = arrayListOf<AlarmItemData>()
        for (item in source) {
            try {
                // 缺失或无法解析的 type 会抛出异常，该项被跳过
                val type = when (val v = item["type"]!!) {
                    is Number -> v.toInt()
                    is String -> v.toIntOrNull()!!
                    else -> Integer.MIN_VALUE
                }
                if (DeviceHelper.isSensorType(type)) {
                    // A missing key or name becomes the text "null" via Kotlin's Any?.toString(),
                    // so the lookup then runs with that text.
                    val key = item["key"].toString()
                    val name = item["name"].toString()
                    // These casts throw when min or max is absent or not numeric. The catch below
                    // then skips this entry.
                    val min = item["min"] as Number
                    val max = item["max"] as Number
                    // A missing unit becomes an empty string rather than failing the entry.
                    val unit = item["unit"]?.toString() ?: ""
                    val minMax = findMinMaxByKey(key, internalList)
                    retList.add(
                        AlarmItemData(
                            name, type, key, min, max, unit, minMax.first, minMax.second
                        )
                    )
                }
            } catch (e: Exception) {
                // The exception is only printed, so one bad map never drops the other variables of
                // the same sensor.
                e.printStackTrace()
            }
        }
        return retList
    }

    fun findMinMaxByKey(key: String, internalList: List<SensorWarnBean>): Pair<Number?, Number?> {
        // On duplicate keys the first matching bean wins. With no match, both limits come back
        // null, the same result as a missing bridge entry in the fixed builders.
        val bean = internalList.find { it.key == key }
        if (bean != null) {
            return Pair(bean.min, bean.max)
        }
        return Pair(null, null)
    }
}
