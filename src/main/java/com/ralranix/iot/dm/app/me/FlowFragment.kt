/*
 * Lists the devices whose data traffic can be recharged, lets the user pick up to 20 of them, and
 * opens a goods page to buy traffic for the picked ones. onViewCreated wires the views, and the
 * autoRefresh call in setupViews fires the refresh listener, which runs loadFlowList.
 * onLazyInitView also runs loadFlowList. loadFlowList fetches off the main thread and fills the
 * shared adapter. The adapter's multi helper holds the selection: rows read it when they bind, and
 * the buy button reads it to collect device ids. When the goods page returns RESULT_OK, this page
 * passes the result up to its own caller and reloads the list.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ProgressBar
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ralranix.adapter.OnItemClickListener
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.FlowItemBean
import app.device.DeviceHelper
import app.view.setOnClick
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ByteSizeFormatter
import app.util.ResourceFormatter
import app.util.TextUtil
import app.util.ToastUtil
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_flow_v2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 流量管理页
 */
class FlowFragment : BaseBackFragment() {

    /**
     * One adapter serves the list, the click listener and the buy button, so the selected
     * positions always refer to the rows currently shown.
     */
    private val adapter = FlowAdapter()

    private fun setupBuyButton() {
        btn_buy.setOnClick {
            // The selection holds row positions, not beans. Each position is mapped back through
            // getItem, and any position that yields null is skipped.
            val arr = adapter.getMultiHelper().getSelectedList()
            if (arr.isEmpty()) {
                ToastUtil.showToast("未选择设备")
                return@setOnClick
            }
            val deviceIds = ArrayList<String>()
            arr.forEach {
                val item = adapter.getItem(it)
                if (item != null) {
                    deviceIds.add(item.device_id)
                }
            }

            val fragment = FlowGoodsFragment().apply {
                selectedIds = deviceIds
            }

            // onFragmentResult reacts to RESULT_OK without looking at this request code.
            startForResult(fragment, 999)
        }
    }

    private fun setupViews() {
        adapter.getMultiHelper().setMode(2)
        rv_device.layoutManager = LinearLayoutManager(requireContext())
        rv_device.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                resources.getColor(R.color.divider_color)
            )
        )
        rv_device.itemAnimator = null
        rv_device.adapter = adapter
        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The cap is checked before toggle, so once 20 rows are selected only a tap on a
                // selected row, which deselects it, changes anything.
                if (adapter.getMultiHelper().getSelectedList().size < 20 ||
                    adapter.getMultiHelper().isSelected(position)
                ) {
                    adapter.getMultiHelper().toggle(position)
                    // Rebinding every row lets each row's selected icon pick up the helper's new
                    // state in onBindItem.
                    adapter.notifyDataSetChanged()
                } else {
                    ToastUtil.showToastRes(R.string.flow_recharge_most_desc, true)
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

        })
        rl_container.setOnRefreshListener(object : OnRefreshListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadFlowList()
            }
        })
        // Triggers onRefresh, so the first load starts from here as well as from onLazyInitView.
        rl_container.autoRefresh()
    }

    private fun loadFlowList() {
        // The coroutine runs on the main thread and moves only the blocking call to IO. A null
        // body makes the non-null assertion throw, and the catch below shows that error.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val bean = withContext(Dispatchers.IO) {
                    CloudApiClient.api.getDevicesFlowList().execute().body()!!
                }
                // The description is hidden only after a fetch succeeds.
                tv_desc.visibility = View.GONE

                val list = bean.items

                // When the server returns a null or empty list, the adapter is not replaced, so
                // any earlier rows stay on screen.
                if (!list.isNullOrEmpty()) {
                    //仅保留可充值的设备
                    val rechargeList = list.asSequence().filter { it.can_recharge == 1 }.toList()
                    adapter.replaceItems(rechargeList)

                    if (rechargeList.isNotEmpty()) {
                        // The warning depends on the last recharge-capable device alone. For
                        // example, if it has 150 megabytes left by toMegabytes, the warning shows.
                        // If no device qualifies, the warning keeps its earlier visibility.
                        val d = rechargeList.last()
                        val lave = d.total - d.used
                        tv_warning_txt.visibility =
                            if (ByteSizeFormatter.toMegabytes(lave) < 200) View.VISIBLE else View.GONE
                    }

                }
            } catch (ex: java.lang.Exception) {
                ErrorMessages.instance.showError(ex)
            }
            // GlobalScope can outlive this fragment, so the views are touched only while it is
            // still added. itemCount still counts old rows after a failed fetch.
            if (isAdded) {
                tv_noData.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                fl_bottom.visibility = if (adapter.itemCount == 0) View.GONE else View.VISIBLE
                rl_container.finishRefresh()
            }
        }
    }

    override fun getTitle(): String {
        return getString(R.string.flow)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadFlowList()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Passes the success up to whoever opened this page, then reloads so the new totals
        // appear.
        if (resultCode == Activity.RESULT_OK) {
            setFragmentResult(Activity.RESULT_OK, null)
            loadFlowList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupBuyButton()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_flow_v2
    }

    class FlowAdapter : XAdapter<FlowItemBean, RVHolder>(R.layout.item_flow) {
        override fun onBindItem(holder: RVHolder, position: Int, bean: FlowItemBean?) {
            if (bean != null) {
                val txt_device_name = holder.getView<AppCompatTextView>(R.id.item_device_name)
                val img_selected = holder.getView<AppCompatImageView>(R.id.item_selected)
                val progressBar = holder.getView<ProgressBar>(R.id.progressBar)
                val txt_flow_lave = holder.getView<AppCompatTextView>(R.id.item_flow_lave)
                val txt_flow_desc = holder.getView<AppCompatTextView>(R.id.item_flow_desc)
                //设置设备显示名称
                val iconId = DeviceHelper.getDeviceIcon(true, bean.type, bean.model)
                txt_device_name.text = TextUtil.valueOrDefault(bean.device_name, bean.device_id)
                txt_device_name.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0)

                // Reads the same helper that the click listener toggles.
                img_selected.isSelected = getMultiHelper().isSelected(position)

                // Gives the percent used, truncated. For example, used 300 of total 1200 gives
                // 0.25 * 100 = 25. A total and used of 0 give NaN, which toInt turns into 0.
                progressBar.progress = ((bean.used.toDouble() / bean.total.toDouble()) * 100).toInt()

                val usedSize = ByteSizeFormatter.formatFileSize(bean.used)
                val totalSize = ByteSizeFormatter.formatFileSize(bean.total)
                // The remaining amount is in the same units as used and total. It drives both the
                // text and the colour below.
                val laveSize = bean.total - bean.used
                val leaveSizeVal = ByteSizeFormatter.formatFileSize(laveSize)
                //已用/共？流量
                txt_flow_desc.text = ResourceFormatter.getFormattedString(R.string.flow_desc, usedSize, totalSize)
                //剩余？流量
                txt_flow_lave.text = leaveSizeVal

                txt_flow_lave.setTextColor(
                    Color.parseColor(
                        when {
                            // Zero is checked first because 0 would also pass the below-200 test.
                            // The branch order decides which colour an empty device gets.
                            laveSize == 0L -> "#FFFF4848" //0可使用时
                            ByteSizeFormatter.toMegabytes(laveSize) < 200 -> "#FFFFAD2C"
                            else -> "#FF81C16B"
                        }
                    )
                )


            }
        }

    }
}
