/*
 * Turns raw device readings and codes into display strings and resource ids for the UI. String and
 * drawable lookups use one Resources object taken from App.instance when the object is first
 * touched. Sensor readings arrive untyped; the level and icon methods cast them to Double, round
 * half-up to one decimal, then walk descending thresholds so the first matching branch wins.
 * getLevelText and getLevelIcon dispatch to those methods by a numeric type, while the signal,
 * battery, carrier, network and wind helpers map inputs straight to strings or drawable ids.
 */
package app.util

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat

import com.ralranix.iot.dm.app.App
import com.ralranix.iot.dm.app.R

import java.math.BigDecimal

object ResourceFormatter {

    /**
     * Lets Java callers reach the object through a static field.
     */
    @JvmField
    val instance = this

    /**
     * Read once at object initialization, so App.instance must already be set before the first
     * call to any member.
     */
    private val resources =   App.instance.resources



    fun getResources(): Resources = resources


    fun getString(@StringRes id: Int): String {
        val string = resources.getString(id)
        return string
    }

    /**
     * formatArgs are spread into the format-string lookup, so their count and types must match the
     * resource's placeholders.
     */
    fun getFormattedString(@StringRes id: Int, vararg formatArgs: Any?): String =
            resources.getString(id, *formatArgs)


    /**
     * Resolved through ContextCompat against the application context rather than the cached
     * resources field.
     */
    fun getColor(@ColorRes id: Int): Int =
            ContextCompat.getColor(App.instance, id)


    fun getDrawable(@DrawableRes id: Int): Drawable =
            resources.getDrawable(id)



    /** A Number's whole part, a String parsed as a whole number, any other value Int.MIN_VALUE. */
    fun Any.toInt(): Int = when (this) {
        is Number -> this.toInt()
        is String -> this.toIntOrNull()!!
        else -> Int.MIN_VALUE
    }

    /**
     * Several codes share one carrier string: 00, 02 and 07 give one, 01 and 06 another, 03, 05
     * and 11 a third, 20 a fourth; any other key gives the unknown-carrier string.
     */
    fun getCarrierName(key: String): String = when (key) {

        "00" -> getString(R.string.china_Mobile)

        "02" -> getString(R.string.china_Mobile)

        "01" -> getString(R.string.china_Unicom)

        "06" -> getString(R.string.china_Unicom)

        "03" -> getString(R.string.china_Telecom)

        "05" -> getString(R.string.china_Telecom)

        "11" -> getString(R.string.china_Telecom)

        "07" -> getString(R.string.china_Mobile)

        "20" -> getString(R.string.china_Railcom)

        else -> getString(R.string.unknown_Carrier)

    }


    /**
     * 网络类型转换2G，3G，4G
     */
    fun getNetworkGeneration(network:String): String {

        var networkType = ""

        // Matching is exact and case-sensitive, so "lte" or an unlisted type returns an empty
        // string rather than a generation.
        when (network) {

            "LTE",
            "1XLTE" -> networkType = "4G"

            "WCDMA",
            "TDS-CDMA",
            "EVDO",
                "HYBRID" ->networkType = "3G"
            "GPRS" -> networkType = "2G"
            else ->{
                networkType = ""
            }
        }

        return networkType

    }


    //列表显示电平
    fun formatValue(any: Any?): String {

        // Null shows as "- -"; only Double values go through NumberFormatUtil, so a Float or Int
        // prints via its own toString.
        any?.let {

            if (any is Double) {

                return NumberFormatUtil.formatSmart(any)

            } else {

                return any.toString()

            }

        } ?: return "- -"

    }



    // Type 1: temperature, 2: humidity, 5: rainfall; any other type has no icon
    fun getLevelIcon(type: Int, value: Any): Int = when (type) {

        1 -> getTemperatureIcon(value)

        2 -> getHumidityIcon(value)

        5 -> getRainfallIcon(value)

        else -> 0

    }


    // Type 1: temperature, 2: humidity, 5: rainfall; any other type has no text
    fun getLevelText(type: Int, value: Any): String = when (type) {

        1 -> getTemperatureLevel(value)

        2 -> getHumidityLevel(value)

        5 -> getRainfallLevel(value)

        else -> ""

    }



