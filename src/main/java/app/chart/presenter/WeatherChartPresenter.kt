/*
 * Builds and caches chart series for four fixed weather quantities for each time range, and passes
 * the series for the current selection to the view. showHistory fills range key 0 from
 * splitIntoPastAndToday groups, while showPoints and showLatest fill keys 1 and 2 through
 * buildStatSeries with boundaries 30 and 365. Inner keys are fixed: 0 rainfall, 1 wind_speed, 2
 * soil_moisture, 3 soil_temperature. Points are read through DeviceHelper.toAbstractData, as
 * FM2BeanS for the statistics and FM2BeanW for raw history, and every numeric field is cast to
 * Double.
 */
package app.chart.presenter

import android.util.SparseArray

import com.ralranix.iot.dm.app.data.ChartMMAvgData
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.FM2BeanS
import com.ralranix.iot.dm.app.data.net.response.FM2BeanW

import com.github.mikephil.charting.data.Entry
import app.device.DeviceHelper
import app.util.NumberFormatUtil

import ui.chart.option.callback.ChartDataView

class WeatherChartPresenter(val deviceId: String, view: ChartDataView) :
    BaseChartPresenter(view) {
    /**
     * The outer key is the range filled by the show callbacks; the inner key is the quantity
     * position.
     */
    val seriesByRange = SparseArray<SparseArray<List<Array<Entry>>>>()

    override fun showPoints(dataPoints: List<DataPointBean>) {
        // Empty input stores an empty map, so onRangeChanged shows an empty series rather than
        // calling loadData again.
        if (dataPoints.isEmpty()) seriesByRange.put(1, SparseArray())
        else seriesByRange.put(1, buildStatSeries(dataPoints, 30))
    }

    override fun showLatest(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) seriesByRange.put(2, SparseArray())
        else seriesByRange.put(2, buildStatSeries(dataPoints, 365))
    }

    override fun showHistory(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            seriesByRange.put(0, SparseArray())
        } else {
            val groups = splitIntoPastAndToday(dataPoints)
            seriesByRange.put(0, buildRawSeries(groups))
        }
    }

    override fun onRangeChanged() {
        val rangeMap = seriesByRange[selectedMin()]
        if (rangeMap != null) {
            val series = rangeMap[selectedMax()]
            // The series is null when the stored map is one of the empty maps kept for empty
            // input.
            if (series.isNullOrEmpty()) callback.showSeries(emptyList())
            else {
                // In ranges 1 and 2, only quantity 0, rainfall, goes to showThreeSeries.
                if (selectedMin() > 0 && selectedMax() == 0)
                    callback.showThreeSeries(series)
                else
                    callback.showSeries(series)
            }
        } else loadData(deviceId, "weather")
    }

    /**
     * Collects one ChartMMAvgData per point for each quantity whose statistics are present, then
     * converts each list with boundary: rainfall goes through buildAvgEntries and the other three
     * through buildMinMaxAvgEntries.
     */
    fun buildStatSeries(
        points: List<DataPointBean>,
        boundary: Int
    ): SparseArray<List<Array<Entry>>> {
        val rainfall = mutableListOf<ChartMMAvgData>()
        val windSpeed = mutableListOf<ChartMMAvgData>()
        val soilMoisture = mutableListOf<ChartMMAvgData>()
        val soilTemperature = mutableListOf<ChartMMAvgData>()

        points.forEach { raw ->
            val abstractData = DeviceHelper.toAbstractData(raw, FM2BeanS::class.java) ?: return@forEach
            val entity = abstractData.data ?: return@forEach
            val date = abstractData.created_at

            entity.rainfall?.let { s ->
                val max = s.max
                val min = s.min
                // Rainfall needs only max and min, and its values are not rounded; max 5.0 and min
                // 1.5 give a third value of 3.5.
                if (max != null && min != null) {
                    // The cast throws ClassCastException if the field holds anything other than a
                    // Double.
                    val maxValue = max as Double
                    val minValue = min as Double
                    // rainfall keeps the max-min spread as its third value
                    rainfall.add(ChartMMAvgData(date, maxValue, minValue, maxValue - minValue))
                }
            }

            entity.wind_speed?.let { s ->
                val max = s.max
                val min = s.min
                val average = s.average
                // Each quantity is checked on its own, so one point may add to some lists and not
                // to others.
                if (max != null && min != null && average != null) {
                    windSpeed.add(
                        ChartMMAvgData(
                            date,
                            NumberFormatUtil.roundToOneDecimal(max as Double),
                            NumberFormatUtil.roundToOneDecimal(min as Double),
                            NumberFormatUtil.roundToOneDecimal(average as Double)
                        )
                    )
                }
            }

            entity.soil_moisture?.let { s ->
                val max = s.max
                val min = s.min
                val average = s.average
                if (max != null && min != null && average != null) {
                    soilMoisture.add(
                        ChartMMAvgData(
                            date,
                            NumberFormatUtil.roundToOneDecimal(max as Double),
                            NumberFormatUtil.roundToOneDecimal(min as Double),
                            NumberFormatUtil.roundToOneDecimal(average as Double)
                        )
                    )
                }
            }

            entity.soil_temperature?.let { s ->
                val max = s.max
                val min = s.min
                val average = s.average
                if (max != null && min != null && average != null) {
                    soilTemperature.add(
                        ChartMMAvgData(
                            date,
                            NumberFormatUtil.roundToOneDecimal(max as Double),
                            NumberFormatUtil.roundToOneDecimal(min as Double),
                            NumberFormatUtil.roundToOneDecimal(average as Double)
                        )
                    )
                }
            }
        }

        val rainFallEntries = mutableListOf<Array<Entry>>()
        val windSpeedEntries = mutableListOf<Array<Entry>>()
        val soilMoistureEntries = mutableListOf<Array<Entry>>()
        val soilTemperatureEntries = mutableListOf<Array<Entry>>()

        // All four lists are converted even when they are empty.
        rainFallEntries.addAll(buildAvgEntries(rainfall, boundary))
        windSpeedEntries.addAll(buildMinMaxAvgEntries(windSpeed, boundary))
        soilMoistureEntries.addAll(buildMinMaxAvgEntries(soilMoisture, boundary))
        soilTemperatureEntries.addAll(buildMinMaxAvgEntries(soilTemperature, boundary))

        // The keys are fixed; key 0 is the series that onRangeChanged sends to showThreeSeries in
        // the stat ranges.
        val seriesMap = SparseArray<List<Array<Entry>>>()
        seriesMap.put(0, rainFallEntries)
        seriesMap.put(1, windSpeedEntries)
        seriesMap.put(2, soilMoistureEntries)
        seriesMap.put(3, soilTemperatureEntries)
        return seriesMap
    }

    /**
     * Returns, for each quantity, one buildHourlyAverages array per group from
     * splitIntoPastAndToday, in group order.
     */
    fun buildRawSeries(rawGroups: List<List<DataPointBean>>):
            SparseArray<List<Array<Entry>>> {
        val rainLists = mutableListOf<Array<Entry>>()
        val windSpdLists = mutableListOf<Array<Entry>>()
        val soilMoistureLists = mutableListOf<Array<Entry>>()
        val soilTempLists = mutableListOf<Array<Entry>>()
        rawGroups.forEach { groups ->
            val rainP = mutableListOf<ChartPoint>()
            val windSpd = mutableListOf<ChartPoint>()
            val soilM = mutableListOf<ChartPoint>()
            val soilT = mutableListOf<ChartPoint>()
            groups.forEach { point ->
                val abstractData = DeviceHelper.toAbstractData(point, FM2BeanW::class.java)
                val bean = abstractData?.data
                // Points whose conversion or data is null add nothing, and a null field skips only
                // that quantity.
                if (abstractData != null && bean != null) {
                    val date = abstractData.created_at
                    // FM2BeanW fields hold single raw readings, each cast to Double, which throws
                    // for any other type.
                    bean.rainfall?.let { rainP += ChartPoint(date, it as Double) }
                    bean.wind_speed?.let { windSpd += ChartPoint(date, it as Double) }
                    bean.soil_moisture?.let { soilM += ChartPoint(date, it as Double) }
                    bean.soil_temperature?.let { soilT += ChartPoint(date, it as Double) }
                }
            }
            // Runs for every group even when it has no readings, so each quantity list ends with
            // rawGroups.size arrays.
            rainLists += buildHourlyAverages(rainP)
            windSpdLists += buildHourlyAverages(windSpd)
            soilMoistureLists += buildHourlyAverages(soilM)
            soilTempLists += buildHourlyAverages(soilT)
        }
        val result = SparseArray<List<Array<Entry>>>()
        result.put(0, rainLists)
        result.put(1, windSpdLists)
        result.put(2, soilMoistureLists)
        result.put(3, soilTempLists)
        return result
    }
}
