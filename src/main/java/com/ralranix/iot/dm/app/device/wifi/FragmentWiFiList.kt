/*
 * Displays a list of strings that a device sends back over Bluetooth, under a Wi-Fi title, and
 * opens a settings screen for the entry the user taps. When its view is created, the fragment
 * takes the Bluetooth helper from its parent guide, registers itself as that helper's data
 * listener, and starts a refresh that sends a JSON WiFiVersion request. Replies come back through
 * onDataReceived. On the UI thread they are parsed into a WifiListBean, fill the adapter, and
 * switch between the list and an empty panel. The back and exit buttons either finish the activity
 * or pop the parent guide.
 */
package com.ralranix.iot.dm.app.device.wifi

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.bluetooth.BluetoothHelper
import com.ralranix.iot.dm.app.data.WiFiVersion
import com.ralranix.iot.dm.app.data.WifiListBean
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ralranix.adapter.OnItemClickListener
import app.bluetooth.DataListener
import app.util.JsonUtil

class FragmentWiFiList : BaseBackFragment(), DataListener {
    companion object {
        /**
         * The device id goes into the arguments Bundle so that onViewCreated can read it back,
         * including after the fragment is recreated.
         */
        fun newInstance(deviceId: String) = FragmentWiFiList().apply {
            arguments = Bundle().apply {
                putString("deviceId", deviceId)
            }
        }
    }

    override fun getTitle(): String {
        return "Wi-Fi"
    }

    /**
     * Assigned in onViewCreated, so it must not be read before the view exists.
     */
    lateinit var mHelper: BluetoothHelper

    /**
     * If activity is null, the reply is dropped. A bean with a code other than 200, or with an
     * empty content list, leaves the current items in place. For example, a first reply carrying
     * code 500 leaves zero items, so the finally block shows the empty panel.
     */
    override fun onDataReceived(json: String) {
        activity?.runOnUiThread {
            if (TextUtils.isEmpty(json)) {
                if (view != null) applyEmptyState(true)
            } else {
                try {
                    val bean = JsonUtil.gsonDefault.fromJson(json, WifiListBean::class.java)
                    if (bean.code == 200) {
                        val models = bean.content
                        if (!models.isNullOrEmpty()) {
                            adapter.replaceItems(models)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A parse failure is only logged, and the finally block still updates the
                    // panel from whatever items the adapter already holds.
                    Log.e("BLUE", "解析出错 =$e")

                } finally {
                    // The reply can arrive after the fragment has left its activity, and
                    // requireView would then throw, so the empty state is only updated while the
                    // fragment is added and still has its view.
                    if (isAdded && view != null) {
                        applyEmptyState(adapter.itemCount == 0)
                    }
                }
            }
        }

    }

    /**
     * Shows exactly one of the empty panel and the refresh layout, and ends the refresh spinner in
     * both cases. It calls requireView, so callers must check that the view exists.
     */
    private fun applyEmptyState(empty: Boolean) {
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_empty).visibility = if (empty) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = if (empty) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wifi_list
    }

    /**
     * Stays empty when the argument is missing, and is passed on unchanged to FragmentWiFiSetting.
     */
    private var deviceId: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceId = arguments?.getString("deviceId") ?: ""
        // The cast throws if this fragment is not hosted inside a FragmentSetNetGuide.
        mHelper = (parentFragment as FragmentSetNetGuide).bluetoothHelper
        // The listener is registered before autoRefresh sends the first request, so the reply to
        // that request reaches this fragment.
        mHelper.setDataListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                val wiFiVersion = WiFiVersion()
                val json = JsonUtil.toJson(wiFiVersion)
                mHelper.send(json)
            }
        })
        // autoRefresh calls the onRefresh above, which is the only place a list request is sent
        // from.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        requireView().findViewById<AppCompatImageButton>(R.id.btn_back).setOnClickListener {
            // A guide with no previous fragment has nothing to pop, so the whole activity is
            // closed instead.
            if ((parentFragment as FragmentSetNetGuide).preFragment == null) {
                activity?.finish()
            } else {
                (parentFragment as FragmentSetNetGuide).pop()
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_exit).setOnClickListener {
            if ((parentFragment as FragmentSetNetGuide).preFragment == null) {
                activity?.finish()
            } else {
                (parentFragment as FragmentSetNetGuide).pop()
            }
        }
        // Shows the list area again while the new request is pending; the next reply decides
        // whether the empty panel comes back.
        requireView().findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            applyEmptyState(false)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_wifi).apply {
            layoutManager = LinearLayoutManager(this@FragmentWiFiList.context, LinearLayoutManager.VERTICAL, false)
            val color = resources.getColor(R.color.divider_color)
            addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL, color))
            adapter = this@FragmentWiFiList.adapter
            this@FragmentWiFiList.adapter.setListener(object : OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    // A null item opens nothing.
                    val item = this@FragmentWiFiList.adapter.getItem(position)
                    item?.let {
                        start(FragmentWiFiSetting.newInstance(deviceId, item))
                    }
                }

                // Returning false leaves the long click unconsumed.
                override fun onItemLongClick(v: View, position: Int): Boolean {
                    return false
                }

                override fun onChildClick(v: View, position: Int) {
                }


            })
        }
    }


    /**
     * Binds each string into item_tv and adds an arrow drawable at the end of the text.
     */
    class WiFiListAdapter : XAdapter<String, RVHolder>(R.layout.common_text_list_item) {
        override fun onBindItem(holder: RVHolder, poi: Int, mod: String?) {
            mod ?: return
            // Reuse the holder's cached text view, looking it up and caching it on a miss
            var view: View? = holder.viewCache.get(R.id.item_tv)
            // The cached entry is replaced if it is missing or is not a text view.
            if (view == null || view !is AppCompatTextView) {
                val foundView: View = holder.containerView.findViewById(R.id.item_tv)
                holder.viewCache.put(R.id.item_tv, foundView)
                view = foundView
            }
            val tv = view as AppCompatTextView
            // An empty string is shown as "--".
            tv.text = if (TextUtils.isEmpty(mod)) "--" else mod
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.detail_icon_arrow, 0)
        }
    }

    /**
     * Created together with the fragment rather than the view, so its items survive when the view
     * is rebuilt.
     */
    private val adapter: WiFiListAdapter = WiFiListAdapter()


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
