/*
 * Fetches a device's data points from the cloud API for one of three time windows and turns them
 * into chart entries. The window is chosen by mode(): 0 is yesterday plus today, 1 is the last 30
 * days and 2 is the last 365 days. Each load runs in a main-thread coroutine, does the network
 * calls on the IO dispatcher, sorts the points by created_at ascending and hands them to
 * showHistory, showPoints or showLatest before refresh(). The build helpers then map points onto
 * label slots held in mDays or mYears, which must be assigned before those helpers run.
 */
package app.chart.presenter

import android.util.Log
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ChartMMAvgData
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.github.mikephil.charting.data.Entry
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.chart.option.callback.ChartDataView
import ui.chart.option.callback.DataPointView
import java.util.Date
import java.util.TreeMap

abstract class BaseChartPresenter(val callback: ChartDataView) : BasePresenter(), DataPointView {
    /**
     * Label list used for every mode except 1; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mYears: List<String>
    /**
     * Label list used when mode() is 1.
     */
    lateinit var mDays: List<String>

    /**
     * 构建包含最大值、最小值和平均值的三组数据
     *
     *  mode 为 1 时按日期匹配 mDays，否则匹配 mYears
     */
    fun buildMinMaxAvgEntries(
        chartPoints: List<ChartMMAvgData>,
        emptyVolume: Int
    ): List<Array<Entry>> {
        // The result always holds three arrays in the order max, min, avg. Slots whose label
        // matched no point stay null despite the unchecked cast, so consumers must tolerate null
        // entries.
        val arrayList = ArrayList<Array<Entry?>>()
        val maxEntries = arrayOfNulls<Entry>(emptyVolume)
        val minEntries = arrayOfNulls<Entry>(emptyVolume)
        val avgEntries = arrayOfNulls<Entry>(emptyVolume)

        val unitPattern1 = if (mode() == 1)
            ResourceFormatter.getString(R.string.format_Month_to_Day2)
        else
            ResourceFormatter.getString(R.string.format_Year_to_day)
        // The slot for a point is the index of its formatted timestamp in this list. For example,
        // a point whose formatted date sits at index 4 gets x = 4f in all three arrays.
        // emptyVolume must be at least the list size, or a matching index past it throws
        // ArrayIndexOutOfBoundsException.
        val daysList = if (mode() == 1) mDays else mYears

        for (r in chartPoints) {
            val pos = daysList.indexOf(TimeUtils.formatSeconds(r.timePoint, unitPattern1))
            // Points whose formatted date is not in the label list are dropped. Two points that
            // format to the same label overwrite each other, so the later one in chartPoints wins.
            if (pos != -1) {
                maxEntries[pos] = Entry(pos.toFloat(), NumberFormatUtil.roundToOneDecimal(r.max).toFloat())
                minEntries[pos] = Entry(pos.toFloat(), NumberFormatUtil.roundToOneDecimal(r.min).toFloat())
                avgEntries[pos] = Entry(pos.toFloat(), NumberFormatUtil.roundToOneDecimal(r.avg).toFloat())
            }
        }

        arrayList.add(maxEntries)
        arrayList.add(minEntries)
        arrayList.add(avgEntries)

        @Suppress("UNCHECKED_CAST")
        return arrayList as List<Array<Entry>>
    }


    /**
     * 只构建平均值列表，最大值和最小值列表置空
     */
    fun buildAvgEntries(
        chartPoints: List<ChartMMAvgData>,
        emptyVolume: Int
    ): List<Array<Entry>> {
        val arrayList = ArrayList<Array<Entry?>>()
        val maxEntries = arrayOfNulls<Entry>(emptyVolume)
        val minEntries = arrayOfNulls<Entry>(emptyVolume)
        val avgEntries = arrayOfNulls<Entry>(emptyVolume)

        val unitPattern = if (mode() == 1)
            ResourceFormatter.getString(R.string.format_Month_to_Day2)
        else
            ResourceFormatter.getString(R.string.format_Year_to_day)
        val daysList = if (mode() == 1) mDays else mYears

        for (r in chartPoints) {
            val pos = daysList.indexOf(TimeUtils.formatSeconds(r.timePoint, unitPattern))
            if (pos != -1) {
                // The max and min arrays are only ever null here. They are still returned so
                // callers can read index 2 as the average, the same as with buildMinMaxAvgEntries.
                maxEntries[pos] = null
                minEntries[pos] = null
                avgEntries[pos] = Entry(pos.toFloat(), NumberFormatUtil.roundToOneDecimal(r.avg).toFloat())
            }
        }

        arrayList.add(maxEntries)
        arrayList.add(minEntries)
        arrayList.add(avgEntries)

        @Suppress("UNCHECKED_CAST")
        return arrayList as List<Array<Entry>>
    }


