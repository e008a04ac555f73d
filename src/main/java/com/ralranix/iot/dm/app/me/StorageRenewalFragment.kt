/*
 * Shows the user's cloud storage size and expiry date and offers a storage renewal package to buy.
 * When the view is created, the back and replace buttons are set to pop the fragment, and two
 * separate coroutines start on the main thread. One coroutine fetches "DISK" goods and fills the
 * renewal card. The other fetches the storage record and fills the size and expiry fields. Each
 * coroutine makes its network call on the IO dispatcher and updates views on Main, and a failure
 * is only printed, which leaves the views as the layout set them.
 */
package com.ralranix.iot.dm.app.me

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.base.dialogs.ConfirmPayDialog
import com.ralranix.iot.dm.app.data.StorageBean
import app.view.setOnClick
import app.net.api.CloudApiClient
import app.util.ByteSizeFormatter
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageRenewalFragment : BaseFragment() {
    /**
     * Fills the total size and expiry fields. The expiry is built by passing expire_time to
     * TimeUtils.formatSeconds with the localized year-to-day pattern, and the result is inserted
     * into the storage_invalid_date string.
     */
    private fun showStorage(data: StorageBean) {
        val tvStorage = requireView().findViewById<AppCompatTextView>(R.id.tv_storage_total_value)
        tvStorage.text = ByteSizeFormatter.formatByteSize(data.total)
        val tv_invalid_date = requireView().findViewById<AppCompatTextView>(R.id.tv_invalid_date)
        val formatYearToDay = getString(R.string.format_Year_to_day)
        tv_invalid_date.text = getString(
            R.string.storage_invalid_date,
            TimeUtils.formatSeconds(data.expire_time, formatYearToDay)
        )
    }

    private fun loadGoods() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val goodsInfo = withContext(Dispatchers.IO) {
                    val api = CloudApiClient.instance.getApi()
                    // A null response body makes the !! throw. The catch below swallows that
                    // exception, so neither the not-renewal nor the renewal block changes
                    // visibility.
                    api.getGoods("DISK", 1).execute().body()!!
                }
                val goods = goodsInfo.items
                // A null or empty item list shows only the not-renewal block.
                if (goods != null && goods.isNotEmpty()) {
                    // Only the first item whose renewal flag is true is shown, and any later
                    // matches are ignored. If no item matches, the not-renewal block becomes
                    // visible and cl_renewal keeps its layout visibility.
                    val renewal = goods.firstOrNull { it.renewal }
                    val linearLayoutCompat = requireView().findViewById<LinearLayoutCompat>(R.id.ll_not_renewal)
                    linearLayoutCompat.visibility = if (renewal != null) View.GONE else View.VISIBLE
                    if (renewal != null) {
                        val constraintLayout =
                            requireView().findViewById<ConstraintLayout>(R.id.cl_renewal)
                        constraintLayout.visibility = View.VISIBLE
                        val mStorageText = requireView().findViewById<AppCompatTextView>(R.id.item_count_desc)
                        mStorageText.text = ByteSizeFormatter.formatByteSize(renewal.value)

                        val mPriceText =
                            requireView().findViewById<AppCompatTextView>(R.id.item_price)
                        // The same trimmed price string is also written to tv_price further down.
                        mPriceText.text =
                            NumberFormatUtil.trimTrailingZeros(renewal.money.toString())

                        // time is the count inserted into the unit's format string. For example,
                        // unit 2 with time 3 gives moth_txt formatted with 3. Any other unit
                        // leaves the duration text empty.
                        val date = renewal.time
                        val mDate = requireView().findViewById<AppCompatTextView>(R.id.tv_duration)
                        // unit: 1 = day, 2 = month, 3 = year
                        mDate.text =
                            when (renewal.unit) {
                                1 -> {
                                    ResourceFormatter.getFormattedString(R.string.day_txt, date)
                                }

                                2 -> {
                                    ResourceFormatter.getFormattedString(
                                        R.string.moth_txt,
                                        date
                                    )
                                }

                                3 -> {
                                    ResourceFormatter.getFormattedString(R.string.year_txt, date)
                                }

                                else -> {
                                    ""
                                }
                            }

                        val mMoneyText =
                            requireView().findViewById<AppCompatTextView>(R.id.tv_price)
                        mMoneyText.text = NumberFormatUtil.trimTrailingZeros(renewal.money.toString())

                        val btnPay = requireView().findViewById<AppCompatButton>(R.id.btn_pay)
                        // Each click builds a new confirm dialog for the selected item. When its
                        // listener fires, the fragment sets result -1 and pops, so the caller can
                        // react to the purchase.
                        btnPay.setOnClick {
                            val dialog = ConfirmPayDialog.Builder()
                            dialog.setGoods(renewal)
                            dialog.setListener {
                                setFragmentResult(-1, null)
                                pop()
                            }
                            dialog.show(childFragmentManager)
                        }
                    }

                } else {
                    val linearLayoutCompat =
                        requireView().findViewById<LinearLayoutCompat>(R.id.ll_not_renewal)
                    linearLayoutCompat.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loadStorage() {
        GlobalScope.launch(Dispatchers.Main) {
            // The loading indicator is shown before the try and dismissed after the catch, so it
            // closes on both success and a caught failure. Only this load shows the indicator, and
            // loadGoods does not.
            showLoading()
            try {
                val mStorage = withContext(Dispatchers.IO) {
                    val api = CloudApiClient.instance.getApi()
                    val storage = api.getStorage().execute().body()
                    storage
                }
                // A null body leaves the size and expiry views unchanged.
                if (mStorage != null) {
                    showStorage(mStorage)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismissLoading()
        }
    }


    override fun getLayoutId() = R.layout.fragment_storage_renewal

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnBack = requireView().findViewById<AppCompatImageButton>(R.id.top_back)
        btnBack.setOnClick(
            block = {
                pop()
            }
        )
        // btn_replace does the same thing as the back button: it only pops this fragment.
        val btnRefresh = requireView().findViewById<AppCompatButton>(R.id.btn_replace)
        btnRefresh.setOnClick(
            block = {
                pop()
            }
        )

        // Both loads run at the same time, and either one may finish first, because each only
        // updates its own views.
        loadGoods()
        loadStorage()
    }

    /**
     * Only calls the superclass. No extra cleanup happens here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
