/*
 * Shows the details of one order held in orderBean, which the caller must assign before the view
 * is created. The order's type string picks an icon and a label, and its pay-method code picks a
 * payment label. The optional disk_detail list reveals a duration row, and the optional sim_detail
 * list reveals a device count with a collapsible list bound by SimDetailAdapter. A copy button
 * puts the order number on the clipboard.
 */
package com.ralranix.iot.dm.app.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.OrderBean
import com.ralranix.iot.dm.app.data.net.response.SimData
import app.view.setOnClick
import app.util.NumberFormatUtil
import app.util.TextUtil
import app.util.TimeUtils
import app.util.ToastUtil

import kotlinx.android.synthetic.main.fragment_order_detail.*

class FragmentOrderDetail : BaseBackFragment() {

    override fun getLayoutId(): Int{
        return R.layout.fragment_order_detail
    }

    override fun getTitle(): String {
        return getString(R.string.order_detail)
    }

    // It is lateinit, so reading it in onViewCreated throws if it was never assigned.
    lateinit var orderBean: OrderBean

    // An unknown type gives 0, which the compound-drawable setter treats as "no drawable".
    private fun getTypeIcon(type: String): Int {
        return when (type) {
            "CASH" -> {
                R.drawable.bill_voucher
            }
            "SIM" -> {
                R.drawable.bill_dataservice
            }
            "DISK" -> {
                R.drawable.bill_space
            }
            else -> {
                0
            }
        }
    }

    // Covers the same three types as getTypeIcon. Any other type yields empty text.
    private fun getTypeName(type: String) = when (type) {
        "CASH" -> getString(R.string.voucher)
        "SIM" -> getString(R.string.flow)
        "DISK" -> getString(R.string.space)
        else -> ""
    }

    // Codes 2 to 5 have their own labels. Every other code, 0 and 1 included, shows the Cash
    // label.
    private fun getPayMethodName(payMethod: Int) = when (payMethod) {
        2 -> getString(R.string.voucher)
        3 -> getString(R.string.Internet_Banking)
        4 -> getString(R.string.Alipay)
        5 -> getString(R.string.weChat)
        else -> getString(R.string.Cash)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val type = orderBean.type
        tv_price
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, getTypeIcon(type), 0, 0)

        tv_price.apply {
            text = "¥" + NumberFormatUtil.trimTrailingZeros(orderBean.money.toString())
        }
        tv_product_name.apply {
            text = orderBean.product_name
        }
        tv_orderNo.apply {
            text = orderBean.sn
        }
        tv_type.apply {
            text = getTypeName(type)
        }
        tv_pay_way.apply {
            text = getPayMethodName(orderBean.pay_method)
        }
        tv_pay_time.apply {
            text = TimeUtils.formatSeconds(orderBean.pay_time, getString(R.string.format_Year_to_ss))
        }
        // A non-null list, even an empty one, reveals the section. The date text is filled only
        // from a non-empty list whose last entry has time > 0.
        orderBean.disk_detail?.also { list ->
            //有数据表示购买了 空间
            fl_device_date.apply {
                visibility = View.VISIBLE
            }
            //获取最后一条时间
            if (list.isNotEmpty()) {
                val data = list.last()
                val endTime = data.time
                if (endTime > 0) {
                    tv_device_date.apply {
                        // The unit picks a day, month or year string with time as its argument.
                        // For example, unit 3 with time 2 formats year_txt with 2. Any other unit
                        // leaves the text empty.
                        text = when (data.unit) {
                            1 -> getString(R.string.day_txt, endTime)
                            2 -> getString(R.string.moth_txt, endTime)
                            3 -> getString(R.string.year_txt, endTime)
                            else -> ""
                        }
                    }
                }
            }
        }

        // The device count shown is the list size.
        orderBean.sim_detail?.also { list ->
            fl_device.apply {
                visibility = View.VISIBLE
            }
            tv_device_count_desc.also {
                it.text = getString(R.string.include_device_count_desc, list.size)
            }
            val adapter = SimDetailAdapter()
            adapter.replaceItems(list)
            rv_devices.apply {
                layoutManager = LinearLayoutManager(requireContext())
            }
            rv_devices.apply {
                this.adapter = adapter
            }
            // Toggles the list. If the list is visible, it is hidden and arrow1 is shown at the
            // end of the text. Otherwise it is shown and arrow2 appears.
            tv_device_count_desc.setOnClick {
                val visible = rv_devices.visibility
                val isOpen = visible == View.VISIBLE
                val id = if (isOpen) R.mipmap.search_btn_arrow1 else R.mipmap.search_btn_arrow2
                tv_device_count_desc.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, id, 0)
                rv_devices.visibility = if (isOpen) View.GONE else View.VISIBLE
            }
        }

        tv_copy.setOnClickListener {
            //复制订单号
            (context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip =
                    ClipData.newPlainText("Label", tv_orderNo.text.toString())
            ToastUtil.showToast(getString(R.string.copy_ok), true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class SimDetailAdapter : XAdapter<SimData, RVHolder>(R.layout.item_sim_detail) {
        /**
         * Null items leave the row unchanged. tv_title is read from the holder's view cache and
         * falls back to findViewById, then cached so later binds skip the lookup. The text is
         * device_name, defaulted to "--" by TextUtil.valueOrDefault, followed by device_id in
         * parentheses. For example, device_id 42 gives "…(42)".
         */
        override fun onBindItem(rvHolder: RVHolder, position: Int, data: SimData?) {
            data?.also {
                (rvHolder.getViewCache()[R.id.tv_title]?.takeIf { it is AppCompatTextView }
                        ?: (rvHolder.containerView.findViewById<AppCompatTextView>(R.id.tv_title).also {
                    rvHolder.getViewCache()[R.id.tv_title] = it
                })).also {
                    (it as AppCompatTextView).text = TextUtil.valueOrDefault(data.device_name, "--") + "(" + data.device_id + ")"
                }
            }
        }
    }

}