    /**
     * 按小时分组，计算每小时的平均值
     */
    fun buildHourlyAverages(chartPoints: List<ChartPoint>): Array<Entry> {
        // There is one slot per hour of the day; hours with no points remain null in the returned
        // array.
        val hoursEntries = arrayOfNulls<Entry>(24)

        val ageCacheMap = TreeMap<String, ArrayList<Double>>()

        for (dataPoint in chartPoints) {
            // The two-digit "HH" key means the TreeMap's string order matches numeric hour order.
            val hourStr = TimeUtils.formatSeconds(dataPoint.timePoint, "HH")

            val tempPm25List = ageCacheMap[hourStr]

            if (tempPm25List == null) {
                val list = arrayListOf<Double>()
                list.add(dataPoint.value)
                ageCacheMap[hourStr] = list
            } else {
                tempPm25List.add(dataPoint.value)
            }

        }

        for (r in ageCacheMap.keys) {
            val tempPm25List = ageCacheMap[r]

            if (tempPm25List != null) {

                val size = tempPm25List.size
                if (size == 0) continue

                var sum = 0.0

                for (pm25 in tempPm25List) {
                    sum += pm25
                }

                val hour = r.toInt()
                // Example: values 10.0 and 20.0 in hour "07" give sum 30.0, size 2, average 15.0,
                // stored at index 7 with x = 7f.
                val pm25Average = sum / size.toDouble()
                val numRound = NumberFormatUtil.roundToOneDecimal(pm25Average).toFloat()
                hoursEntries[hour] = Entry(hour.toFloat(), numRound)

            }
        }

        @Suppress("UNCHECKED_CAST")
        return hoursEntries as Array<Entry>
    }


    /*
     * 加载曲线数据
     * 0 - 近两天，1 - 近一月，2 - 近一年
     */
    open fun loadData(deviceId: String, type: String) {

        // Any mode value other than 0, 1 or 2 loads nothing. Only the two-day load uses type.
        when (mode()) {
            0 -> loadNearlyTwoDayData(deviceId, type)
            1 -> loadNearlyMonthData(deviceId)
            2 -> loadNearlyYearData(deviceId)
        }
    }


    /*
     * 加载近一月的数据
     */
    private fun loadNearlyMonthData(deviceId: String) {
        // 近段时间
        val starAt = TimeUtils.getDayStartSeconds(TimeUtils.daysAgo(29))
        // Start of the day 29 days ago through the end of today covers 30 calendar days.
        val endAt = TimeUtils.getDayEndSeconds(Date())
        val dataPointSource = ArrayList<DataPointBean>()
        GlobalScope.launch(Dispatchers.Main) {
            // The chart is cleared before the request. clearChart() below runs after both success
            // and a caught failure.
            callback.showEmpty()
            try {
                withContext(Dispatchers.IO) {
                    // Requests page 0 with up to 200 points in descending order; the sort below
                    // re-orders them ascending. A null body fails the !! and is reported through
                    // the catch.
                    val response = CloudApiClient.instance.getApi().getPublicDataPoints(deviceId, starAt, endAt, 0, 200, "desc")
                        .execute().body()!!
                    response.datapoints?.apply {
                        dataPointSource.addAll(this)
                    }

                    val sortedList = dataPointSource.asSequence().sortedWith(NearlyMonthComparator()).toList()
                    // 展示数据
                    showPoints(sortedList)
                }
                refresh()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }

            callback.clearChart()

        }

    }

