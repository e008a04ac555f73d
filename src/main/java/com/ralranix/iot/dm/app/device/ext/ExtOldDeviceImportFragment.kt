/*
 * Shows the logged-in account's old devices and lets the user pick one to import, passing the
 * picked id to a registered listener on confirm. loadData runs once from initViews, fills the
 * devices list and the adapter, then enables search only if something loaded. Typing filters a
 * copy of devices into the adapter, and cancel restores the full list. Tapping a row stores its id
 * in searchText and shows the confirm button, which onConfirm reads. onDestroyView cancels the
 * load so it cannot reach torn-down views.
 */
package com.ralranix.iot.dm.app.device.ext

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.OldDeviceBean
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import com.ralranix.adapter.OnItemClickListener
import kotlinx.android.synthetic.main.fragment_old_devices.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExtOldDeviceImportFragment : ExtStepBaseFragment() {

    /**
     * Stays null until setSearchListener is called; until then, confirming does nothing.
     */
    private var searchListener: ((String) -> Unit)? = null
    private val adapter = DeviceAdapter()
    /**
     * Full, unfiltered result of the load; the adapter may hold only a filtered subset, so
     * filtering and cancel always start from here.
     */
    private val devices= arrayListOf<OldDeviceBean>()
    /**
     * Id of the tapped device; onConfirm ignores an empty value, so confirming before any tap is a
     * no-op.
     */
    private var searchText=""
    /**
     * Kept so onDestroyView can cancel the GlobalScope coroutine, which is not tied to the
     * fragment's lifecycle.
     */
    private var loadJob: Job? = null

    override fun getLayoutId() = R.layout.fragment_old_devices

    override fun initViews(root: View, savedInstanceState: Bundle?) {
        btn_Right.text = getString(R.string.complete)
        et_search.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                btn_cancel.visibility = View.VISIBLE
                adapter.multiHelper.clear()
            }
        }

        // Only a non-empty entry triggers filtering; erasing the text leaves the last filtered
        // list until cancel is pressed.
        et_search.setOnEnterCharLengthListener { len ->
            if (len > 0) {
                filterDevices()
            }
        }

        btn_cancel.setOnClickListener {
            et_search.clearFocus()
            et_search.setText("")
            searchText=""
            btn_cancel.visibility = View.GONE
            btn_Right.visibility = View.GONE
            showDevices(devices)
        }

        rv_devices.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
            val divider = DividerItemDecoration(
                context!!,
                LinearLayoutManager.VERTICAL, resources.getColor(R.color.divider_color)
            )
            recycler.addItemDecoration(divider)
            recycler.adapter = adapter
            adapter.setListener(object : OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The position indexes the list currently shown, so a tap on a filtered row
                    // resolves to that filtered bean.
                    adapter.getItem(position)?.let { bean ->
                        searchText=bean.id
                        adapter.multiHelper.select(position,true)
                        adapter.notifyDataSetChanged()
                        btn_Right.visibility=View.VISIBLE
                    }
                }

                override fun onItemLongClick(view: View, position: Int): Boolean  = false
                override fun onItemChildClick(view: View, position: Int) {}

            })
        }

        loadData()

    }

    override fun onConfirm() {
        if (!TextUtils.isEmpty(searchText)){
            searchListener?.invoke(searchText)
        }
    }

    override fun onBackClick() {
        pop()
    }

    override fun onDestroyView() {
        loadJob?.cancel()
        loadJob = null
        dismissLoading()
        super.onDestroyView()
    }

    private fun loadData(){
        val userAccount= LoginHelper.getAccount()
        // With no account, nothing is requested and the search field keeps its initial enabled
        // state.
        userAccount?.let { account->
            loadJob = GlobalScope.launch(Dispatchers.Main) {
                try {
                    showLoading()
                    val response= withContext(Dispatchers.IO){
                        CloudApiClient.instance.getApi()
                            .getOldDevices(account)
                            .execute()
                            .body()
                    }
                    // Inside apply, a bare devices means the response's list, which is why the
                    // fragment's list is qualified with this@.
                    response?.apply {
                        if (!devices.isNullOrEmpty()){
                            this@ExtOldDeviceImportFragment.devices.addAll(devices)
                            adapter.replaceItems(devices)
                        }
                    }
                }catch (e:CancellationException){
                    // Rethrown so cancellation ends the job quietly instead of being reported as
                    // an error; the lines after the try are skipped too, and onDestroyView
                    // dismisses the loading indicator itself.
                    throw e
                }catch (e:Exception){
                    ErrorMessages.instance.showError(e)
                }
                dismissLoading()
                // Search stays off when the load failed or returned no devices.
                et_search.isEnabled = devices.isNotEmpty()
            }
        }
    }

    fun setSearchListener(listener: (String) -> Unit) {
        this.searchListener = listener
    }

    class DeviceAdapter : XAdapter<OldDeviceBean,RVHolder>(R.layout.fragment_old_devices_item){

        override fun onBindItem(rvHolder: RVHolder, position: Int, bean: OldDeviceBean?) {
            bean?.let {
                val itemView = rvHolder.itemView
                // Only AppCompatTextView rows are bound; a blank name shows "--", and the end
                // drawable marks the selected row.
                if (itemView is AppCompatTextView){
                    itemView.text = if (TextUtils.isEmpty(it.name)) "--" else it.name
                    itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_xbox,0,if (multiHelper.isSelected(position)) R.mipmap.btn_select else 0,0)
                }
            }
        }

    }

    private fun filterDevices(){
        val key=et_search.text.toString().trim()
        // Plain case-sensitive substring match on name or id, e.g. key "ab" matches name "xabc"
        // but not "AB1".
        showDevices(devices.asSequence().filter { it.name.contains(key) || it.id.contains(key) }.toList())
    }

    private fun showDevices(list: List<OldDeviceBean>){
        adapter.replaceItems(list)
        // The empty-state text appears only when the new list has zero items.
        tv_empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

}
