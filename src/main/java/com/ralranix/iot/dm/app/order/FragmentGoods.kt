/*
 * Shows a two-column grid of purchasable goods and lets the user buy the selected item, either
 * through a voucher or through WeChat pay. The kind of goods comes from `parameters["type"]`, and
 * the list is loaded once from the cloud API, sorted by price, with the cheapest item preselected.
 * The pay button opens a bottom-sheet dialog, and that dialog's callback starts one of three
 * purchase coroutines. A voucher purchase returns a result and pops this fragment. A WeChat
 * purchase hands the server response to `WX.pay`, and the later `EventWXPay` event opens the
 * pay-result screen.
 */
package com.ralranix.iot.dm.app.order

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.account.store.AccountStore
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.EventWXPay
import com.ralranix.iot.dm.app.data.net.request.OrderDetailData
import com.ralranix.iot.dm.app.data.net.request.OrderFlowByVoucherData
import com.ralranix.iot.dm.app.data.net.request.ReqOrderFlowByVoucherBean
import com.ralranix.iot.dm.app.data.net.request.ReqOrderFlowByWXBean
import com.ralranix.iot.dm.app.data.net.request.ReqOrderVoucherBean
import com.ralranix.iot.dm.app.data.net.response.GoodsData
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration
import com.ralranix.iot.dm.app.wxapi.WX
import kotlinx.android.synthetic.main.fragment_goods.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 商品
 */
class FragmentGoods : BaseBackFragment() {

    /**
     * Must be assigned before `onViewCreated`. The "type" key picks the goods kind (missing means
     * "SIM"), and "deviceId" must be present for both flow purchases, which force-unwrap it.
     */
    lateinit var parameters: Map<String, String>
    /**
     * "SIM" selects flow packages bought by voucher or WeChat. Any other value selects voucher
     * packages.
     */
    private lateinit var mType: String
    /**
     * Read with `!!` by both dialogs. The load path makes `btn_pay` visible only in the same
     * branch that assigns this, and every tap reassigns it.
     */
    private var selectedGoods: GoodsData? = null
    /**
     * Voucher balance, fetched only when the type is "SIM"; it stays 0 otherwise. It is passed to
     * the flow dialog as its quantity.
     */
    private var balance = 0
    private val goodsAdapter = GoodsAdapter()

    private fun showBuyFlowDialog() {
        BottomSheetBuyFlowDialog().apply {
            setGoodsData(selectedGoods!!)
            setQuantity(balance)
            // Type 1 pays with vouchers; any other value goes to WeChat pay.
            setPayListener { type -> if (type == 1) attemptBuyFlowByVoucher(selectedGoods!!) else attemptBuyFlowByWX(selectedGoods!!) }
        }.show(childFragmentManager, "BUY")
    }

    private fun showBuyVoucherDialog() {
        BottomSheetBuyVoucherDialog().apply {
            goodsData = selectedGoods!!
            confirmCallback = {
                attemptBuyVoucher(selectedGoods!!)
            }
        }.show(childFragmentManager, "BUY")
    }

    /**
     * Styles each cell by the selection state kept in `multiHelper`, so a tap needs a rebind to
     * move the highlight.
     */
    private class GoodsAdapter : XAdapter<GoodsData, RVHolder>(R.layout.fragment_goods_item) {
        override fun onBindItem(rvHolder: RVHolder, i: Int, data: GoodsData?) {
            //View
            val tvFlow = rvHolder.getView<TextView>(R.id.tv_flow)
            val tvMoney = rvHolder.getView<TextView>(R.id.tv_money)
            //Resource
            val isSelected = multiHelper.isSelected(i)
            rvHolder.itemView.setBackgroundResource(if (isSelected) R.drawable.shape_corners_4dp_blue else R.drawable.shape_recharge_item_default)
            val colorFont = if (isSelected) R.color.white else R.color.colorTextLight
            val colorMoney = if (isSelected) R.color.white else R.color.textColorAssist
            //Set Text
            tvFlow.setTextColor(ResourceFormatter.getColor(colorFont))
            tvMoney.setTextColor(ResourceFormatter.getColor(colorMoney))
            data?.let {
                tvMoney.text = ResourceFormatter.getFormattedString(R.string.money, it.money)
                val flow = it.value
                // SIM goods show a size string. For other goods the raw value is shown followed by
                // the `R.string.T` suffix.
                tvFlow.text = if (data.type == "SIM") formatFlowSize(flow) else "$flow" + ResourceFormatter.getString(R.string.T)

            }
        }

        /**
         * Treats `l` as a count where 1024 makes one MB and 1048576 makes one GB. For example,
         * 2097152 divides to 2.0 and gets "GB", while 512 divides to 0.5 and gets "MB".
         */
        fun formatFlowSize(l: Long): String {
            val value: String
            val unit: String
            if (l >= (1 shl 20)) {
                value = NumberFormatUtil.formatDecimal(l.toDouble() / (1 shl 20), 2)
                unit = "GB"
            } else {
                value = NumberFormatUtil.formatDecimal(l.toDouble() / (1 shl 10), 2)
                unit = "MB"
            }
            return value + unit
        }

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Paired with the unregister in `onDestroy`, not `onDestroyView`, so WeChat results are
        // still delivered while the view is torn down.
        EventBus.getDefault().register(this)
        getGoodsData()
    }

    override fun getLayoutId(): Int = R.layout.fragment_goods

    override fun getTitle(): String = getString(R.string.recharge)

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read here, before the goods request uses it, because `getGoodsData` sends `mType` to the
        // server.
        mType = parameters["type"] ?: "SIM"

