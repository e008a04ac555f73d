/*
 * Shows order records from the last twelve months as a month-grouped list, with a month header
 * above it and pull-to-refresh. A refresh runs loadBills, which pages orders from the API on an IO
 * thread. groupByMothType then sorts them newest first and puts one GroupItem, holding the month
 * total, before each month's ChildItem rows, plus a closing FootItem. showRecords hands that list
 * to BillAdapter. A scroll listener keeps the header date in line with the first visible row and
 * keeps the foot row from resting at the top. Picking a month in the dialog goes through
 * scrollToMonth and moveToPosition, which share pendingScroll and pendingPosition with that
 * listener.
 */
package com.ralranix.iot.dm.app.order

import android.os.Bundle
import me.yokeyword.fragmentation.SupportFragment
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ralranix.adapter.MultiAdapter
import com.ralranix.adapter.RVHolder
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.DialogSetYearMoth
import com.ralranix.iot.dm.app.data.net.response.OrderBean
import com.ralranix.iot.dm.app.data.net.response.RespOrderList
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import app.view.setOnClick
import app.net.api.ErrorMessages
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import app.util.ToastUtil
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener

class FragmentBillRecordList : SupportFragment() {
    /**
     * Set by the idle scroll handler when the first visible row is the one just before the foot
     * row; while it is true, a downward scroll in onScrolled snaps back to that row.
     */
    private var atBottom: Boolean = false
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * One adapter for the life of the fragment; loadBills replaces its items on each refresh, and
     * the click and scroll listeners read rows from it by position.
     */
    private val adapter = BillAdapter()
    /**
     * Holds the start-of-day seconds of the month eleven months back, set in onViewCreated;
     * loadBills passes it as the third argument of orderList on every page request.
     */
    private var userId: Long = 0
    /**
     * Set together with pendingPosition when moveToPosition targets a row below the visible range;
     * the idle scroll handler clears it and calls moveToPosition again.
     */
    private var pendingScroll: Boolean = false
    private var pendingPosition: Int = -1

    companion object {
        /**
         * The type argument may be null; it is stored under "type" and read back in loadBills as
         * the last argument of orderList.
         */
        fun newInstance(type: String? = null) =
            FragmentBillRecordList().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bill_record_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //最近12个月
        val start12Months =
            TimeUtils.getDayStartSeconds(TimeUtils.monthsAgo(11))
        // Must be set before initViews, because initViews starts autoRefresh, and its refresh
        // callback reads this value in loadBills.
        userId = start12Months
        initViews()
    }