    /*
     * 加载近两天的数据
     */
    private fun loadNearlyTwoDayData(deviceId: String, type: String) {
        // 近两天
        val date = TimeUtils.daysAgo(1)
        // Yesterday's full day and today's full day are fetched as two separate hourly-precision
        // requests and merged.
        val startAt = TimeUtils.getDayStartSeconds(date)
        val endAt = TimeUtils.getDayEndSeconds(date)
        val now = Date()
        val theDayStartAt = TimeUtils.getDayStartSeconds(now)
        val theDayEndAt = TimeUtils.getDayEndSeconds(now)

        GlobalScope.launch(Dispatchers.Main) {
            callback.showEmpty()
            try {
                val dataPointSource = ArrayList<DataPointBean>()
                withContext(Dispatchers.IO) {
                    // 时间要排序
                    val response1 =
                        CloudApiClient.instance.getApi().getDataPointsByPrecision(deviceId, type, startAt, endAt, "hour")
                            .execute().body()!!

                    val response2 =
                        CloudApiClient.instance.getApi().getDataPointsByPrecision(deviceId, type, theDayStartAt, theDayEndAt, "hour")
                            .execute().body()!!

                    response1.datapoints?.apply {
                        dataPointSource.addAll(this)
                    }
                    response2.datapoints?.apply {
                        dataPointSource.addAll(this)
                    }
                }
                // Sorting happens back on the main thread, after withContext returns, so
                // showHistory also runs on the main thread.
                val sortList = dataPointSource.asSequence().sortedWith(NearlyTwoDayComparator()).toList()
                showHistory(sortList)
                refresh()
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
            }
            Log.d("CYC","closeLoading----")
            callback.clearChart()
        }

    }


    /**
     * 加载近一年的数据
     */
    private fun loadNearlyYearData(deviceId: String) {
        // 364 days back plus today spans 365 days, requested with a limit of 400 points.
        val starAt = TimeUtils.getDayStartSeconds(TimeUtils.daysAgo(364))
        val endAt = TimeUtils.getDayEndSeconds(Date())
        val dataPointSource = ArrayList<DataPointBean>()
        GlobalScope.launch(Dispatchers.Main) {
            callback.showEmpty()
            try {
                withContext(Dispatchers.IO) {
                    val response =
                        CloudApiClient.instance.getApi().getPublicDataPoints(deviceId, starAt, endAt, 0, 400, "desc").execute().body()!!
                    response.datapoints?.apply {
                        dataPointSource.addAll(this)
                    }
                    // 排序
                    val sortList = dataPointSource.asSequence().sortedWith(NearlyYearComparator()).toList()
                    // 展示数据
                    showLatest(sortList)
                }
                refresh()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            callback.clearChart()
        }
    }


    /**
     *将原始数据集合  分为 今日 和 非今日
     */
    fun splitIntoPastAndToday(
        dataPointsSource: List<DataPointBean>
    ): List<List<DataPointBean>> {
        val pastList = ArrayList<DataPointBean>()
        val todayList = ArrayList<DataPointBean>()
        // Points stamped before today's start go to the past list; everything else, including any
        // later timestamp, counts as today. Input order is kept within each list.
        val startAt = TimeUtils.getDayStartSeconds(Date())
        dataPointsSource.forEach {
            if (it.created_at < startAt) pastList.add(it) else todayList.add(it)
        }

        // Index 0 is past and index 1 is today.
        return listOf(pastList, todayList)
    }


    /**
     * All three comparators order by created_at ascending; compareValues puts a null value first.
     */
    private class NearlyMonthComparator : Comparator<DataPointBean> {
        override fun compare(o1: DataPointBean, o2: DataPointBean): Int {
            return compareValues(o1.created_at, o2.created_at)
        }
    }

    private class NearlyTwoDayComparator : Comparator<DataPointBean> {
        override fun compare(o1: DataPointBean, o2: DataPointBean): Int {
            return compareValues(o1.created_at, o2.created_at)
        }
    }


    private class NearlyYearComparator : Comparator<DataPointBean> {
        override fun compare(o1: DataPointBean, o2: DataPointBean): Int {
            return compareValues(o1.created_at, o2.created_at)
        }
    }


}