    /**
     * Bands run from strongest down with inclusive lower bounds: -65 gives bar 4, -70 bar 3, -100
     * bar 1, below -105 bar 0; isWhite picks the wifi icon set over the signal set.
     */
    fun getWifiIcon(dBm: Int, isWhite: Boolean): Int {

        return when {

            dBm >= -65 -> if (isWhite) R.mipmap.icon_wifi4 else R.mipmap.icon_signal4

            dBm >= -75 -> if (isWhite) R.mipmap.icon_wifi3 else R.mipmap.icon_signal3

            dBm >= -88 -> if (isWhite) R.mipmap.icon_wifi2 else R.mipmap.icon_signal2

            dBm >= -105 -> if (isWhite) R.mipmap.icon_wifi1 else R.mipmap.icon_signal1

            else -> if (isWhite) R.mipmap.icon_wifi0 else R.mipmap.icon_signal0

        }

    }


    /**
     * Bands are 75 and up, 50 to 74, 25 to 49, 1 to 24 and exactly 0, each with a charging
     * variant; a negative level ignores charg_status and gives the DC icon. For example 60 while
     * charging gives icon_electricity3_charge.
     */
    fun getBatteryIcon(battAttribute1: Int, charg_status: Boolean) = when {
        //充电状态
        battAttribute1 >= 75 -> {
            if (charg_status) {
                R.mipmap.icon_electricity4_charge
            } else {
                R.mipmap.icon_electricity4
            }
        }

        battAttribute1 >= 50 -> {
            if (charg_status) {
                R.mipmap.icon_electricity3_charge

            } else {
                R.mipmap.icon_electricity3
            }

        }

        battAttribute1 >= 25 -> {

            if (charg_status) {
                R.mipmap.icon_electricity2_charge

            } else {
                R.mipmap.icon_electricity2
            }

        }

        battAttribute1 > 0 -> {

            if (charg_status) {
                R.mipmap.icon_electricity1_charge
            } else {
                R.mipmap.icon_electricity1
            }

        }


        battAttribute1 == 0 -> {

            if (charg_status) {
                R.mipmap.icon_electricity0_charge
            } else {
                R.mipmap.icon_electricity0
            }

        }
        else -> R.mipmap.icon_charge_dc
    }


    fun getTemperatureLevel(temp: Any?): String {

        try {

            // A value that is not a Double, such as an Int 20 or null, makes this cast throw; the
            // catch below turns that into an empty string.
            temp as Double

            // Double.MAX_VALUE and Double.MIN_VALUE, the latter Kotlin's smallest positive double,
            // are treated as no reading.
            if (temp == Double.MAX_VALUE || temp == Double.MIN_VALUE) {

                return ""

            } else {

                // Rounding happens before comparing, so 35.04 becomes 35.0, fails the strict > 35
                // test and lands on level_temp_hot2.
                val format = BigDecimal(temp).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()

                return when {

                    format > 35 -> getString(R.string.level_temp_hot1)

                    format > 28 -> getString(R.string.level_temp_hot2)

                    format > 18 -> getString(R.string.level_temp_warm)

                    format > 14 -> getString(R.string.level_temp_gentle)

                    format > 5 -> getString(R.string.level_temp_cool1)

                    format > -10 -> getString(R.string.level_temp_cool2)

                    format > -20 -> getString(R.string.level_temp_cool3)

                    else -> getString(R.string.level_temp_cool4)
                }

            }

        } catch (e: Throwable) {

            e.printStackTrace()

            return ""

        }

    }


    fun getHumidityLevel(humidity: Any?): String {

        try {

            // Same cast-then-catch handling as getTemperatureLevel: any non-Double input returns
            // an empty string.
            humidity as Double

            if (humidity == Double.MAX_VALUE || humidity == Double.MIN_VALUE) {

                return ""

            } else {

                val format = BigDecimal(humidity).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()

                return when {

                    // Strict bounds: 65.0 is suitable and 65.1 damp, 30.0 dry and 30.1 suitable.
                    format > 65 -> getString(R.string.level_humidity_damp)

                    format > 30 -> getString(R.string.level_humidity_suitable)

                    else -> getString(R.string.level_humidity_dry)

                }

            }

        } catch (e: Throwable) {

            e.printStackTrace()

            return ""

        }

    }

