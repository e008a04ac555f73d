/*
 * Turns a device's data points into two chart series for each time range, temperature under key 0
 * and humidity under key 1, and caches them by range index along with max, min and average
 * statistics. Day data is decoded as FM1BeanS, which holds per-point max, min and average values.
 * Hour data is decoded as FM1BeanW, which holds single readings. refreshChart only reads the two
 * caches that the load methods fill, so a range that was never loaded shows the no-data state.
 * Separately, it fetches and shows the month-to-date accumulated temperature and opens a detail
 * screen when that block is tapped.
 */
package com.ralranix.iot.dm.app.device.chart

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.FM1BeanS
import com.ralranix.iot.dm.app.data.net.response.FM1BeanW
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.TimeUtils
import com.github.mikephil.charting.data.Entry
import kotlinx.android.synthetic.main.layout_chart_device_fm1.*
import me.yokeyword.fragmentation.SupportFragment
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChartXSTEMPFragment : ChartBaseFragment<SparseArray<List<Entry>>, SparseArray<DoubleArray>>() {

    /**
     * Points that fail to decode are skipped. A point adds to a series only when its max, min and
     * average are all non-null. The rounded average is what gets plotted, while the unrounded
     * triple goes into the statistics list.
     */
    override fun loadDaysData(rangeIndex: Int, dataPoints: List<DataPointBean>) {
        val dataList = ArrayList<ChartPoint>()
        val dataList2 = ArrayList<ChartPoint>()
        val maxMinAvgList1 = ArrayList<DoubleArray>()
        val maxMinAvgList2 = ArrayList<DoubleArray>()
        for (item in dataPoints) {
            val abstractData = DeviceHelper.toAbstractData(item, FM1BeanS::class.java) ?: continue
            abstractData.data?.apply {
                val created = abstractData.created_at

                temperature?.apply {
                    if (max != null && min != null && average != null) {
                        val formatAverage = NumberFormatUtil.roundToOneDecimal(average as Double)
                        dataList.add(ChartPoint(created, formatAverage))
                        // The array order is max, min, average, and computeMaxMinAvgFromArrays
                        // receives the list in that order.
                        maxMinAvgList1.add(doubleArrayOf(max as Double, min as Double, average as Double))
                    }

                }

                humidity?.apply {
                    if (max != null && min != null && average != null) {
                        val formatAverage = NumberFormatUtil.roundToOneDecimal(average as Double)
                        dataList2.add(ChartPoint(created, formatAverage))
                        maxMinAvgList2.add(doubleArrayOf(max as Double, min as Double, average as Double))
                    }

                }

            }
        }
        // Series keys 0 and 1 line up with the order of getTitles and getColors. Putting a range
        // again replaces its earlier entry.
        val entryArray = SparseArray<List<Entry>>()
        entryArray.put(0, convertToDayEntries(dataList))
        entryArray.put(1, convertToDayEntries(dataList2))
        cacheChartData.put(rangeIndex, entryArray)

        val maxMinAvgArray = SparseArray<DoubleArray>()
        maxMinAvgArray.put(0, computeMaxMinAvgFromArrays(maxMinAvgList1))
        maxMinAvgArray.put(1, computeMaxMinAvgFromArrays(maxMinAvgList2))
        cacheMaxMinAvgData.put(rangeIndex, maxMinAvgArray)
    }

    /**
     * Temperature and humidity are checked separately, so a point missing one value still adds the
     * other. The two series can therefore differ in length. Here the statistics come straight from
     * the plotted points.
     */
    override fun loadHoursData(rangeIndex: Int, dataPoints: List<DataPointBean>) {
        val dataList = ArrayList<ChartPoint>()
        val dataList2 = ArrayList<ChartPoint>()
        for (item in dataPoints) {
            val abstractData = DeviceHelper.toAbstractData(item, FM1BeanW::class.java) ?: continue
            abstractData.data?.apply {
                val created = abstractData.created_at
                temperature?.let {
                    dataList.add(ChartPoint(created, it))
                }

                humidity?.let {
                    dataList2.add(ChartPoint(created, it))
                }
            }
        }

        val entryArray = SparseArray<List<Entry>>()
        entryArray.put(0, convertToHourlyEntries(dataList))
        entryArray.put(1, convertToHourlyEntries(dataList2))
        cacheChartData.put(rangeIndex, entryArray)

        val maxMinAvgArray = SparseArray<DoubleArray>()
        maxMinAvgArray.put(0, computeMaxMinAvg(dataList))
        maxMinAvgArray.put(1, computeMaxMinAvg(dataList2))
        cacheMaxMinAvgData.put(rangeIndex, maxMinAvgArray)
    }

    override fun refreshChart(rangeIndex: Int, seriesIndex: Int) {
        // The outer key is rangeIndex and the inner key is seriesIndex, the same layout in which
        // loadDaysData and loadHoursData fill the cache.
        val chartDataList = cacheChartData.get(rangeIndex)?.get(seriesIndex)
        // A missing range, a missing series and an empty list all fall into the else branch.
        if (chartDataList?.isNotEmpty() == true) {
            setNoDataVisible(true)
            drawChart(chartDataList)
            val maxMinAvgDataList = cacheMaxMinAvgData.get(rangeIndex)?.get(seriesIndex)
            showStatistics(maxMinAvgDataList)
        } else {
            setNoDataVisible(false)
        }
    }

    override fun createChartCache(): SparseArray<SparseArray<List<Entry>>> {
        return SparseArray()
    }

    override fun createMaxMinAvgCache(): SparseArray<SparseArray<DoubleArray>> {
        return SparseArray()
    }

    override fun getColors(): List<String> {
        // Index 0 is the temperature colour and index 1 is the humidity colour, matching the
        // series keys.
        return listOf("#569aff", "#ff9976")
    }

    override fun getFillColors(): List<String> {
        return listOf("#40cee6fe", "#40ffefea")
    }

    override fun getTitles(): List<String> {
        return listOf(
            getString(R.string.temperature), getString(R.string.humidity)
        )
    }

    override fun getUnit(): String {
        // selectedRange picks from units, so it must stay 0 or 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return units[selectedRange]
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_chart_device_fm1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Shows a date span from one day ago to now, with each end in its own format string. It then
     * starts the accumulated temperature request.
     */
    fun initView() {
        fl_sunlight.visibility = View.GONE
        val endCalendar = Date()
        val startCalendar = TimeUtils.daysAgo(1)
        val startDateStr = TimeUtils.formatDate(startCalendar, getString(R.string.format_Year_to_day))
        val endDateStr = TimeUtils.formatDate(endCalendar, getString(R.string.format_Year_to_month2))

        tv_date1.text = startDateStr
        tv_date2.text = endDateStr
        // This needs the "deviceId" argument that newInstance stores; without it, !! throws.
        val deviceId = arguments!!.getString("deviceId")!!
        getAccumulatedTemperature(deviceId)
        // The cast requires the parent fragment to be a SupportFragment, which is what start is
        // called on.
        layout_accumulate
            .setOnClickListener {
                ((parentFragment) as SupportFragment)
                    .start(FragmentAccumulatedTemperature.newInstance(deviceId))
            }
    }

    /**
     * The "- -" placeholder is shown and the unit is hidden until a non-empty result arrives. An
     * empty list or any exception leaves the placeholder in place. The time span runs from the
     * start of the current month to the end of today.
     */
    fun getAccumulatedTemperature(deviceId: String) {
        tv_temperature.text = "- -"
        tv_temperature_unit.visibility = View.GONE

        val endDate = Date()
        val startTime = TimeUtils.getMonthStartSeconds(endDate)
        val endTime = TimeUtils.getDayEndSeconds(endDate)
        // The request runs on the IO dispatcher, and the views are only touched back on Main.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    // A null body makes !! throw, and the catch below absorbs it.
                    CloudApiClient.instance.getApi().getAccumulateStatistics(deviceId, startTime, endTime).execute().body()!!
                }
                val list = response.datas
                if (!list.isNullOrEmpty()) {
                    var accumulate = 0.0
                    for (item in list) {
                        // Each item's data value is converted to Double and added up. For example,
                        // items holding 3.5 and 4 give 7.5, which is then passed to formatSmart.
                        accumulate += item.data.toDouble()
                    }
                    tv_temperature.text = NumberFormatUtil.formatSmart(accumulate)
                    tv_temperature_unit.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the id under the same "deviceId" key that initView reads back.
         */
        fun newInstance(deviceId: String): ChartXSTEMPFragment {
            val bundle = Bundle()
            bundle.putString("deviceId", deviceId)
            return ChartXSTEMPFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * The order is ℃ then %, the same as the temperature and humidity order of getTitles.
     */
    private val units = arrayOf("℃", "%")

}
