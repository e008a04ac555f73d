/*
 * Shows a bottom dialog that confirms buying one goods item, displays its total price and places
 * the order through WeChat payment or voucher balance. Builder copies device ids, goods and a
 * completion callback into a new dialog before showing it. initViews wires the buttons, computes
 * the price and loads the voucher balance. Confirm goes through payByType to buyVoucher or
 * buyGoods. WeChat outcomes return asynchronously as EventBus events to onWxPay, which is
 * registered for the view's lifetime; each successful path dismisses the dialog and invokes
 * payListener.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup

import app.view.setOnClick
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.NumberFormatUtil
import app.util.ToastUtil

import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.EventWXPay
import com.ralranix.iot.dm.app.data.net.request.OrderDetailBase
import com.ralranix.iot.dm.app.data.net.request.OrderDetailDisk
import com.ralranix.iot.dm.app.data.net.request.OrderDetailSim
import com.ralranix.iot.dm.app.data.net.request.OrderGoodsByVoucherBody
import com.ralranix.iot.dm.app.data.net.request.OrderGoodsWXBody
import com.ralranix.iot.dm.app.data.net.request.ReqOrderVoucherBean
import com.ralranix.iot.dm.app.data.net.response.GoodsData
import com.ralranix.iot.dm.app.wxapi.WX

import kotlinx.android.synthetic.main.dialog_confirm_pay.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConfirmPayDialog : BottomBaseDialogFragment() {
    private var deviceIds: List<String> = emptyList()
    private var goods: GoodsData? = null
    /**
     * Written only by the radio group listener and read in buyGoods, where 0 selects WeChat and
     * any other value selects voucher.
     */
    private var payMethod = 0 // 0 直接 1：代金券
    /**
     * Unit price times quantity; loadVoucherCount compares it with the voucher balance.
     */
    private var totalPrice = 0.0
    private var payListener: () -> Unit = {}

    override fun getWindowHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Registration lasts from view setup until the view is destroyed, so a WeChat result
        // posted while the payment app is in front still reaches onWxPay.
        EventBus.getDefault().register(this)
        // With no goods set, nothing is wired, not even the close button, and no voucher balance
        // is loaded.
        goods?.run {
            ib_close.setOnClick {
                dismiss()
            }
            btn_confirm_pay.setOnClick {
                payByType(this)
            }
            // An empty device list counts as one unit, so money 10.0 with three device ids gives
            // 30.0, and with none gives 10.0.
            val qty = if (deviceIds.isNotEmpty()) deviceIds.size else 1
            totalPrice = this.money * qty

            tv_price.text = NumberFormatUtil.trimTrailingZeros(totalPrice.toString())
            rg_pay_method.setOnCheckedChangeListener { _, checkedId ->
                payMethod = if (checkedId == R.id.rb_voucher) {
                    1
                } else {
                    0
                }
            }
            loadVoucherCount(this)
        }
    }

    private fun payByType(goods: GoodsData) {
        // A CASH item is a voucher being bought, so it ignores payMethod and needs no order
        // details.
        if (goods.type == "CASH") {
            buyVoucher(goods.id)
        } else {
            buyGoods(goods)
        }
    }

    override fun getLayoutRes() = R.layout.dialog_confirm_pay

    class Builder {
        private var deviceIds: List<String> = emptyList()
        private var goods: GoodsData? = null
        private var listener: () -> Unit = {}
        fun setGoods(goods: GoodsData): Builder {
            this.goods = goods
            return this
        }

        fun setListener(listener: () -> Unit): Builder {
            this.listener = listener
            return this
        }

        fun setDeviceIds(deviceIds: List<String>): Builder {
            this.deviceIds = deviceIds
            return this
        }

        /**
         * Goods left unset still shows the dialog, but initViews then wires nothing.
         */
        fun show(fragmentManager: FragmentManager) {
            ConfirmPayDialog().also {
                it.deviceIds = this.deviceIds
                it.goods = this.goods
                it.payListener = this.listener
            }.show(fragmentManager, "ConfirmPayDialog")
        }
    }

    private fun buyGoodsByVoucher(orders: List<OrderDetailBase>) {
        showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    val body = OrderGoodsByVoucherBody(orders)
                    // The response is not inspected; any call that does not throw is treated as a
                    // completed order.
                    CloudApiClient.api.placeOrderByVoucher(body).execute()
                }
                dismissLoading()
                // The request may outlast the dialog, so dismiss and the callback run only while
                // the fragment is still added.
                if (!isAdded) {
                    return@launch
                }
                dismiss()
                payListener.invoke()
            } catch (t: Throwable) {
                ErrorMessages.instance.showError(t)
                dismissLoading()
            }
        }
    }

    private fun buyGoodsByWx(goodsId: Int, orders: List<OrderDetailBase>) {
        showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    val body = OrderGoodsWXBody(goodsId, "APP", orders)
                    val resp = CloudApiClient.api.orderGoodsWx(body).execute()
                    // An empty body throws NullPointerException here, which the catch reports
                    // through ErrorMessages.
                    resp.body()!!
                }.run {
                    dismissLoading()
                    if (!isAdded) {
                        return@launch
                    }
                    // The order result is not final here; completion arrives later through
                    // onWxPay.
                    WX.pay(this)
                }
            } catch (t: Throwable) {
                ErrorMessages.instance.showError(t)
                dismissLoading()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPay(event: EventWXPay) {
        val isSuccess = event.succeed
        val btnPay = btn_confirm_pay
        // The result toast always shows. On failure the dialog stays open, so the user can try
        // again.
        btnPay.isEnabled = true
        ToastUtil.showToastRes(if (isSuccess) R.string.pay_ok else R.string.pay_failed)
        if (!isSuccess) {
            return
        }
        // The event can arrive after state is saved while the payment app was in front, which
        // plain dismiss would reject.
        dismissAllowingStateLoss()
        payListener.invoke()

    }

    private fun buyGoods(goods: GoodsData) {
        val goodsId = goods.id
        // Types other than SIM and DISK yield null, so confirming does nothing for them.
        val orders: List<OrderDetailBase>? = when (goods.type) {
            "SIM" -> buildSimDetails(goodsId)
            "DISK" -> buildDiskDetails(goodsId, goods.renewal)
            else -> null
        }
        // A SIM order with no device ids builds an empty list and also returns without any
        // request.
        if (orders.isNullOrEmpty()) {
            return
        }
        if (payMethod == 0) {
            buyGoodsByWx(goodsId, orders)
        } else {
            buyGoodsByVoucher(orders)
        }
    }

    private fun buyVoucher(goodsId: Int) {
        showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    // One voucher unit is ordered, and it is always paid through WeChat.
                    val body = ReqOrderVoucherBean(goodsId, 1, "APP")
                    val resp = CloudApiClient.api.orderVoucher(body).execute()
                    resp.body()!!
                }.run {
                    dismissLoading()
                    WX.pay(this)
                }
            } catch (t: Throwable) {
                ErrorMessages.instance.showError(t)
                dismissLoading()
            }
        }
    }

    private fun buildDiskDetails(goodsId: Int, renewal: Boolean): MutableList<OrderDetailDisk> {
        // Without a logged-in account, the order goes out with an empty account string.
        val username =  (LoginHelper.getAccount() ?: "")
        val detail = OrderDetailDisk().also {
            it.product_id = goodsId
            it.account = username
            it.renewal = renewal
        }
        return mutableListOf(detail)
    }

    private fun buildSimDetails(goodsId: Int): List<OrderDetailSim> {
        // One order detail per device id, each carrying the same product id.
        return deviceIds.map {
            OrderDetailSim().also { detail ->
                detail.device_id = it
                detail.product_id = goodsId
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun loadVoucherCount(goods: GoodsData) {
        if (goods.type == "CASH") {
            return
        }
        // With no logged-in user, the request is skipped and the voucher option keeps its layout
        // state.
        val username = LoginHelper.iotUser?.account ?: return

        // Stays 0 if the request fails, so the voucher option still appears but is enabled only
        // when totalPrice is at most 0.
        var percent = 0
        showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    val resp = CloudApiClient.api.voucherCount(username).execute()
                    resp.body()!!
                }.run {
                    percent = this.balance
                }
            } catch (t: Throwable) {
                ErrorMessages.instance.showError(t)
            }
            dismissLoading()
            // Skips touching views once the dialog is hidden or gone, since the request may finish
            // late.
            if (!isVisible) {
                return@launch
            }
            rb_voucher.run {
                this.visibility = View.VISIBLE
                this.text = getString(R.string.voucher_pay, percent)
                // Voucher payment needs enough balance: a balance of 20 against a total of 30
                // leaves the option disabled.
                this.isEnabled = percent >= totalPrice
            }
        }

    }
}