        tv_buy_txt.text = getString(if (mType == "SIM") R.string.recharge_package else R.string.voucher_package)
        tv_buy_desc.text = getString(if (mType == "SIM") R.string.recharge_Desc else R.string.voucher_Desc)
        btn_pay.setOnClickListener {
            val btnPay = btn_pay
            // Disabled to absorb repeated taps. It is re-enabled after 500 ms if the fragment is
            // still added, and the purchase coroutines also re-enable it when they finish.
            btnPay.isEnabled = false
            onBuyClick()
            Handler().postDelayed({ if (isAdded) btn_pay.isEnabled = true }, 500)
        }

        //初始化套餐列表
        rc_recharge.apply {
            layoutManager = GridLayoutManager(this@FragmentGoods.context, 2)
            addItemDecoration(MarginItemDecoration(AppUtils.dp2px(10)))
            // No item animation runs on the full rebind that follows every tap.
            itemAnimator = null
            adapter = goodsAdapter
            setHasFixedSize(true)
            addOnItemTouchListener(CommonItemTouchListener(this@FragmentGoods.context!!, object : ItemClickListener {
                override fun onItemClick(view: View, p: Int) {
                    // Stores the tapped item and marks position `p` as selected.
                    // `notifyDataSetChanged` then redraws every cell so the old highlight clears.
                    selectedGoods = goodsAdapter.getItem(p)
                    goodsAdapter.multiHelper.select(p, true)
                    goodsAdapter.notifyDataSetChanged()
                }

                override fun onItemLongClick(view: View, p: Int) {
                }

                override fun onItemDoubleClick(view: View, p: Int) {
                }
            }))
        }
    }

    /**
     * Delivered on the main thread, so starting a fragment here is allowed. The result screen is
     * given this class as its target together with the success flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPay(event: EventWXPay) {
        val succeed = event.succeed
        val result = FragmentPayResult()
        result.targetClass = FragmentGoods::class.java
        result.result = succeed
        start(result)
    }

    //region 业务层
    //使用代金券购买流量
    private fun attemptBuyFlowByVoucher(data: GoodsData) {
        showLoading()
        // The response is not read. Reaching `let` means `execute` returned without throwing, and
        // that is treated as a completed purchase.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().orderFlowByVoucher(ReqOrderFlowByVoucherBean(arrayListOf(OrderFlowByVoucherData(data.id, parameters["deviceId"]!!)))).execute()
                }.let {
                    dismissLoading()
                    if (isAdded) {
                        setFragmentResult(Activity.RESULT_OK, null)
                        pop()
                    }
                }
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
            // The synthetic `btn_pay` needs a live view, so the re-enable is skipped once the view
            // is gone.
            if (view != null) btn_pay.isEnabled = true
        }
    }

    //微信支付请求
    private fun attemptBuyFlowByWX(data: GoodsData) {
        showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    // `body()!!` throws when the body is null. The catch below reports this the
                    // same way as a network error.
                    CloudApiClient.instance.getApi().orderFlowByWX(ReqOrderFlowByWXBean(data.id, "APP", arrayListOf(OrderDetailData(parameters["deviceId"]!!, data.id)))).execute().body()!!
                }.let {
                    dismissLoading()
                    if (isAdded) {
                        // Skipped when the fragment is no longer added, so the user then gets no
                        // payment prompt.
                        WX.pay(it)
                    }
                }
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
            if (view != null) btn_pay.isEnabled = true
        }
    }

    //微信支付请求
    private fun attemptBuyVoucher(data: GoodsData) {
        showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    // Always orders a quantity of 1 for the chosen voucher package, on the "APP"
                    // channel.
                    CloudApiClient.instance.getApi().orderVoucher(ReqOrderVoucherBean(data.id, 1, "APP")).execute().body()!!
                }.let {
                    dismissLoading()
                    if (isAdded) {
                        WX.pay(it)
                    }
                }
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
            if (view != null) btn_pay.isEnabled = true
        }
    }

    //获取套餐数据
    private fun getGoodsData() {
        // The requests run one after another on IO, and every UI change happens back on Main.
        // `dismissLoading` runs after both the success and the failure path.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                coroutineScope {
                    withContext(Dispatchers.IO) {
                        CloudApiClient.instance.getApi().getGoods(mType, 1).execute().body()!!
                    }.let {
                        if (mType == "SIM") {
                            // `!!` throws when no user is stored. That exception is caught below
                            // and shows the no-product text.
                            val account = AccountStore.getUser()?.account!!
                            val result = withContext(Dispatchers.IO) {
                                CloudApiClient.instance.getApi().getVoucherCount(account).execute().body()!!
                            }
                            balance = result.balance
                        }
                        if (!it.items.isNullOrEmpty()) {
                            // Sorted by `money` ascending, so index 0, which is selected next, is
                            // the cheapest item.
                            goodsAdapter.replaceItems(it.items.asSequence().sortedBy { goods -> goods.money }.toList())
                            goodsAdapter.multiHelper.select(0, true)
                            selectedGoods = goodsAdapter.getItem(0)
                            sv_parent.visibility = View.VISIBLE
                            btn_pay.visibility = View.VISIBLE
                        } else {
                            tv_noProduct.visibility = View.VISIBLE
                        }
                    }
                }
            } catch (e: Exception) {
                // Catches only `Exception`, unlike the purchase methods, which catch `Throwable`.
                ErrorMessages.instance.showError(e)
                if (view != null) tv_noProduct.visibility = View.VISIBLE
            }
            dismissLoading()
        }
    }

    //按钮事件
    private fun onBuyClick() {
        // The dialog shown follows the same "SIM" test as the titles set in `onViewCreated`.
        if (mType == "SIM") showBuyFlowDialog()
        else showBuyVoucherDialog()
    }
//endregion
}
