/*
 * Shows the cloud storage used by each device. onViewCreated sets up the RecyclerView, the
 * adapter, the item-click handler and the pull-to-refresh listener, then starts a refresh, which
 * calls load. load fetches the storage list off the main thread, keeps devices with a non-zero
 * status and hands them to StorageDeviceAdapter. Tapping a row opens the per-device detail screen
 * for a result, and an OK result from it makes this screen pass OK to its own caller and reload.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ralranix.adapter.OnItemClickListener
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.DeviceStorageBean
import com.ralranix.iot.dm.app.data.DeviceStorageListBean
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ByteSizeFormatter
import app.util.ResourceFormatter
import app.util.TextUtil
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageManagerFragment : BaseBackFragment() {

    /**
     * The request code is not checked: any child result of RESULT_OK is passed upward with no data
     * and triggers a fresh load.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                setFragmentResult(Activity.RESULT_OK, null)
                load()
            }
        }
    }

    override fun getTitle(): String {
        return getString(R.string.manager_space)
    }

    /**
     * Binds one DeviceStorageBean to an item_storage_manager row. A null bean leaves the recycled
     * row's views unchanged.
     */
    class StorageDeviceAdapter :
            XAdapter<DeviceStorageBean, RVHolder>(R.layout.item_storage_manager) {
        override fun onBindItem(holder: RVHolder, position: Int, bean: DeviceStorageBean?) {
            if (bean != null) {
                val name = holder.getView<AppCompatTextView>(R.id.item_device_name)
                val progressBar = holder.getView<ProgressBar>(R.id.progressBar)
                val desc = holder.getView<AppCompatTextView>(R.id.item_used_desc)
                val accountDesc = holder.getView<AppCompatTextView>(R.id.item_account_used_desc)
                val deviceIcon = DeviceHelper.getDeviceIcon(true, bean.type, bean.model)
                // Uses device_name, with device_id passed as the fallback.
                name.text = TextUtil.valueOrDefault(bean.device_name, bean.device_id)
                name.setCompoundDrawablesRelativeWithIntrinsicBounds(deviceIcon, 0, R.mipmap.icon_arrow, 0)
                // The progress bar gets a different drawable depending on whether the device has
                // any account usage.
                if (bean.account_used == 0L) {
                    progressBar.progressDrawable = ResourceFormatter.instance.getDrawable(R.drawable.seekbar_bg)
                } else {
                    progressBar.progressDrawable = ResourceFormatter.instance.getDrawable(R.drawable.seekbar_bg2)
                }
                // Device usage as a percentage of device capacity plus account usage
                progressBar.progress = (bean.device_used.toDouble() / (bean.device_total + bean.account_used).toDouble() * 100).toInt()
                progressBar.progressDrawable
                desc.text = ResourceFormatter.instance.getFormattedString(R.string.device_space_used_desc,
                        ByteSizeFormatter.formatByteSize(bean.device_used), ByteSizeFormatter.formatByteSize(bean.device_total))
                accountDesc.text = ResourceFormatter.instance.getFormattedString(R.string.account_space_used_desc,
                        ByteSizeFormatter.formatByteSize(bean.account_used))
            }
        }
    }

    /**
     * Runs in GlobalScope on the main dispatcher, and only the request runs on IO. A null response
     * body makes !! throw. That error, like any failure of the request, is caught and shown
     * through ErrorMessages.
     */
    fun load() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val data: DeviceStorageListBean = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getDeviceStorageList().execute().body()!!
                }
                // The description text is hidden only after a response has been parsed.
                val desc = requireView().findViewById<AppCompatTextView>(R.id.tv_desc)
                desc.visibility = View.GONE
                // With null or empty items, the adapter keeps whatever it already showed.
                if (data.items != null && data.items!!.isNotEmpty()) {
                    // Only devices with a non-zero status are listed
                    val filter = data.items!!.asSequence().filter { it.status != 0 }.toList()
                    adapter.replaceItems(filter)
                }
            }catch (e:Exception){
                ErrorMessages.instance.showError(e)
            }
            // This runs after both success and failure. isAdded guards requireView, because the
            // fragment may have been detached while the request ran.
            if(isAdded){
                // The empty view follows the adapter's item count, so it also appears after a
                // failed first load.
                requireView().findViewById<AppCompatTextView>(R.id.tv_noData).visibility=if(adapter.itemCount==0) View.VISIBLE else View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

        }
    }

    /**
     * Created once per fragment instance and reattached to the RecyclerView in onViewCreated.
     */
    private val adapter = StorageDeviceAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_device).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_device).addItemDecoration(DividerItemDecoration(requireContext(),
                1, resources.getColor(R.color.divider_color)))
        // With no item animator, replaceItems redraws rows without change animations.
        requireView().findViewById<RecyclerView>(R.id.rv_device).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.rv_device).adapter = adapter
        adapter.setListener(object : OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                adapter.getItem(position)?.let {
                    // The detail screen's result comes back through onFragmentResult, which
                    // ignores the 999 request code.
                    startForResult(StorageDeviceUsedDetailFragment.newInstance(it.device_id, it.device_name), 999)
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                load()
            }
        })
        // Starts the refresh, which fires onRefresh and so performs the first load.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_storage_manager
    }
}