    fun getRainfallLevel(rainfall: Any?): String {

        try {

            rainfall as Double

            if (rainfall == Double.MAX_VALUE || rainfall == Double.MIN_VALUE) {

                return ""

            } else {

                val format = BigDecimal(rainfall).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()

                return when {

                    // These lower bounds are inclusive: 2.56 rounds to 2.6 and is M, while 0.04
                    // rounds to 0.0 and gets level_rainfall_None.
                    format >= 16 -> getString(R.string.level_rainfall_XL)

                    format >= 8.1 -> getString(R.string.level_rainfall_L)

                    format >= 2.6 -> getString(R.string.level_rainfall_M)

                    format > 0 -> getString(R.string.level_rainfall_S)

                    else -> getString(R.string.level_rainfall_None)

                }

            }

        } catch (e: Throwable) {

            e.printStackTrace()

            return ""

        }

    }


    fun getTemperatureIcon(temp: Any?): Int {

        try {

            // Non-Double input is caught below and returns 0, the same no-icon value getLevelIcon
            // uses.
            temp as Double

            if (temp == Double.MAX_VALUE || temp == Double.MIN_VALUE) {

                return 0

            } else {


                val format = BigDecimal(temp).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()

                return when {

                    // Same bands as getTemperatureLevel, with the color index rising toward both
                    // extremes: above 35 and at or below -20 both give shape_tmep_color5.
                    format > 35 -> R.drawable.shape_tmep_color5

                    format > 28 -> R.drawable.shape_tmep_color4

                    format > 18 -> R.drawable.shape_tmep_color3

                    format > 14 -> R.drawable.shape_tmep_color2

                    format > 5 -> R.drawable.shape_tmep_color1

                    format > -10 -> R.drawable.shape_tmep_color3

                    format > -20 -> R.drawable.shape_tmep_color4

                    else -> R.drawable.shape_tmep_color5

                }

            }

        } catch (e: Throwable) {

            e.printStackTrace()

            return 0

        }

    }


    fun getWindLevel(w_dir: Any?, w_speed: Any?): String {

        // Either value null gives the calm string; the casts below sit outside any try, so a
        // non-Double argument throws to the caller.
        if (w_dir == null || w_speed == null) {

            return getString(R.string.wind_speed_0)

        } else {

            w_dir as Double

            w_speed as Double

            // Zero speed returns calm text alone; speeds up to 0.2 reach the same calm text but
            // with a direction prefix.
            if (w_speed == 0.0) {

                return getString(R.string.wind_speed_0)

            }

            val angle = w_dir.toDouble()

            // Eight 45-degree sectors around the compass points; 337.6 and above and below 22.6
            // both map to north, so 90 gives east and 200 south.
            val windDirName = when {

                angle >= 337.6 -> getString(R.string.wind_direction_N)

                angle >= 292.6 -> getString(R.string.wind_direction_WN)

                angle >= 247.6 -> getString(R.string.wind_direction_W)

                angle >= 202.6 -> getString(R.string.wind_direction_WS)

                angle >= 157.6 -> getString(R.string.wind_direction_S)

                angle >= 112.6 -> getString(R.string.wind_direction_ES)

                angle >= 67.6 -> getString(R.string.wind_direction_E)

                angle >= 22.6 -> getString(R.string.wind_direction_EN)

                else -> getString(R.string.wind_direction_N)

            }


            val speed = w_speed.toDouble()

            // Strict lower bounds from the top band down: 5.0 gives wind_speed_3, while exactly
            // 3.4 gives wind_speed_2.
            val windSpeedName = when {

                speed > 61.3 -> getString(R.string.wind_speed_18)

                speed > 56.0 -> getString(R.string.wind_speed_17)

                speed > 50.9 -> getString(R.string.wind_speed_16)

                speed > 46.1 -> getString(R.string.wind_speed_15)

                speed > 41.4 -> getString(R.string.wind_speed_14)

                speed > 36.1 -> getString(R.string.wind_speed_13)

                speed > 32.6 -> getString(R.string.wind_speed_12)

                speed > 28.5 -> getString(R.string.wind_speed_11)

                speed > 24.5 -> getString(R.string.wind_speed_10)

                speed > 20.8 -> getString(R.string.wind_speed_9)

                speed > 17.2 -> getString(R.string.wind_speed_8)

                speed > 13.9 -> getString(R.string.wind_speed_7)

                speed > 10.8 -> getString(R.string.wind_speed_6)

                speed > 8.0 -> getString(R.string.wind_speed_5)

                speed > 5.5 -> getString(R.string.wind_speed_4)

                speed > 3.4 -> getString(R.string.wind_speed_3)

                speed > 1.6 -> getString(R.string.wind_speed_2)

                speed > 0.2 -> getString(R.string.wind_speed_1)

                else -> getString(R.string.wind_speed_0)

            }

            // Direction text comes first, then strength, with no separator.
            return windDirName + windSpeedName

        }

    }

