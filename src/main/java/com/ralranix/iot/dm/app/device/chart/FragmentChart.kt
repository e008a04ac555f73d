/*
 * Shows the charts of a single device, with the time range picked from a date popup and the chart
 * kind picked from tabs. initChartFragment chooses a child chart fragment by model name, and
 * populateTabs builds the tabs from that child's titles. loadData is the one entry point for data:
 * it serves lists from dataPointCache when present, and otherwise fetches them on a coroutine. The
 * fetch stores its result through cacheDataPoints, which calls loadData again so the child
 * receives the list. device and configSetting are lateinit and must be assigned before the view is
 * created, or the first read throws.
 */
package com.ralranix.iot.dm.app.device.chart

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.util.Log
import android.util.SparseArray
import android.view.View
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import app.device.DeviceHelper
import app.bridge.core.JsBridge
import app.chart.popup.ChartOptionPopup
import app.chart.popup.DatePopup
import app.chart.popup.OptionPopup
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import app.util.AppUtils
import app.util.TimeUtils
import kotlinx.android.synthetic.main.fragment_chart.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Device chart fragment
 */
class FragmentChart : BaseBackFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_chart
    }

    /**
     * Must be set before onViewCreated, because initChartFragment reads its type, model and id.
     */
    lateinit var device: DeviceBean

    override fun getTitle(): String {
        return getString(R.string.charts)
    }

    /**
     * Starts as option 1 (Today), which matches the "Today" label set in setupListeners.
     */
    private var mTabIndex = 0
    private var mDateOptionIndex = 1
    /**
     * Depth index; the shown depth is index × 10 cm, so the default 2 means 20cm.
     */
    private var mDepthIndex = 2
    /**
     * -1 means no month is picked, so the popup's plain options apply.
     */
    private var mOptionMonthIndex = -1
    private val tabTitles = ArrayList<String>()
    /**
     * Taken once when the fragment is built, so the first load uses that instant even if the day
     * changes later.
     */
    private val today = Date()
    private var currentFragment: ChartBaseFragment<*, *>? = null
    /**
     * Keyed by the option key from showDateOptionPopup: 0 and 1 are single days, 2 is the last 30
     * days, and 3 plus a month offset is a month. Nothing here clears it, so a key is fetched at
     * most once while the fragment lives.
     */
    private val dataPointCache = SparseArray<List<DataPointBean>>()
    lateinit var configSetting: JsBridge

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Adds no tabs if initChartFragment found no child chart for this model.
        populateTabs()
        loadData(mDateOptionIndex, today)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initChartFragment()
        setupListeners()
    }


    /**
     * Load weather data
     *
     * @param optionIndex Option index
     * @param dataDate    Selected data date
     */
    private fun loadWeatherData(optionIndex: Int, dataDate: Date) {

        // Covers the whole calendar day of dataDate, in seconds, fetched at hour precision.
        val start = TimeUtils.getDayStartSeconds(dataDate)
        val end = TimeUtils.getDayEndSeconds(dataDate)
        val allPoints = ArrayList<DataPointBean>()

        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val dataPointResponse = withContext(Dispatchers.IO) {
                    val model = DeviceHelper.getModelName(device.type, device.model)

                    // The ISM50 model reads from the "weather2" set, and every other model reads
                    // from "weather".
                    val response = if (model == "ISM50") {
                        CloudApiClient.instance.getApi().getDataPointsByPrecision(device.id, "weather2", start, end, "hour").execute()
                    } else {
                        CloudApiClient.instance.getApi().getDataPointsByPrecision(device.id, "weather", start, end, "hour").execute()
                    }
                    // A null body makes !! throw, and the catch below turns that into an error
                    // message, so nothing is cached.
                    response.body()!!
                }
                if (dataPointResponse.datapoints != null && !dataPointResponse.datapoints.isEmpty()) {
                    allPoints.addAll(dataPointResponse.datapoints)
                }

                // An empty result is still cached as an empty list, so that option is not fetched
                // again.
                cacheDataPoints(optionIndex, dataDate, allPoints)
            } catch (it: Exception) {
                ErrorMessages.instance.showError(it)
            }
            // Sits after the try/catch, so the loading view is dismissed on success and on failure
            // alike.
            dismissLoading()
        }
    }

    /**
     * Initialize chart Fragment and adjust layout
     */
    private fun initChartFragment() {
        var chartFragment: ChartBaseFragment<*, *>? = null

        // If no branch matches, chartFragment stays null: no child chart is added and no tabs are
        // built.
        when (DeviceHelper.getModelName(device.type, device.model)) {
            "FM1" ->
                chartFragment = ChartFM1Fragment.newInstance(device.id)
            "FM2" ->
                chartFragment = ChartFM2Fragment.newInstance(device.id)
            "ISM50",
            "ISM50S" ->
                chartFragment = ChartXSSOILFragment.newInstance(device.id)
            "IWS7S",
            "IWS7" ->
                chartFragment = ChartXSWSTAFragment.newInstance(device)
            "IWS3",
            "IWS3S" ->
                chartFragment = ChartXSTEMPFragment.newInstance(device.id)
        }

        currentFragment = chartFragment
        if (currentFragment != null) {
            (currentFragment as ChartBaseFragment<*, *>).configSetting = configSetting
            val transaction = childFragmentManager!!.beginTransaction()
            transaction.replace(R.id.layout_char, currentFragment!!)
            transaction.commit()
        }
        if (currentFragment is ChartXSSOILFragment) {
            tv_depth.visibility = View.VISIBLE
            // Reads the depth saved under the device id, defaulting to 2; for example, 3 shows
            // "30cm".
            mDepthIndex = PreferenceStore.getInt(device.id, 2)
            tv_depth.text = getString(R.string.depth_desc, "${mDepthIndex * 10}cm")
        }
    }


    private fun setupListeners() {
        // Chart type selection listener
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mTabIndex = tab.position
                currentFragment?.setRange(mTabIndex)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // Hides the tab strip while the full list of tab titles is open; the popup's dismiss
        // listener restores it.
        ib_more.setOnClickListener {
            setTabsExpanded(true)
            showTabMenu(cl_tab)
        }
        // Date selection listener
        tv_option_date.text = getString(R.string.Today)
        tv_option_date.setOnClickListener { showDateOptionPopup(it) }
        tv_depth.setOnClickListener { showDepthPopup(it) }
    }


    /**
     * Refresh tab selection
     *
     * @param index Tab index to select
     */
    fun refreshChartTabs(index: Int) {
        populateTabs()
        selectTab(index)
    }

    /**
     * Cache data points and notify chart fragment to update data
     *
     * @param selectedOption Selected option
     * @param dataPoints     Data points
     */
    private fun cacheDataPoints(selectedOption: Int, dataDate: Date, dataPoints: List<DataPointBean>) {
        // Stores the list first, so the loadData call below finds it and passes it to the child
        // instead of fetching again.
        dataPointCache.put(selectedOption, dataPoints)
        loadData(selectedOption, dataDate)
    }

    /**
     * Show soil sample depth popup
     */
    private fun showDepthPopup(anchorView: View) {
        // Switches the arrow icon while the popup is open, and the dismiss listener switches it
        // back.
        tv_depth.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.chart_pull2, 0)
        // List position matches mDepthIndex, so position i is i × 10 cm, the same rule
        // initChartFragment uses.
        val depthList = arrayListOf("0cm", "10cm", "20cm", "30cm", "40cm")
        val popup = OptionPopup(requireActivity())
        popup.setData(depthList, mDepthIndex)
        popup.setOnItemSelected {
            mDepthIndex = it
            val depth = depthList[it]
            tv_depth.text = getString(R.string.depth_desc, depth)
            // tv_depth is made visible only for ChartXSSOILFragment, so this cast runs only for
            // that child.
            currentFragment?.let { (it as ChartXSSOILFragment).setSensorType(mDepthIndex) }
        }
        popup.setOnDismissListener {
            tv_depth.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.chart_pull1, 0)
        }
        popup.showAsDropDown(anchorView, 0, AppUtils.dp2px(1))
    }

    /**
     * Show tab selection popup
     */
    private fun showTabMenu(anchorView: View) {
        val popup = ChartOptionPopup(requireContext())
        popup.setData(tabTitles, mTabIndex)
        popup.setOnItemSelected {
            selectTab(it)
        }
        popup.setOnDismissListener {
            setTabsExpanded(false)
        }
        // Drops one dp below the tab row container.
        popup.showAsDropDown(anchorView, 0, AppUtils.dp2px(1))
    }

    /**
     * Set tab expanded state
     *
     * @param expanded Whether expanded
     */
    private fun setTabsExpanded(expanded: Boolean) {
        // Expanded state shows the label in place of the tab strip and swaps the arrow image.
        tv_more_txt.visibility = if (expanded) View.VISIBLE else View.GONE
        tabs.visibility = if (expanded) View.GONE else View.VISIBLE
        ib_more
            .setImageResource(if (expanded) R.mipmap.search_btn_arrow2 else R.mipmap.search_btn_arrow1)
    }


    /**
     * Show date selection popup
     *
     * @param anchorView Anchor view
     */
    private fun showDateOptionPopup(anchorView: View) {
        tv_option_date.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.chart_pull2, 0)
        val options = ArrayList<String>()
        // Option positions 0–3 map to Yesterday, Today, last 30 days and last year; loadData and
        // loadStatisticsData depend on this order.
        val optionTypes = intArrayOf(
            R.string.Yesterday,
            R.string.Today,
            R.string.last_30days,
            R.string.last_year
        )
        for (optionType in optionTypes) {
            options.add(getString(optionType))
        }

        val monthDate = ArrayList<Date>()
        val monthOptions = ArrayList<String>()
        val currentDate = Date()
        val calendar = Calendar.getInstance()
        val format = getString(R.string.format_Year_to_month1)
        // Builds the current month and the 11 before it; i = 0 is this month and i = 11 is eleven
        // months back.
        for (i in 0..11) {
            calendar.time = currentDate
            calendar.add(Calendar.MONTH, -i)
            val date = calendar.time
            monthDate.add(date)
            monthOptions.add(TimeUtils.formatDate(date, format))
        }
        val datePopup = DatePopup(context!!)
        datePopup.setData(options, mDateOptionIndex, monthOptions, mOptionMonthIndex)
        datePopup.setSelectListener { option, monthIndex ->
            Log.e("TAG", "mOptionDateIndex ->$option")
            mDateOptionIndex = option
            mOptionMonthIndex = monthIndex

            val dataDate: Date
            // Yesterday uses one day ago, Today and last 30 days use now, and the last option uses
            // the chosen month.
            dataDate = when (option) {
                0 -> {
                    TimeUtils.daysAgo(1)
                }
                1 -> {
                    currentDate
                }
                2 -> {
                    currentDate
                }
                else -> {
                    monthDate[monthIndex]
                }
            }

            var selectedOption = option
            // The month offset is added to make the cache key; for example, option 3 with month 2
            // gives key 5, a month two back.
            if (monthIndex > -1) {
                // Select month
                selectedOption += monthIndex
                tv_option_date.text = monthOptions[monthIndex]
            } else {
                //Select current, historical hours/days
                tv_option_date.text = options[option]
            }

            // Only the multi-day ranges (options 2 and up) get day marker labels before the data
            // arrives.
            if (option > 1) {
                currentFragment?.buildDayMarkerLabels(option, dataDate)
            }

            loadData(selectedOption, dataDate)
        }
        datePopup.setOnDismissListener {
            tv_option_date.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.chart_pull1, 0)
        }
        datePopup.showAsDropDown(anchorView, 0, AppUtils.dp2px(1))
    }


    /**
     * Select tab item
     *
     * @param index Tab index
     */
    private fun selectTab(index: Int) {
        val tabLayout = tabs
        val tab = tabLayout.getTabAt(index)
        // getTabAt returns null for an index out of range, in which case no tab is selected.
        tab?.select()
        // Posted so the scroll runs after the tab strip has laid out its tabs.
        tabLayout.post {
            tabs.setScrollPosition(index, 0f, false)
        }
    }

    /**
     * Fill tab data
     */
    private fun populateTabs() {
        currentFragment?.let {
            val tabLayout = tabs
            tabLayout.removeAllTabs()
            tabTitles.clear()
            tabTitles.addAll(it.getTitles())
            val tabCount = tabTitles.size
            // Five or more tabs scroll; up to four share the width.
            tabLayout.tabMode = if (tabCount > 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED

            for (tabTitle in tabTitles) {
                tabLayout.addTab(tabLayout.newTab().setText(tabTitle))
            }

            // The more button appears only with seven or more tabs.
            ib_more.visibility = if (tabTitles.size > 6) View.VISIBLE else View.GONE
        }
    }

    private fun loadData(selectedOption: Int, dataDate: Date) {
        val dataPoints = dataPointCache.get(selectedOption)
        if (dataPoints == null) {
            // No cache, reload data
            if (selectedOption < 2) {
                loadWeatherData(selectedOption, dataDate)
            } else {
                loadStatisticsData(selectedOption, dataDate)
            }
        } else {
            currentFragment?.setChartData(selectedOption, dataPoints)
        }
    }


    /**
     * Load statistics data
     *
     * @param selectedOption Selected option
     */
    private fun loadStatisticsData(selectedOption: Int, dataDate: Date) {
        val start: Long
        val end: Long
        // Key 2 runs from the start of the day 29 days ago to the end of dataDate, which makes 30
        // days including today. Every other key spans the calendar month of dataDate.
        if (selectedOption == 2) {
            start = TimeUtils.getDayStartSeconds(TimeUtils.daysAgo(29))
            end = TimeUtils.getDayEndSeconds(dataDate)
        } else {
            start = TimeUtils.getMonthStartSeconds(dataDate)
            end = TimeUtils.getMonthEndSeconds(dataDate)
        }

        val allPoints = ArrayList<DataPointBean>()

        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val dataPointResponse = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi()
                        .getPublicDataPoints(device.id, start, end, 0, 200, "desc")
                        .execute().body()!!
                }
                // Unlike the weather path, a null list is skipped here and an empty list is cached
                // the same way.
                if (dataPointResponse.datapoints != null) {
                    allPoints.addAll(dataPointResponse.datapoints)
                }
                cacheDataPoints(selectedOption, dataDate, allPoints)
            } catch (it: Exception) {
                ErrorMessages.instance.showError(it)
            }
            dismissLoading()
        }
    }

    /**
     * Only calls the base class; the cache and the chosen indices are not reset here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
