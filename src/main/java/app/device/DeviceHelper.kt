/*
 * Maps numeric device type and model codes to model names, capability checks, icons, unit symbols
 * and localized descriptions, and formats sensor readings with optional unit conversion.
 * getModelName is the hub: the model checks and the device icon lookups all match on the name it
 * returns, so a new model needs a branch there and an entry in each list that should include it.
 * searchDevices fetches devices off the main thread and hands them to sortDevices, which drops
 * models that isSupportedModel rejects before ordering the rest. The Gson helpers at the end turn
 * the loosely typed data payload of a DataPointBean into a typed AbstractData. The object keeps no
 * mutable state of its own; it only reads ConfigRepository.sensorConfig and the stored language
 * preference.
 */
package app.device

import android.text.TextUtils

import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.AuthorizedDeviceBean
import com.ralranix.iot.dm.app.data.TypeBean
import com.ralranix.iot.dm.app.data.net.response.AbstractData
import com.ralranix.iot.dm.app.data.net.response.ConfigV2Bean
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.RespHomeDevice

import app.bridge.core.DeviceConfig
import app.bridge.core.JsBridge
import app.config.ConfigRepository
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import app.util.JsonUtil
import app.util.NumberFormatUtil
import app.util.ResourceFormatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DeviceHelper {
    /**
     * Only null or an empty string falls back to the default, so a string holding only spaces is
     * returned as it is.
     */
    fun valueOrDefault(value: String?, default: String = "--"): String {
        return if (value.isNullOrEmpty()) default else value
    }

    fun isSensorType(type: Int): Boolean {
        // The types map is keyed by the decimal text of the code, so type 13 is looked up as "13";
        // a code with no entry gives a null config and the check returns false.
        val config = ConfigRepository.sensorConfig.types[type.toString()]
        return config?.model_type == "sensor" || config?.model_type == "custom_sensor"
    }

    fun isStatusSensorType(type: Int): Boolean {
        val config = ConfigRepository.sensorConfig.types[type.toString()]
        return config?.model_type == "status_sensor"
    }

    fun isCameraType(type: Int): Boolean {
        val config = ConfigRepository.sensorConfig.types[type.toString()]
        return config?.model_type == "camera"
    }

    fun isControllerType(type: Int): Boolean {
        val config = ConfigRepository.sensorConfig.types[type.toString()]
        return config?.model_type == "controller" || config?.model_type == "custom_controller"
    }

    /**
     * Takes the model name as text, such as the result of getModelName, and compares it
     * case-sensitively, so "iws7" does not match.
     */
    fun isWs7Model(typeStr: String): Boolean = typeStr == "IWS7" || typeStr == "IWS7S"

    /**
     * Every one of the sixteen names getModelName can return is listed here, so in effect only the
     * "Unknown-Device" fallback is rejected; a model added to getModelName must also be added here
     * or sortDevices and filterAuthorizedDevices will drop it.
     */
    fun isSupportedModel(type: Int, model: Int): Boolean {
        return when (getModelName(type, model)) {
            "FM1", "FM2", "IFC13S", "IFC16", "IFC16S",
            "IWS3", "IWS3S", "IWS7", "IWS7S", "IHub1",
            "IHUB1S", "ISM50S", "ISM50", "ITR25",
            "ITLPro(RTK)", "ITL(GPS)" -> true
            else -> false
        }
    }

    fun isGpsModel(type: Int, model: Int): Boolean {
        return when (getModelName(type, model)) {
            "IHub1", "IHUB1S", "ITLPro(RTK)", "ITL(GPS)", "IWS7S", "ISM50S" -> true
            else -> false
        }
    }

    fun isHubModel(type: Int, model: Int): Boolean {
        return when (getModelName(type, model)) {
            "IHub1", "IHUB1S", "ISM50S" -> true
            else -> false
        }
    }

    fun isSpecialModel(type: Int, model: Int): Boolean {
        return when (getModelName(type, model)) {
            "IFC13S", "IHUB1S", "ITLPro(RTK)", "ITL(GPS)", "IWS7S", "IWS3S", "ISM50S" -> true
            else -> false
        }
    }

    /**
     * Each type and model pair is distinct, so the order of branches does not change the result;
     * for example type 13 with model 10 gives "IWS7S". The names differ in case ("IHub1" against
     * "IHUB1S"), and the other lookups must spell them exactly as written here.
     */
    fun getModelName(type: Int, model: Int): String {
        return when {
            type == 1 && model == 2 -> "FM1"
            type == 1 && model == 3 -> "FM2"
            type == 13 && model == 1 -> "IFC16"
            type == 13 && model == 2 -> "IWS7"
            type == 13 && model == 10 -> "IWS7S"
            type == 13 && model == 3 -> "ISM50"
            type == 13 && model == 4 -> "IWS3"
            type == 13 && model == 11 -> "IWS3S"
            type == 13 && model == 5 -> "IHub1"
            type == 13 && model == 8 -> "IHUB1S"
            type == 13 && model == 6 -> "IFC16S"
            type == 12 && model == 1 -> "ITR25"
            type == 13 && model == 9 -> "ISM50S"
            type == 12 && model == 3 -> "ITLPro(RTK)"
            type == 13 && model == 7 -> "IFC13S"
            type == 12 && model == 4 -> "ITL(GPS)"
            else -> "Unknown-Device"
        }
    }

    fun formatUnit(unit: String): String {
        // The "auto" placeholder is localized only when the stored app language is "zh", with "en"
        // taken when nothing is stored; every other unit, and "auto" in any other language, is
        // returned unchanged.
        if ("auto" == unit && "zh" == PreferenceStore.getString("app_language", "en")) {
            return ResourceFormatter.instance.getString(R.string.txt_unit_auto)
        }
        return unit
    }

    /**
     * Returns the number and unit joined into one string. Conversion happens only when a non-empty
     * target unit differs from the type's base unit; otherwise the value is rounded to the type's
     * fixed decimal places and the base unit is appended. Each optional unit's formula must parse
     * as a Double, because it is the multiplier from the base unit and also the sort key.
     */
    fun formatValue(d: Double, targetUnit: String?, typeBean: TypeBean): String {
        val baseUnit = typeBean.unit
        val fixed = typeBean.fixed
        if (targetUnit != null && !TextUtils.isEmpty(targetUnit) && baseUnit != targetUnit) {
            // Sorting by multiplier puts the units in ascending order of the converted value,
            // which the auto search relies on when it walks the list.
            val sortedUnits = typeBean.optional_units.sortedBy { it.formula.toDouble() }
            if ("auto" == targetUnit) {
                // Pick the optional unit in which the converted value reads best
                val baseUnitIdx = sortedUnits.indexOfFirst { it.value == baseUnit }
                // Small readings walk the units after the base one, which have larger multipliers,
                // and stop at the first whose trimmed converted text has no decimal point.
                // Negative values take this branch as well. If the base unit is already last, the
                // loop does not run and the value falls through to the base unit.
                if (d < 1.0) {
                    for (i in baseUnitIdx + 1 until sortedUnits.size) {
                        val bean = sortedUnits[i]
                        val value = bean.value
                        val transValue = d * bean.formula.toDouble()
                        val transValueStr = NumberFormatUtil.trimTrailingZeros(transValue.toString())
                        // The last-index check means the largest unit is used even when its
                        // converted value still has a fraction, so the loop returns whenever it
                        // reaches the end of the list.
                        if (!transValueStr.contains(".") || i == sortedUnits.lastIndex) {
                            return transValueStr + value
                        }
                    }
                } else if (d > 1.0 && baseUnitIdx > 0) {
                    for (i in sortedUnits.indices) {
                        val bean = sortedUnits[i]
                        val value = bean.value
                        val transValue = d * bean.formula.toDouble()
                        if (transValue > 1.0) {
                            return NumberFormatUtil.trimTrailingZeros(NumberFormatUtil.formatDecimal(transValue, fixed)) + value
                        }
                    }
                }
                // The fallback uses the raw Double text rather than the fixed-place formatting, so
                // it can show more decimals than the other paths.
                return NumberFormatUtil.trimTrailingZeros(d.toString()) + baseUnit
            } else {
                // An explicit unit uses the first optional unit with that value. If no such unit
                // exists, the number is left unconverted but is still labelled with the requested
                // unit.
                val bean = sortedUnits.firstOrNull { it.value == targetUnit }
                if (bean != null) {
                    val formatted = NumberFormatUtil.formatRounded(d * bean.formula.toDouble(), fixed)
                    return formatted + targetUnit
                } else {
                    return NumberFormatUtil.formatRounded(d, fixed) + targetUnit
                }
            }
        }
        // This is the no-conversion path: the target is null or empty, or it equals the base unit.
        return NumberFormatUtil.formatRounded(d, fixed) + baseUnit
    }

    /**
     * Follows the same branches and arithmetic as formatValue but returns the number and the unit
     * separately, so a change to either method's selection rules has to be made in both to keep
     * them in agreement.
     */
    fun formatValueParts(d: Double, targetUnit: String?, typeBean: TypeBean): Pair<String, String> {
        val baseUnit = typeBean.unit
        val fixed = typeBean.fixed
        if (targetUnit != null && !TextUtils.isEmpty(targetUnit) && baseUnit != targetUnit) {
            val sortedUnits = typeBean.optional_units.sortedBy { it.formula.toDouble() }
            if ("auto" == targetUnit) {
                // Pick the optional unit in which the converted value reads best
                val baseUnitIdx = sortedUnits.indexOfFirst { it.value == baseUnit }
                if (d < 1.0) {
                    for (i in baseUnitIdx + 1 until sortedUnits.size) {
                        val bean = sortedUnits[i]
                        val value = bean.value
                        val transValue = d * bean.formula.toDouble()
                        val transValueStr = NumberFormatUtil.trimTrailingZeros(transValue.toString())
                        if (!transValueStr.contains(".") || i == sortedUnits.lastIndex) {
                            return Pair(transValueStr, value)
                        }
                    }
                } else if (d > 1.0 && baseUnitIdx > 0) {
                    for (i in sortedUnits.indices) {
                        val bean = sortedUnits[i]
                        val value = bean.value
                        val transValue = d * bean.formula.toDouble()
                        if (transValue > 1.0) {
                            val transValueStr = NumberFormatUtil.trimTrailingZeros(NumberFormatUtil.formatDecimal(transValue, fixed))
                            return Pair(transValueStr, value)
                        }
                    }
                }
                return Pair(NumberFormatUtil.trimTrailingZeros(d.toString()), baseUnit)
            } else {
                val bean = sortedUnits.firstOrNull { it.value == targetUnit }
                if (bean != null) {
                    val formatted = NumberFormatUtil.formatRounded(d * bean.formula.toDouble(), fixed)
                    // targetUnit is non-null here because of the outer check, so the empty-string
                    // default is never used.
                    return Pair(formatted, targetUnit ?: "")
                } else {
                    return Pair(NumberFormatUtil.formatRounded(d, fixed), targetUnit ?: "")
                }
            }
        }
        return Pair(NumberFormatUtil.formatRounded(d, fixed), baseUnit)
    }

    /**
     * A fixed table of symbols that does not consult sensorConfig or TypeBean.unit. Codes that are
     * not listed, such as 15, 21 or 23, give an empty string.
     */
    fun getUnitSymbol(type: Int): String {
        return when (type) {
            1 -> "°C"
            2, 8 -> "%"
            3 -> "hPa"
            4 -> "Lux"
            5, 19 -> "mm"
            6 -> "m/s"
            7, 32 -> "°"
            9 -> "uS/cm"
            10, 11 -> "ug/m3"
            12 -> "db"
            13, 14 -> "ppm"
            16 -> "W/m2"
            17 -> "mg/L"
            18 -> "\u03bcmol/m2/s"
            20 -> "kPa"
            24 -> "m3/h"
            25 -> "m3"
            26 -> "Mpa"
            27 -> "V"
            28 -> "A"
            29, 30, 31 -> "mg/kg"
            22 -> "PCS"
            else -> ""
        }
    }

    /**
     * Codes 1000 to 1006 reuse the icons of codes 1 to 7, and the three groups from 1007 to 1021
     * share three icons. Any other code gets the custom-sensor drawable, so the result is never 0.
     */
    fun getSensorIcon(type: Int): Int {
        return when (type) {
            1, 1000 -> R.drawable.icon_temperature
            2, 1001 -> R.drawable.icon_humidity
            3, 1002 -> R.drawable.icon_pressure
            4, 1003 -> R.drawable.icon_light
            5, 1004 -> R.drawable.icon_rainfall
            6, 1005 -> R.drawable.icon_wind_speed
            7, 1006 -> R.drawable.icon_wind_direction
            8 -> R.drawable.icon_water_content
            9 -> R.drawable.icon_ec
            10 -> R.drawable.icon_pm2_5
            11 -> R.drawable.icon_pm10
            12 -> R.drawable.icon_noise
            13 -> R.drawable.icon_co2
            14 -> R.drawable.icon_co
            15 -> R.drawable.icon_ph
            16 -> R.drawable.icon_solar_radiation
            17 -> R.drawable.icon_do
            18 -> R.drawable.icon_par
            19 -> R.drawable.icon_liquid_level
            20 -> R.drawable.icon_soilwater_potential
            24 -> R.drawable.icon_flowmeter
            25 -> R.drawable.icon_watermeter
            26 -> R.drawable.icon_water_pressure
            27 -> R.drawable.icon_voltage
            28 -> R.drawable.icon_electron_current
            30 -> R.drawable.icon_phosphorus
            31 -> R.drawable.icon_potassium
            32 -> R.drawable.icon_angle
            22 -> R.drawable.icon_insect_killing_count
            1007, 1010, 1013, 1016, 1019 -> R.drawable.icon_temp0
            1008, 1011, 1014, 1017, 1020 -> R.drawable.icon_mois0
            1009, 1012, 1015, 1018, 1021 -> R.drawable.icon_ec2
            else -> R.drawable.icon_custom_sensor
        }
    }

    /**
     * Non-owners get the "_grey" variant of each icon. A name without a branch returns 0, which is
     * not a drawable id, and callers need to handle that case.
     */
    fun getDeviceIcon(isOwner: Boolean, type: Int, model: Int): Int {
        return when (getModelName(type, model)) {
            "FM1" -> if (isOwner) R.mipmap.icon_fm1 else R.mipmap.icon_fm1_grey
            "FM2" -> if (isOwner) R.mipmap.icon_fm2 else R.mipmap.icon_fm2_grey
            "IWS3", "IWS3S" -> if (isOwner) R.mipmap.icon_ht1 else R.mipmap.icon_ht1_grey
            "IHub1", "IHUB1S" -> if (isOwner) R.mipmap.icon_xbox else R.mipmap.icon_xbox_grey
            "ISM50", "ISM50S" -> if (isOwner) R.mipmap.icon_sm1 else R.mipmap.icon_sm1_grey
            "ITR25" -> if (isOwner) R.mipmap.icon_track else R.mipmap.icon_track_grey
            "IWS7", "IWS7S" -> if (isOwner) R.mipmap.icon_ws1 else R.mipmap.icon_ws1_grey
            "IFC13S", "IFC16S", "IFC16" -> if (isOwner) R.mipmap.icon_fc1 else R.mipmap.icon_fc1_grey
            "ITLPro(RTK)", "ITL(GPS)" -> if (isOwner) R.mipmap.icon_itr01 else R.mipmap.icon_itr01_grey
            else -> 0
        }
    }

    /**
     * Owners get the "_owner" variant. Names without a branch return 0, as in getDeviceIcon.
     */
    fun getNearDeviceIcon(isOwner: Boolean, type: Int, model: Int): Int {
        return when (getModelName(type, model)) {
            "FM1" -> if (isOwner) R.mipmap.near_icon_fm1_owner else R.mipmap.near_icon_fm1
            "FM2" -> if (isOwner) R.mipmap.near_icon_fm2_owner else R.mipmap.near_icon_fm2
            "IWS3", "IWS3S" -> if (isOwner) R.mipmap.near_icon_w3m4_owner else R.mipmap.near_icon_w3m4
            "IWS7", "IWS7S" -> if (isOwner) R.mipmap.near_icon_w3m2_owner else R.mipmap.near_icon_w3m2
            "IHub1", "IHUB1S" -> if (isOwner) R.mipmap.near_icon_xbox_owner else R.mipmap.near_icon_xbox
            "ISM50", "ISM50S" -> if (isOwner) R.mipmap.near_icon_soil_owner else R.mipmap.near_icon_soil
            "IFC13S", "IFC16S", "IFC16" -> if (isOwner) R.mipmap.near_icon_fc1_owner else R.mipmap.near_icon_fc1
            "ITLPro(RTK)", "ITL(GPS)" -> if (isOwner) R.mipmap.near_icon_itr01_owner else R.mipmap.near_icon_itr01
            else -> 0
        }
    }

    /**
     * Returns two ids: the base icon and its "_pre" variant, picked by ownership. Names that have
     * no branch here give {0, 0}, so callers should check for 0 before using either entry.
     */
    fun getNearDeviceIcons(isOwner: Boolean, type: Int, model: Int): IntArray {
        return when (getModelName(type, model)) {
            "FM1" -> if (isOwner) intArrayOf(R.mipmap.near_icon_fm1_owner, R.mipmap.near_icon_fm1_owner_pre) else intArrayOf(R.mipmap.near_icon_fm1, R.mipmap.near_icon_fm1_pre)
            "FM2" -> if (isOwner) intArrayOf(R.mipmap.near_icon_fm2_owner, R.mipmap.near_icon_fm2_owner_pre) else intArrayOf(R.mipmap.near_icon_fm2, R.mipmap.near_icon_fm2_pre)
            "IWS3", "IWS3S" -> if (isOwner) intArrayOf(R.mipmap.near_icon_w3m4_owner, R.mipmap.near_icon_w3m4_owner_pre) else intArrayOf(R.mipmap.near_icon_w3m4, R.mipmap.near_icon_w3m4_pre)
            "IHub1" -> if (isOwner) intArrayOf(R.mipmap.near_icon_xbox_owner, R.mipmap.near_icon_xbox_owner_pre) else intArrayOf(R.mipmap.near_icon_xbox, R.mipmap.near_icon_xbox_pre)
            "IWS7S" -> if (isOwner) intArrayOf(R.mipmap.near_icon_w3m2_owner, R.mipmap.near_icon_w3m2_owner_pre) else intArrayOf(R.mipmap.near_icon_w3m2, R.mipmap.near_icon_w3m2_pre)
            "ISM50", "ISM50S" -> if (isOwner) intArrayOf(R.mipmap.near_icon_soil_owner, R.mipmap.near_icon_soil_owner_pre) else intArrayOf(R.mipmap.near_icon_soil, R.mipmap.near_icon_soil_pre)
            "IFC13S", "IFC16S", "IFC16" -> if (isOwner) intArrayOf(R.mipmap.near_icon_fc1_owner, R.mipmap.near_icon_fc1_owner_pre) else intArrayOf(R.mipmap.near_icon_fc1, R.mipmap.near_icon_fc1_pre)
            "ITLPro(RTK)", "ITL(GPS)" -> if (isOwner) intArrayOf(R.mipmap.near_icon_itr01_owner, R.mipmap.near_icon_itr01_owner_pre) else intArrayOf(R.mipmap.near_icon_itr01, R.mipmap.near_icon_itr01_pre)
            else -> intArrayOf(0, 0)
        }
    }

    /**
     * Type 0 maps to the type_desc21 string resource. Codes that are not listed, including 21 and
     * 23, give an empty string instead of a resource.
     */
    fun getTypeDescription(type: Int): String {
        val formatter = ResourceFormatter.instance
        return when (type) {
            1 -> formatter.getString(R.string.type_desc1)
            2 -> formatter.getString(R.string.type_desc2)
            3 -> formatter.getString(R.string.type_desc3)
            4 -> formatter.getString(R.string.type_desc4)
            5 -> formatter.getString(R.string.type_desc5)
            6 -> formatter.getString(R.string.type_desc6)
            7 -> formatter.getString(R.string.type_desc7)
            8 -> formatter.getString(R.string.type_desc8)
            9 -> formatter.getString(R.string.type_desc9)
            10 -> formatter.getString(R.string.type_desc10)
            11 -> formatter.getString(R.string.type_desc11)
            14 -> formatter.getString(R.string.type_desc14)
            15 -> formatter.getString(R.string.type_desc15)
            19 -> formatter.getString(R.string.type_desc19)
            24 -> formatter.getString(R.string.type_desc24)
            25 -> formatter.getString(R.string.type_desc25)
            31 -> formatter.getString(R.string.type_desc31)
            32 -> formatter.getString(R.string.type_desc32)
            33 -> formatter.getString(R.string.type_desc33)
            27 -> formatter.getString(R.string.type_desc27)
            28 -> formatter.getString(R.string.type_desc28)
            12 -> formatter.getString(R.string.type_desc12)
            13 -> formatter.getString(R.string.type_desc13)
            16 -> formatter.getString(R.string.type_desc16)
            17 -> formatter.getString(R.string.type_desc17)
            18 -> formatter.getString(R.string.type_desc18)
            20 -> formatter.getString(R.string.type_desc20)
            26 -> formatter.getString(R.string.type_desc26)
            29 -> formatter.getString(R.string.type_desc29)
            30 -> formatter.getString(R.string.type_desc30)
            101 -> formatter.getString(R.string.type_desc101)
            100 -> formatter.getString(R.string.type_desc100)
            107 -> formatter.getString(R.string.type_desc107)
            22 -> formatter.getString(R.string.type_desc22)
            103 -> formatter.getString(R.string.type_desc103)
            0 -> formatter.getString(R.string.type_desc21)
            104 -> formatter.getString(R.string.type_desc104)
            105 -> formatter.getString(R.string.type_desc105)
            102 -> formatter.getString(R.string.type_desc102)
            106 -> formatter.getString(R.string.type_desc106)
            else -> ""
        }
    }

    /**
     * Only modes 0, 1 and 2 have icons; any other mode returns 0.
     */
    fun getModeIcon(mode: Int): Int {
        return when (mode) {
            1 -> R.mipmap.icon_single
            2 -> R.mipmap.icon_composite
            0 -> R.mipmap.icon_camera
            else -> 0
        }
    }

    /**
     * Only codes 100, 101, 104 and 105 have their own drawable, and every other code, including
     * sensor codes, gets the custom-controller drawable.
     */
    fun getTypeDrawable(type: Int): Int {
        return when (type) {
            101 -> R.drawable.icon_water_valve
            100 -> R.drawable.icon_switch
            104 -> R.drawable.icon_ball_valve
            105 -> R.drawable.icon_start_box
            else -> R.drawable.icon_custom_controller
        }
    }

    fun searchDevices(pram: Map<String, Any>, callBack: (List<DeviceBean>) -> Unit) {
        // The coroutine is started on the main dispatcher, so callBack always runs on the main
        // thread, whether it gets the results or the empty list after an error.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response: RespHomeDevice = withContext(Dispatchers.IO) {
                    // execute() blocks, which is why this call is wrapped in the IO context. A
                    // null body makes !! throw, and the catch below handles that like any other
                    // exception.
                    CloudApiClient.instance.getApi().search(pram).execute().body()!!
                }
                val devices = response.devices
                if (devices == null) {
                    callBack(emptyList())
                } else {
                    callBack(sortDevices(devices))
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                callBack(emptyList())
            }
        }
    }

    /**
     * Wraps the id and config in a DeviceConfig and returns it as the JsBridge type.
     */
    fun createDeviceItem(deviceId: String, config: ConfigV2Bean): JsBridge {
        return DeviceConfig(deviceId, config)
    }

    /**
     * Drops unsupported models, then puts online devices (status 1) before all others, with each
     * group sorted by unread count from high to low. sortByDescending is stable, so ties keep
     * their input order. For example, A(status 1, unread 0), B(status 0, unread 5) and C(status 1,
     * unread 3) come out as C, A, B.
     */
    fun sortDevices(devices: List<DeviceBean>): List<DeviceBean> {
        if (devices.isEmpty()) {
            return emptyList()
        }
        val supportedDevices = devices.filter { isSupportedModel(it.type, it.model) }
        val sortedDevices = mutableListOf<DeviceBean>()

        val onlineDevices = mutableListOf<DeviceBean>()
        val offlineDevices = mutableListOf<DeviceBean>()

        for (device in supportedDevices) {
            // Any status other than 1, including unknown values, counts as offline.
            if (device.status == 1) {
                onlineDevices.add(device)
            } else {
                offlineDevices.add(device)
            }
        }

        onlineDevices.sortByDescending { it.unread }
        offlineDevices.sortByDescending { it.unread }

        sortedDevices.addAll(onlineDevices)
        sortedDevices.addAll(offlineDevices)

        return sortedDevices
    }

    /**
     * Uses the same isSupportedModel rule as sortDevices but keeps the input order.
     */
    fun filterAuthorizedDevices(devices: List<AuthorizedDeviceBean>): List<AuthorizedDeviceBean> {
        if (devices.isEmpty()) {
            return emptyList()
        }
        return devices.filter { isSupportedModel(it.type, it.model) }
    }

    /**
     * Returns the first data point whose type matches exactly. A null list is treated as empty, so
     * the result is null when there is no match.
     */
    fun findDataPoint(dataPoints: List<DataPointBean>?, type: String): DataPointBean? {
        for (bean in dataPoints ?: emptyList()) {
            if (type == bean.type) {
                return bean
            }
        }
        return null
    }

    /**
     * Converts by writing the source to JSON and reading it back as clazz, so fields are matched
     * by their JSON names. Fields that do not match are left at whatever Gson assigns.
     */
    fun <T> convertValue(source: Any?, clazz: Class<T>): T {
        val json = JsonUtil.getGson().toJson(source)
        return JsonUtil.getGson().fromJson(json, clazz)
    }

    /**
     * Only the data payload goes through the Gson round trip; created_at and type are copied
     * across unchanged.
     */
    fun <T> toAbstractData(source: DataPointBean, clazz: Class<T>): AbstractData<T> {
        val dataJson = JsonUtil.getGson().toJson(source.data)
        val parsedData = JsonUtil.getGson().fromJson(dataJson, clazz)
        return AbstractData(source.created_at, source.type, parsedData)
    }

    /**
     * Combines the lookup of findDataPoint with the conversion of toAbstractData: only the first
     * matching point is converted, and the result is null when none matches or the list is null.
     */
    fun <T> findAbstractData(dataPoints: List<DataPointBean>?, type: String, clazz: Class<T>): AbstractData<T>? {
        for (bean in dataPoints ?: emptyList()) {
            if (type == bean.type) {
                val dataJson = JsonUtil.getGson().toJson(bean.data)
                val parsedData = JsonUtil.getGson().fromJson(dataJson, clazz)
                return AbstractData(bean.created_at, bean.type, parsedData)
            }
        }
        return null
    }
}
