/*
 * Shows one device's trail segments for a single day as a list. Loading queries the cloud API with
 * that day's start and end seconds and fills the shared adapter. Tapping the date header opens a
 * date picker, and the picked date rewrites the header and reloads the list. Tapping a row opens
 * FragmentTrackMap with that segment's begin and end.
 */
package com.ralranix.iot.dm.app.device.track

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import cn.qqtheme.framework.picker.DatePicker
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.TimeAxisData
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ResourceFormatter
import app.util.TimeUtils
import com.ralranix.iot.dm.app.widget.EmptyRecyclerView
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentTrackTimeAxis : BaseBackFragment() {

    /**
     * The creator must assign this before the fragment loads. It is read by the trails request and
     * handed on to the map screen.
     */
    lateinit var deviceId: String

    /**
     * One adapter lives as long as the fragment, and every call to loadTrails replaces its items.
     */
    private val adapter = TimeAxisAdapter()

    override fun getTitle(): String = getString(R.string.track)

    override fun getLayoutId(): Int =
        R.layout.fragment_track_time_axis


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load uses today, which matches the date initViews puts in the header.
        loadTrails(Date())
    }

    private fun loadTrails(date: Date) {
        // Both bounds come from the calendar day of date, so the query covers the whole day
        // whatever time date carries.
        val begin = TimeUtils.getDayStartSeconds(date)
        val end = TimeUtils.getDayEndSeconds(date)
        // The coroutine runs on the main thread so the loading UI and adapter updates stay there;
        // only the blocking call moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                val body = withContext(Dispatchers.IO) {
                    // execute() blocks, hence the IO dispatcher. A null body makes !! throw, and
                    // the catch below reports that like any request failure.
                    CloudApiClient.api.getTrails(deviceId, begin, end).execute().body()!!
                }

                // The fragment may have been detached by the time the response arrives; the result
                // is then dropped.
                if (isAdded) {
                    // A null list becomes empty, so old rows are cleared and the empty view can
                    // show.
                    val trails: MutableList<TimeAxisData> = body.trails ?: arrayListOf()

                    adapter.replaceItems(trails)
                }
            } catch (t: Throwable) {
                ErrorMessages.instance.showError(t)
            }
            // Placed after the try/catch so the loading indicator is dismissed on success and
            // failure alike.
            dismissLoading()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun showTrackMap(begin: Long, end: Long) {
        val fragment = FragmentTrackMap()
        fragment.deviceId = deviceId
        fragment.startTime = begin
        fragment.endTime = end
        start(fragment)
    }

    private fun initViews() {
        val context = requireContext()

        val dateFormat = getString(R.string.format_Year_to_day)
        val tvDate = requireView().findViewById<TextView>(R.id.tv_date)
        tvDate.text = TimeUtils.formatDate(Date(), dateFormat)

        requireView().findViewById<EmptyRecyclerView>(R.id.rv_time_axis).run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val color = this@FragmentTrackTimeAxis.resources.getColor(R.color.divider_color)
            addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL, color))
            // Inside run, a bare adapter would mean the RecyclerView's own property, so the
            // fragment's adapter must be named through the qualified this.
            adapter = this@FragmentTrackTimeAxis.adapter
            setEmptyView(requireView().findViewById<TextView>(R.id.tv_empty))
            addOnItemTouchListener(CommonItemTouchListener(context, object : ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // A null item for the position makes the tap do nothing.
                    this@FragmentTrackTimeAxis.adapter.getItem(position)?.let { showTrackMap(it.begin, it.end) }
                }

                override fun onItemLongClick(view: View, position: Int) {
                }

                override fun onItemChildClick(view: View, position: Int) {
                }
            }))
        }

        tvDate.setOnClickListener {
            // The picker's initial selection is read back from the header text, so it reopens on
            // the last shown day.
            val selectedDate = requireView().findViewById<TextView>(R.id.tv_date).text.toString()
            showDatePicker(selectedDate) { date ->
                requireView().findViewById<TextView>(R.id.tv_date).text = TimeUtils.formatDate(date, "yyyy-MM-dd")
                loadTrails(date)
            }
        }
    }

    private fun showDatePicker(dateString: String, onPicked: (Date) -> Unit) {
        // Both arrays are read as year, month, day by index 0, 1, 2 below.
        val selectedDate = TimeUtils.getYearMonthDay(TimeUtils.parseDate(dateString))
        val today = TimeUtils.getYearMonthDay(Date())

        val picker = DatePicker(requireActivity(), 0)
        picker.setCanceledOnTouchOutside(false)
        picker.setTopBackgroundColor(-1)
        picker.setTopHeight(48)
        picker.setTopLineColor(Color.parseColor("#E8EDF5"))

        picker.setTopLineHeight(1)

        picker.setTitleText(R.string.select_date)
        picker.setTitleTextSize(14)
        picker.setTitleTextColor(Color.parseColor("#28354C"))

        picker.setCancelText(R.string.cancel)
        picker.setCancelTextColor(Color.parseColor("#9FA8B5"))
        picker.setCancelTextSize(14)

        picker.setSubmitText(R.string.confirm)
        picker.setSubmitTextColor(Color.parseColor("#569FFF"))
        picker.setSubmitTextSize(14)

        picker.setTextColor(Color.parseColor("#28354C"), Color.parseColor("#9FA8B5"))

        picker.setBackgroundColor(Color.parseColor("#FFFFFF"))

        picker.setContentPadding(0, 10)

        // Range from January 1st of the previous year up to today
        picker.setRangeStart(today[0] - 1, 1, 1)
        // The end is today itself, so no later day can be chosen.
        picker.setRangeEnd(today[0], today[1], today[2])

        picker.setSelectedItem(selectedDate[0], selectedDate[1], selectedDate[2])

        picker.setResetWhileWheel(false)

        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String?, month: String?, day: String?) {
                // The picker reports strings; joining them with dashes, for example "2023", "05",
                // "07" into "2023-05-07", gives a text that parseDate turns into a Date.
                val date = TimeUtils.parseDate("$year-$month-$day")
                onPicked(date)
            }
        })
        picker.show()
    }

    /**
     * Binds each TimeAxisData into one row showing its start, end and duration.
     */
    class TimeAxisAdapter : XAdapter<TimeAxisData, RVHolder>(R.layout.fragment_track_time_axis_item) {

        /**
         * The wide gap separates the date and the time within one label.
         */
        private val dateFormat = "MM-dd      HH:mm"

        override fun onBindItem(holder: RVHolder, position: Int, item: TimeAxisData?) {
            val startTime = holder.itemView.findViewById<TextView>(R.id.item_start_time)
            val endTime = holder.itemView.findViewById<TextView>(R.id.item_end_time)
            val workedTime = holder.itemView.findViewById<TextView>(R.id.item_worked_time)

            // The views are looked up first; a null item then returns, leaving that row's text as
            // it was.
            item ?: return
            startTime.text = TimeUtils.formatSeconds(item.begin, dateFormat)
            endTime.text = TimeUtils.formatSeconds(item.end, dateFormat)

            // The duration is end minus begin in the same unit. For example, begin 3600 and end
            // 9000 give 5400 for formatDuration.
            val workingTime = item.end - item.begin
            workedTime.text = ResourceFormatter.getFormattedString(R.string.worked_time, TimeUtils.formatDuration(workingTime))
        }
    }
}