    /**
     * 初始化信息
     */
    private fun initViews() {
        //日期选择
        requireView().findViewById<AppCompatTextView>(R.id.tv_current_date)
            .setOnClick {
                val dialog = DialogSetYearMoth()
                // The selected date goes to scrollToMonth, which jumps to that month's header or
                // shows a toast when the list has no such month.
                dialog.setOnDateSelectListener {
                    scrollToMonth(it)

                }
                dialog.show(this.childFragmentManager, "DialogSetYearMoth")
            }
        //列表
        mLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rc_bill_record).let {
            it.layoutManager = mLayoutManager
            val dividerItemDecoration =
                DividerItemDecoration(
                    requireContext(),
                    LinearLayoutManager.VERTICAL,
                    resources.getColor(R.color.divider_color)
                )
            it.addItemDecoration(dividerItemDecoration)
            // With no item animator, rows are not animated when replaceItems replaces the list
            // after a refresh.
            it.itemAnimator = null
            it.adapter = adapter
            //点击
            it.addOnItemTouchListener(
                CommonItemTouchListener(requireContext(), object : ItemClickListener {
                    // Only ChildItem rows react to taps; header and foot rows are ignored. The
                    // fragment must be a child of FragmentBillRecord, or the cast below throws.
                    override fun onItemClick(view: View, position: Int) {
                        val item = adapter.getItem(position)
                        if (item?.getViewType() == ChildItem.VIEW_TYPE) {
                            val childItem = item as ChildItem
                            val orderDetail = FragmentOrderDetail().apply {
                                orderBean = childItem.orderBean
                            }
                            (parentFragment as FragmentBillRecord).showDetail(orderDetail)
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {

                    }

                    override fun onItemChildClick(view: View, position: Int) {

                    }
                })
            )
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    //滚动结束之后
                    if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        pendingScroll = false
                        moveToPosition(pendingPosition)
                        return
                    }
                    //滚动停止后获取第一条数据
                    val firstVisibleItemPosition: Int =
                        mLayoutManager.findFirstVisibleItemPosition()

                    // The header shows the month of the first visible row, taken from a
                    // GroupItem's date or a ChildItem's pay_time; the FootItem leaves it
                    // unchanged.
                    adapter.getItem(firstVisibleItemPosition)?.let { item ->
                        if (item is GroupItem) {
                            setHeaderDate(item.date)
                        } else if (item is ChildItem) {
                            setHeaderDate(item.orderBean.pay_time)
                        }
                        //不到最后一个不允许显示最后一个 下拉翻页处理
                        if (firstVisibleItemPosition == adapter.itemCount - 1) {
                            it.smoothScrollToPosition(adapter.itemCount - 2)
                        }
                        atBottom =
                            (firstVisibleItemPosition == adapter.itemCount - 2)
                    }
                }

                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    //移动到最后
                    if (dy > 0 && atBottom) {
                        mLayoutManager.scrollToPosition(adapter.itemCount - 2)
                    }
                }

            })
        }
        //下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadBills()
        }
        // autoRefresh fires the refresh listener above, so the first load starts as soon as the
        // views are set up.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * 获取最近一年的数据并分组处理
     */
    private fun loadBills() {
        val typeParam = arguments?.getString("type")
        // Runs on the main thread, so showRecords and the error display work on views there; only
        // the paging loop and the grouping move to the IO dispatcher. Any exception, including a
        // null body hitting !!, is caught and shown. The refresh indicator is finished either way
        // while the fragment is still added.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val records = withContext(Dispatchers.IO) {
                    val size = 200
                    // The current time in seconds is taken once, so every page request sends the
                    // same value.
                    val current = System.currentTimeMillis() / 1000
                    val result = ArrayList<OrderBean>()
                    var call: Response<RespOrderList>
                    // Pages are fetched with the running result size as offset, 200 at a time,
                    // until the collected count reaches the total reported by the server or a page
                    // comes back empty.
                    while (true) {
                        call =
                            CloudApiClient.instance.getApi()
                                .orderList(result.size, size, userId, current, typeParam)
                                .execute()
                        val body = call.body()!!
                        val items = body.items
                        if (!items.isNullOrEmpty()) {
                            result.addAll(items)
                        } else {
                            break
                        }
                        // total is read from each page's body, so the latest page's value decides
                        // when paging stops.
                        if (result.size >= body.total) {
                            break
                        }
                    }
                    return@withContext groupByMothType(result)
                }
                showRecords(records)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }

            if (isAdded) {
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }
        }
    }


    /**
     * @param it 按照月份对数据进行分组
     */
    private fun groupByMothType(it: MutableList<OrderBean>): List<ListItem> {
        // An empty result gives an empty list with no FootItem, which showRecords treats as no
        // bills.
        if (it.isEmpty()) {
            return emptyList()
        }
        val items = ArrayList<ListItem>()
        val sortedInfo = it.sortedWith(PayTimeDescComparator())//按时间降序

        val firstElement = sortedInfo.first()
        var date = firstElement.pay_time
        var monthTotal = firstElement.money
        // currentIndex marks where the current month's header will be inserted, which is the index
        // of that month's first child row. The header goes in only once the month's total is
        // complete.
        var currentIndex = items.size
        items.add(ChildItem(firstElement))
        for (index in 1 until sortedInfo.size) {
            val bean = sortedInfo[index]
            val billDate = bean.pay_time
            // Example: orders A and B paid in March and C paid in February give Child(A) and
            // Child(B). C starts a new month, so GroupItem(A's pay_time, A+B) is inserted at 0,
            // currentIndex becomes 3 and Child(C) follows. After the loop, GroupItem(C's pay_time,
            // C) goes in at 3, giving G, A, B, G, C, and then the FootItem.
            if (TimeUtils.isSameMonth(date, billDate)) {
                items.add(ChildItem(bean))
                monthTotal += bean.money
            } else {
                items.add(currentIndex, GroupItem(date, monthTotal))
                currentIndex = items.size
                date = bean.pay_time
                monthTotal = bean.money
                items.add(ChildItem(bean))
            }
        }
        items.add(currentIndex, GroupItem(date, monthTotal))
        // The FootItem is always last; the scroll listener relies on this when it treats itemCount
        // - 1 as the foot row.
        items.add(FootItem())
        return items
    }

    /**
     * @param it
     * 获取当前月份的日期 并更新header
     */

    private fun showRecords(it: List<ListItem>) {
        // An empty list shows the no-bill text and hides the date header bar.
        requireView().findViewById<AppCompatTextView>(R.id.tv_noBill).visibility =
            if (it.isEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_date).visibility =
            if (it.isEmpty()) View.GONE else View.VISIBLE
        adapter.replaceItems(it)
        // A non-empty list always starts with a GroupItem, so this sets the header to the newest
        // month.
        if (it.isNotEmpty()) {
            val item = it.first()
            if (item is GroupItem) {
                setHeaderDate(item.date)
            }
        }
    }


    /**
     * @param currentDate
     * 更新索引position 数据
     */
    private fun scrollToMonth(currentDate: Long) {
        var targetPosition: Int = -1
        val currentItems = adapter.getItems()
        // Takes the first header whose date falls in the chosen month; indexOf then gives its
        // position in the adapter's items.
        for (headerItems in currentItems) {
            if (headerItems is GroupItem
                && TimeUtils.isSameMonth(currentDate, headerItems.date)
            ) {
                targetPosition = currentItems.indexOf(headerItems)
                break
            }
        }
        // When no header matches, a toast is shown and the list stays where it is.
        if (targetPosition < 0) {
            ToastUtil.showToastRes(R.string.bill_moth_empty, true)
            return
        }
        moveToPosition(targetPosition)
    }

    private fun setHeaderDate(date: Long) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_current_date).text =
            TimeUtils.formatSeconds(date, getString(R.string.format_Year_to_month1))
    }

    /**
     * Picks one of three ways to bring a position to the top, based on where it lies relative to
     * the rows now visible.
     */
    private fun moveToPosition(targetPosition: Int) {
        //RecyclerView优化滚动定位到某一项
        val firstItem: Int = mLayoutManager.findFirstVisibleItemPosition()
        val lastItem: Int = mLayoutManager.findLastVisibleItemPosition()
        when {
            // If the target is at or above the first visible row, a plain smooth scroll brings it
            // back into view.
            targetPosition <= firstItem -> {
                requireView().findViewById<RecyclerView>(R.id.rc_bill_record)
                    .smoothScrollToPosition(targetPosition)
            }
            // If the target is already on screen, its child index is targetPosition - firstItem.
            // For example, first 5 and target 8 give child 3, and scrolling by that child's top
            // puts it at the top edge.
            targetPosition <= lastItem -> {
                val movePosition: Int = targetPosition - firstItem
                requireView().findViewById<RecyclerView>(R.id.rc_bill_record).let {
                    if (movePosition < it.childCount) {
                        val top: Int = it.getChildAt(movePosition).top
                        it.smoothScrollBy(0, top)
                    }
                }
            }
            else -> {
                // If the target is below the screen, smoothScrollToPosition only brings it into
                // view. The flag makes the idle handler call this method again, which then takes
                // the on-screen branch.
                pendingScroll = true
                pendingPosition = targetPosition
                requireView().findViewById<RecyclerView>(R.id.rc_bill_record)
                    .smoothScrollToPosition(targetPosition)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Maps each ListItem to a layout by its view type. A null item gets -1, which, like FootItem's
     * type, falls to the foot layout.
     */
    class BillAdapter : MultiAdapter<ListItem, RVHolder>() {
        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            return item?.getViewType() ?: -1
        }

        /**
         * FootItem rows get no data binding; their layout is shown as inflated.
         */
        override fun onBindItem(rvHolder: RVHolder, position: Int, item: ListItem?) {
            if (item != null) {
                when (item) {
                    is GroupItem -> {
                        bindGroupItem(rvHolder, item)
                    }
                    is ChildItem -> {
                        bindChildItem(rvHolder, item)
                    }
                }
            }
        }

        /**
         * Order types other than the three listed map to 0.
         */
        private fun iconForType(type: String): Int {
            return when (type) {
                "SIM" -> R.drawable.bill_dataservice
                "DISK" -> R.drawable.bill_space
                "CASH" -> R.drawable.bill_voucher
                else -> 0
            }
        }

        // 优先使用缓存的控件，类型不符时重新查找并缓存
        private inline fun <reified T : View> RVHolder.findView(id: Int): T {
            var view: View? = getViewCache().get(id)
            if (view == null || view !is T) {
                val foundView = containerView.findViewById<View>(id)
                getViewCache().put(id, foundView)
                view = foundView
            }
            return view as T
        }

        private fun bindGroupItem(holder: RVHolder, item: GroupItem) {

            val itemMoth = holder.findView<AppCompatTextView>(R.id.item_moth)
            val itemYear = holder.findView<AppCompatTextView>(R.id.item_year)
            val totalDesc = holder.findView<AppCompatTextView>(R.id.item_total_desc)
            val date: Long = item.date
            val total = item.total

            // Month and year are both formatted from the same seconds value, and the year is
            // prefixed with a slash.
            itemMoth.text = TimeUtils.formatSeconds(date, ResourceFormatter.getString(R.string.format_Month))
            itemYear.text = "/${TimeUtils.formatSeconds(item.date, "yyyy")}"
            totalDesc.text = ResourceFormatter.getFormattedString(
                R.string.total_txt,
                NumberFormatUtil.trimTrailingZeros(NumberFormatUtil.formatRounded(total, 2))
            )
        }

        private fun bindChildItem(holder: RVHolder, item: ChildItem) {
            val itemIcon = holder.findView<AppCompatImageView>(R.id.item_icon)
            val itemDesc = holder.findView<AppCompatTextView>(R.id.item_desc)
            val itemPrice = holder.findView<AppCompatTextView>(R.id.item_price)
            val itemTime = holder.findView<AppCompatTextView>(R.id.item_time)
            val orderBean = item.orderBean

            itemIcon.setImageResource(iconForType(orderBean.type))
            itemDesc.text = orderBean.product_name
            // The price uses money as it is, while the group total is rounded to two decimals
            // before trailing zeros are trimmed.
            itemPrice.text = "¥${NumberFormatUtil.trimTrailingZeros(orderBean.money.toString())}"
            itemTime.text =
                TimeUtils.formatSeconds(
                    orderBean.pay_time,
                    ResourceFormatter.getString(R.string.format_Month_to_mm)
                )
        }

        override fun getLayoutRes(viewType: Int): Int {
            return when (viewType) {
                GroupItem.VIEW_TYPE -> {
                    R.layout.layout_list_bill_record_heard
                }
                ChildItem.VIEW_TYPE -> {
                    R.layout.layout_list_bill_record_item
                }
                else -> {
                    R.layout.layout_list_bill_record_foot
                }
            }
        }
    }

    /**
     * Base of every list row; getViewType drives both getItemViewType and getLayoutRes.
     */
    abstract class ListItem {
        abstract fun getViewType(): Int
    }

    /**
     * Month header: date is the pay_time of the month's newest order, and total is the sum of that
     * month's money.
     */
    data class GroupItem(val date: Long, val total: Double) : ListItem() {
        companion object {
            const val VIEW_TYPE = 2561
        }

        override fun getViewType(): Int {
            return VIEW_TYPE
        }

    }


    /**
     * One order row; a tap passes its orderBean to FragmentOrderDetail.
     */
    data class ChildItem(val orderBean: OrderBean) : ListItem() {
        companion object {
            const val VIEW_TYPE = 2562
        }

        override fun getViewType(): Int {
            return VIEW_TYPE
        }

    }

    /**
     * Closing row with no data, always the last item of a non-empty list.
     */
    class FootItem : ListItem() {
        companion object {
            const val VIEW_TYPE = 2563
        }

        override fun getViewType(): Int {
            return VIEW_TYPE
        }

    }
}