    fun getHumidityIcon(humidity: Any?): Int {

        try {

            // Non-Double input is caught below and returns 0.
            humidity as Double

            if (humidity == Double.MAX_VALUE || humidity == Double.MIN_VALUE) {

                return 0

            } else {


                val format = BigDecimal(humidity).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()


                return when {

                    format >= 65 -> R.drawable.shape_tmep_color1
                    format > 30 -> R.drawable.shape_tmep_color2
                    else -> R.drawable.shape_tmep_color5
                }

            }

        } catch (e: Throwable) {

            e.printStackTrace()

            return 0

        }

    }

    fun getRainfallIcon(rainfall: Any?): Int {

        try {

            rainfall as Double

            if (rainfall == Double.MAX_VALUE || rainfall == Double.MIN_VALUE) {

                return 0

            } else {


                val format = BigDecimal(rainfall).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()


                return when {

                    // Same inclusive bands as getRainfallLevel, so icon and text match for one
                    // rounded value.
                    format >= 16 -> R.drawable.shape_rainfall_color5
                    format >= 8.1 -> R.drawable.shape_rainfall_color4
                    format >= 2.6 -> R.drawable.shape_rainfall_color3
                    format > 0 -> R.drawable.shape_rainfall_color2

                    else -> R.drawable.shape_rainfall_color1

                }

            }

        } catch (e: Throwable) {

            e.printStackTrace()

            return 0

        }

    }


    fun getIlluminationLevel( light: Any?): String {

        if (light != null) {

            // Only null is guarded; a non-null value that is not a Double makes this cast throw,
            // since no try surrounds it.
            val format = BigDecimal(light as Double).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()

            return when {

                // 300.04 rounds to 300.0 and, failing the strict > 300, is weak; zero or negative
                // readings show as none.
                format > 10000 -> getString(R.string.level_Illumination_strong)

                format > 300 -> getString(R.string.level_Illumination_middle)

                format > 0 -> getString(R.string.level_Illumination_weak)

                else -> getString(R.string.level_Illumination_none)

            }

        } else {

            return getString(R.string.level_Illumination_none)

        }

    }




    fun getWaterContentLevel(water: Any?): String {

        // Null gives water_content_0, which no numeric reading reaches; readings at or below 5
        // give water_content_5.
        if (water != null) {

            // The cast is unguarded as in getIlluminationLevel; 12.04 rounds to 12.0 and, failing
            // the strict > 12, gives water_content_4.
            val format = BigDecimal(water as Double).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()

            return when {

                format > 20 -> getString(R.string.water_content_1)

                format > 15 -> getString(R.string.water_content_2)

                format > 12 -> getString(R.string.water_content_3)

                format > 5 -> getString(R.string.water_content_4)

                else -> getString(R.string.water_content_5)

            }

        } else {

            return getString(R.string.water_content_0)

        }

    }

    /** A sensor variable's number field (its "type" or "index"), sent as a number or as text. */
    fun variable(value: Any): Int = when (value) {
        is Number -> value.toInt()
        else -> value.toString().toDouble().toInt()
    }

}
