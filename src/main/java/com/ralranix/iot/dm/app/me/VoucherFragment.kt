/*
 * Shows the user's voucher balance and a two-column grid of voucher goods, and lets the user pick
 * one and pay for it. Both loaders start from onActivityCreated: they fetch on IO, then write the
 * results into views on the main thread. The choice is kept in two places: selectedGoods feeds the
 * pay button, and the adapter's multi-helper drives the highlight. updateSelectedGoods keeps the
 * price label in step with the choice. A confirmed payment sets RESULT_OK and pops this fragment.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.view.setOnClick
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.ConfirmPayDialog
import com.ralranix.iot.dm.app.data.net.response.GoodsData
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 消费代金券
class VoucherFragment : BaseBackFragment() {
    /**
     * Only used to seed the count label in initButtons; nothing here reassigns it, so the label
     * reads 0 until the balance request succeeds.
     */
    private var voucherCount = 0

    /**
     * The goods the pay button buys; it stays null until goods load or a cell is tapped, and while
     * it is null the pay button does nothing.
     */
    private var selectedGoods: GoodsData? = null
    private val adapter = VoucherAdapter()

    /**
     * For a support Fragment this runs after onViewCreated, so the views that both loaders look up
     * already exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadVoucherCount()
        loadGoodsData()
    }

    override fun getTitle(): String {
        return getString(R.string.voucher)
    }

    private fun loadGoodsData() {
        GlobalScope.launch(Main) {
            showLoading()
            try {
                val goodsData = withContext(IO) {
                    // body()!! turns a missing body into an exception, which the catch below
                    // reports like any network failure.
                    val data = CloudApiClient.instance.getApi().getVoucherGoods("CASH", 1).execute().body()!!
                    data
                }
                goodsData.items?.let {
                    if (it.isNotEmpty()) {
                        // Sorted by ascending money, so goods priced 50, 10, 20 show as 10, 20, 50
                        // and the cheapest one becomes the preselected first cell.
                        val goodsList = it.sortedWith(GoodsMoneyComparator())
                        adapter.replaceItems(goodsList)
                        // Preselects cell 0 in the adapter and then mirrors it into selectedGoods
                        // and the price label.
                        adapter.getMultiHelper().select(0, true)
                        val item = adapter.getItem(0)
                        if (item != null) {
                            updateSelectedGoods(item)
                        } else {
                            return@launch
                        }
                    }
                }
            } catch (ex: Exception) {
                ErrorMessages.instance.showError(ex)
            }
            dismissLoading()
        }
    }

    private fun loadVoucherCount() {
        // Without a logged-in user who has an account, no request is made and the label keeps its
        // initial text.
        val user = LoginHelper.iotUser ?: return
        val account = user.account ?: return
        GlobalScope.launch(Main) {
            try {
                val balanceData = withContext(IO) {
                    CloudApiClient.instance.getApi().getVoucherBalance(account).execute().body()!!
                }
                // The fragment may have been removed while the request ran, so the view is only
                // touched while it is still added.
                if (isAdded) {
                    val countView: AppCompatTextView = view!!.findViewById(R.id.tv_count)
                    countView.text = "${balanceData.balance}"
                }
            } catch (ex: Throwable) {
                ErrorMessages.instance.showError(ex)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initButtons()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rv_goods).run {
            layoutManager = GridLayoutManager(this@VoucherFragment.context, 2)
            // With no item animator, the full rebind after each tap redraws cells without change
            // animations.
            itemAnimator = null
            adapter = this@VoucherFragment.adapter
        }
        view!!.findViewById<RecyclerView>(R.id.rv_goods).run {
            this.addOnItemTouchListener(
                CommonItemTouchListener(
                    this@VoucherFragment.context!!,
                    object : ItemClickListener {
                        // A tap updates both selection stores and then rebinds every cell, so
                        // onBindItem re-reads the selection state for each position.
                        override fun onItemClick(view: View, position: Int) {
                            this@VoucherFragment.adapter.getItem(position)?.let {
                                updateSelectedGoods(it)
                                this@VoucherFragment.adapter.getMultiHelper()
                                    .select(position, true)
                                this@VoucherFragment.adapter.notifyDataSetChanged()
                            }
                        }

                        override fun onItemLongClick(view: View, position: Int) {

                        }

                        override fun onItemChildClick(view: View, position: Int) {
                        }
                    }
                )
            )
        }
    }

    private fun initButtons() {
        val countView: TextView = view!!.findViewById(R.id.tv_count)
        countView.text = "$voucherCount"

        val buyButton: AppCompatTextView = view!!.findViewById(R.id.btn_buy)
        buyButton.setOnClick {
            // Posting defers the scroll until layout, so cl_top has its measured height. A 600px
            // top block scrolls the view down by 600px, bringing the goods grid to the top.
            view!!.findViewById<NestedScrollView>(R.id.scroll_view).post {
                view!!.findViewById<ConstraintLayout>(R.id.cl_top).apply {
                    val top = height
                    view!!.findViewById<NestedScrollView>(R.id.scroll_view)
                        .smoothScrollTo(0, top)
                }
            }
        }

        val payButton: AppCompatTextView = view!!.findViewById(R.id.btn_pay)
        payButton.setOnClick {
            selectedGoods?.let {
                ConfirmPayDialog.Builder().run {
                    setGoods(it)
                    setListener{
                        // The result is set before pop so that it is in place when this fragment
                        // leaves the stack.
                        setFragmentResult(Activity.RESULT_OK, null)
                        pop()
                    }
                    show(childFragmentManager)
                }
            }
        }
    }

    private fun updateSelectedGoods(goods: GoodsData) {
        selectedGoods = goods

        val priceView: AppCompatTextView = view!!.findViewById(R.id.tv_price)
        // Shows the same trimmed money string that the selected cell shows, so the label and the
        // grid stay consistent.
        priceView.text = NumberFormatUtil.trimTrailingZeros(goods.money.toString())

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_voucher_v2
    }

    private class GoodsMoneyComparator : Comparator<GoodsData> {
        /**
         * Kotlin's compareValues orders null as smaller than any value, so goods without money
         * sort to the front.
         */
        override fun compare(o1: GoodsData?, o2: GoodsData?): Int {
            return compareValues(o1?.money, o2?.money)
        }
    }

    class VoucherAdapter : XAdapter<GoodsData, RVHolder>(R.layout.item_voucher_goods) {
        /**
         * Each cell shows value followed by the R.string.T text, plus the trimmed price. The cell
         * and its two labels are marked selected so selector resources can style the chosen goods.
         */
        override fun onBindItem(rvHolder: RVHolder, position: Int, data: GoodsData?) {
            data?.let {
                val countDescView: AppCompatTextView = rvHolder.itemView.findViewById(R.id.item_count_desc)
                val priceUnitView: AppCompatTextView = rvHolder.itemView.findViewById(R.id.item_price_unit)
                val priceView: AppCompatTextView = rvHolder.itemView.findViewById(R.id.item_price)
                countDescView.text = "${it.value}${ResourceFormatter.getString(R.string.T)}"
                priceView.text = NumberFormatUtil.trimTrailingZeros(it.money.toString())
                val selected = getMultiHelper().isSelected(position)
                rvHolder.itemView.isSelected = selected
                priceUnitView.isSelected = selected
                priceView.isSelected = selected
            }

        }
    }

    /**
     * Only defers to the base class; nothing extra is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
