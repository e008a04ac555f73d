/*
 * Shows a two-column grid of SIM goods from the cloud API, sorted by ascending money, and lets the
 * user pick one to pay for across the devices in selectedIds. Pulling to refresh, or the automatic
 * refresh on open, runs loadGoods, which fills the adapter and preselects the first item. Both
 * loading and item taps go through updateSelectedGoods, which stores selectedGoods and shows money
 * multiplied by the device count. The pay button reads selectedGoods and opens ConfirmPayDialog;
 * confirming sets result -1 and pops the fragment.
 */
package com.ralranix.iot.dm.app.me

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.ConfirmPayDialog
import com.ralranix.iot.dm.app.data.net.response.GoodsData
import app.view.setOnClick
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ByteSizeFormatter
import app.util.NumberFormatUtil
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlowGoodsFragment : BaseBackFragment() {
    private val goodsAdapter = GoodsAdapter()
    /**
     * Must be assigned before the view is created, because the count label is set once in
     * onViewCreated and each price update multiplies by its size.
     */
    var selectedIds: List<String> = ArrayList()
    /**
     * Stays null until a load or tap picks an item, and the pay button does nothing while it is
     * null.
     */
    private var selectedGoods:GoodsData? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_flow_goods
    }

    override fun getTitle(): String {
        return getString(R.string.flow_goods)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.tv_device_count).text =
            getString(R.string.selected_device_count, selectedIds.size)

        setupViews()

        requireView().findViewById<AppCompatTextView>(R.id.btn_pay).setOnClick {
            val goods = selectedGoods ?: return@setOnClick
            val builder = ConfirmPayDialog.Builder()
            builder.setDeviceIds(selectedIds)
            builder.setGoods(goods)
            // Runs when payment is confirmed: it reports result code -1 with no data, then leaves
            // this screen.
            builder.setListener {
                 setFragmentResult(-1,null)
                 pop()
            }
            builder.show(childFragmentManager)
        }
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rv_goods).let { rv ->
            rv.layoutManager = GridLayoutManager(context, 2)
            // Without an item animator, notifyDataSetChanged redraws the selection highlight with
            // no change animation.
            rv.itemAnimator = null
            rv.adapter = goodsAdapter
            rv.addOnItemTouchListener(
                CommonItemTouchListener(context!!, object : ItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        goodsAdapter.getItem(position)?.let {
                            updateSelectedGoods(it)
                            goodsAdapter.getMultiHelper().select(position, true)
                            // Rebinding every item lets onBindItem move the highlight off the
                            // previously chosen cell.
                            goodsAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }

                    override fun onItemDoubleClick(view: View, position: Int) {
                    }

                })
            )
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).let {
            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadGoods()
                }
            })
            // Starts a refresh at once, which calls loadGoods, so goods load as soon as the screen
            // opens.
            it.autoRefresh()
        }
    }

    private fun loadGoods() {
        // Runs on Main so the UI updates after withContext happen on the main thread, while the
        // blocking network call runs on IO.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val goods = withContext(Dispatchers.IO){
                    // A null response body throws here, and the catch below shows it as an error.
                    CloudApiClient.api.getGoods("SIM", 1).execute().body()!!
                }
                if (!goods.items.isNullOrEmpty()) {
                    // Sorting ascending by money makes index 0 the cheapest: prices 30, 10, 20
                    // become 10, 20, 30, and 10 is preselected.
                    goodsAdapter.replaceItems(goods.items.asSequence().sortedWith(MoneyComparator()).toList())
                    goodsAdapter.getMultiHelper().select(0, true)
                    goodsAdapter.getItem(0)?.let {
                        updateSelectedGoods(it)
                    } ?: return@launch

                    // The bottom bar and scroll area are only made visible when the list is
                    // non-empty.
                    requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.VISIBLE
                    requireView().findViewById<NestedScrollView>(R.id.ScrollView).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            // Uses view? because the fragment's view may be gone by the time the coroutine reaches
            // this line.
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        }
    }

    private fun updateSelectedGoods(it: GoodsData) {
        selectedGoods = it

        // For example, money 10.0 with 2 devices gives 20.0, whose string "20.0" then has its
        // trailing zeros trimmed.
        val price:Double = it.money * selectedIds.size
        requireView().findViewById<AppCompatTextView>(R.id.tv_price).let {
            it.text = NumberFormatUtil.trimTrailingZeros(price.toString())
        }
    }

    class GoodsAdapter : XAdapter<GoodsData, RVHolder>(R.layout.item_flow_goods) {
        override fun onBindItem(rvHolder: RVHolder, position: Int, data: GoodsData?) {
            data ?: return
            val tvSize = rvHolder.getView<AppCompatTextView>(R.id.item_count_desc)
            val tvUnit = rvHolder.getView<AppCompatTextView>(R.id.item_price_unit)
            val tvPrice = rvHolder.getView<AppCompatTextView>(R.id.item_price)

            // value is shown as a byte size, and money as a number with its trailing zeros
            // trimmed.
            tvSize.text = ByteSizeFormatter.formatFileSize(data.value)
            tvPrice.text = NumberFormatUtil.trimTrailingZeros(data.money.toString())

            // The selection state comes from the adapter's multiHelper, so rebinding keeps the
            // highlight on the chosen item.
            val isSelected = getMultiHelper().isSelected(position)
            rvHolder.itemView.isSelected = isSelected
            tvUnit.isSelected = isSelected
            tvPrice.isSelected = isSelected
        }
    }
}
