/*
 * Shows a SIM card's data usage, fetched by the ICCID in the fragment arguments, and lets the user
 * buy more. Once the activity is created, a main-thread coroutine shows a spinner, calls
 * getLastFlow on the IO dispatcher, then passes the result through refreshFlow to showFlowData.
 * showFlowData fills a progress ring and the text fields. The supplement button opens
 * FragmentGoods with request code 999. A successful result from FragmentGoods passes RESULT_OK up
 * to this fragment's caller and reloads the usage.
 */
package com.ralranix.iot.dm.app.order

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.AppCompatImageButton
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.RespFlowBean
import com.ralranix.iot.dm.app.widget.CircleProgress
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import com.ralranix.iot.dm.app.network.exception.NoIccidException
import app.util.TimeUtils
import app.util.NumberFormatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentFlow : BaseBackFragment() {

    companion object {
        /**
         * Forwards straight to showFlowData on the given fragment instance.
         */
        fun refreshFlow(fragmentFlow: FragmentFlow, flowBean: RespFlowBean) {
            fragmentFlow.showFlowData(flowBean)
        }
    }

    override fun getTitle(): String {
        return getString(R.string.flow)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_flow
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so initViews has already wired the views that loading fills.
        loadFlowData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // 999 is the code initViews uses to start FragmentGoods, and only RESULT_OK from it
        // counts; the OK is passed on to this fragment's caller and usage is fetched again.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            setFragmentResult(Activity.RESULT_OK, null)
            loadFlowData()
        }
    }

    fun loadFlowData() {
        // GlobalScope ties this coroutine to no lifecycle, and the later requireView calls need
        // the fragment's view to still exist, since requireView throws otherwise.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                // The blocking execute() runs off the main thread; a missing iccid argument, a
                // failed call or a null body (via !!) all throw here and end in the catch below.
                val flowBean = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi()
                        .getLastFlow(arguments!!.getString("iccid"))
                        .execute().body()!!
                }
                refreshFlow(this@FragmentFlow, flowBean)
            } catch (e: Exception) {
                e.printStackTrace()
                // A NoIccidException shows the no-ICCID message instead of the info block; any
                // other error goes to ErrorMessages.
                when (e) {
                    is NoIccidException -> {
                        requireView().findViewById<TextView>(R.id.tv_noIccid).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_info).visibility =
                            View.GONE
                    }
                    else -> {
                        ErrorMessages.instance.showError(e)
                    }
                }
            }
            // Reached after both success and a handled error, so the spinner is dismissed either
            // way.
            dismissLoading()
        }
    }

    // Returns the formatted size and its unit
    fun formatFlowSize(byteSize: Long): Array<String> {
        val kbSize = 1024
        val mbSize = 1024 * kbSize
        // Example: 3145728 bytes is at least mbSize (1048576), so formatSmart gets 3.0 with unit
        // "GB"; 512000 bytes is below it, giving 512000 / 1024 = 500.0 with "MB".
        if (byteSize >= mbSize) {
            return arrayOf(
                NumberFormatUtil.formatSmart((byteSize.toDouble()) / mbSize),
                "GB"
            )
        } else {
            return arrayOf(
                NumberFormatUtil.formatSmart((byteSize.toDouble()) / kbSize),
                "MB"
            )
        }
    }

    fun initViews() {
        // Shows the top-right button with the correlation icon; tapping it opens FragmentFlowDesc.
        requireView().findViewById<AppCompatImageButton>(R.id.ib_right).let {
            it.visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageButton>(R.id.ib_right)
                .setImageResource(R.mipmap.nav_correlation)
            requireView().findViewById<AppCompatImageButton>(R.id.ib_right).setOnClickListener {
                start(FragmentFlowDesc())
                return@setOnClickListener
            }
        }
        // Passes type "SIM" plus the iccid and deviceId arguments to FragmentGoods as its
        // parameters, then starts it for result with code 999, handled in onFragmentResult.
        requireView().findViewById<TextView>(R.id.btn_flow_supplement).setOnClickListener {
            val iccid = arguments!!.getString("iccid")
            val deviceId = arguments!!.getString("deviceId")
            val properties = mutableMapOf<String, String>()
            properties["type"] = "SIM"
            properties["iccid"] = iccid
            properties["deviceId"] = deviceId
            FragmentGoods().let {
                it.parameters = properties
                startForResult(it, 999)
            }
        }
    }

    fun showFlowData(flowBean: RespFlowBean?) {
        // A null bean shows the no-ICCID message, hides the info block and puts "- -" in the three
        // flow fields.
        if (flowBean == null) {
            requireView().findViewById<TextView>(R.id.tv_noIccid).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_info).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_current_flow).text = "- -"
            requireView().findViewById<TextView>(R.id.tv_remain_flow).text = "- -"
            requireView().findViewById<TextView>(R.id.tv_total_flow).text = "- -"
            return
        }
        requireView().findViewById<TextView>(R.id.tv_noIccid).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
        // Total minus used: with user_total 1000 and user_used 250 this is 750.
        val flowUsed = flowBean.user_total - flowBean.user_used
        // Skips the ratio when the total is zero to avoid dividing by it, leaving the ring
        // unchanged; with the numbers above the ring gets 750 / 1000 = 0.75.
        if (flowBean.user_total != 0L) {
            requireView().findViewById<CircleProgress>(R.id.cp_flow).setPercent((flowUsed * 1F / flowBean.user_total).toFloat())
        }
        // settle_date is formatted by TimeUtils.formatSeconds with the format_Month_to_Day1
        // pattern and inserted into month_closing_date2.
        requireView().findViewById<TextView>(R.id.tv_date_close).text =
            getString(R.string.month_closing_date2, TimeUtils.formatSeconds(flowBean.settle_date,getString(R.string.format_Month_to_Day1)))
        val flowTotal = formatFlowSize(flowBean.user_total)
        requireView().findViewById<TextView>(R.id.tv_total_flow).text = flowTotal[0]
        requireView().findViewById<TextView>(R.id.tv_total_flow_unit).text = flowTotal[1]
        // The current and remaining fields both show this one number from flowUsed, and its unit
        // fills tv_flow_txt and tv_flow_unit2.
        val flowArray = formatFlowSize(flowUsed)
        requireView().findViewById<TextView>(R.id.tv_current_flow).text = flowArray[0]
        requireView().findViewById<TextView>(R.id.tv_remain_flow).text = flowArray[0]
        requireView().findViewById<TextView>(R.id.tv_flow_txt).text =
            getString(R.string.flow_now, flowArray[1])
        requireView().findViewById<TextView>(R.id.tv_flow_unit2).text = flowArray[1]
    }

    /**
     * Only delegates to the base class; no view references are kept in fields that would need
     * clearing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
