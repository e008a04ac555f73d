/*
 * Lists the devices the server reports as addable for an account, lets the user select some and
 * adds each one to that account. Pages load through loadPage: the request runs on the IO
 * dispatcher, results are filtered, given default rules and appended to the adapter, and load-more
 * continues from nextOffset. Selection lives in the adapter's multi helper, which the check box,
 * the row buttons and the confirm button all read and change by position. Confirm sends one
 * request per selected device in sequence, then showResult clears the list and reloads from offset
 * 0.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.DialogDoing
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.AuthorizedDeviceBean
import com.ralranix.iot.dm.app.data.AuthorizedDeviceBody
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration

import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ToastUtil

import com.ralranix.adapter.OnItemClickListener

import kotlinx.android.synthetic.main.fragment_authorized_device_add_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 添加授权设备.
class FragmentAuthorizedAddDevice : BaseBackFragment() {
    companion object Factory {
        /**
         * Stores the account under "ACCOUNT"; onViewCreated reads it back with !!, so the fragment
         * must be built through this factory.
         */
        fun newInstance(account: String): FragmentAuthorizedAddDevice {
            val bundle = Bundle()
            bundle.putString("ACCOUNT", account)
            return FragmentAuthorizedAddDevice().apply { arguments = bundle }
        }
    }

    /**
     * Holds the rows and, through its multi helper, the selected positions that every handler
     * below reads.
     */
    private val adapter = DeviceAdapter()

    /**
     * A response with at least this many rows is taken to mean more pages may follow.
     */
    private val pageSize = 20
    private var account = ""
    /**
     * Counts raw server rows, not shown rows: if offset 0 returns 20 items and filtering drops 3,
     * nextOffset becomes 20 while the adapter holds 17.
     */
    private var nextOffset = 0

    override fun getTitle() = getString(R.string.add_device)
    override fun getLayoutId() = R.layout.fragment_authorized_device_add_list

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Any OK result with data is treated as an edit: the row whose id equals DEVICE_ID takes the
     * returned RULES and only that row is redrawn; an unmatched id changes nothing, and a missing
     * RULES reads as 0.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {
            val id = data.getString("DEVICE_ID")
            val rules = data.getInt("RULES")
            val device = adapter.getItems().firstOrNull { it.id == id }
            if (device != null) {
                device.rules = rules
                adapter.notifyItemChanged(adapter.getItems().indexOf(device))
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadPage sends this account with every request.
        account = arguments?.getString("ACCOUNT")!!

        setupConfirmButton()
        setupCheckBox()
        setupRecyclerView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        loadPage(0)
    }

    /**
     * Binds each row's name, falling back to the id when the name is empty, plus its type icon and
     * its selection state.
     */
    class DeviceAdapter : XAdapter<AuthorizedDeviceBean, RVHolder>(R.layout.fragment_authorized_device_add_list_item) {
        override fun onBindItem(vh: RVHolder, position: Int, item: AuthorizedDeviceBean?) {
            // Views are looked up once and kept in the holder's cache
            var nameView = vh.getViewCache().get(R.id.item_device_name)
            if (nameView == null || nameView !is TextView) {
                nameView = vh.containerView.findViewById<View>(R.id.item_device_name)
                vh.getViewCache().put(R.id.item_device_name, nameView)
            }
            val tv_name = nameView as TextView
            var selectView = vh.getViewCache().get(R.id.item_icon_selected)
            if (selectView == null || selectView !is AppCompatImageButton) {
                selectView = vh.containerView.findViewById<View>(R.id.item_icon_selected)
                vh.getViewCache().put(R.id.item_icon_selected, selectView)
            }
            val btn_select = selectView as AppCompatImageButton
            // The listener is set again on every bind and captures the bound position, so
            // selection is tracked by position rather than by item.
            btn_select.setOnClickListener {
                getListener()?.onItemSelect(it, position)
            }

            if (item != null) {
                tv_name.text = if (TextUtils.isEmpty(item.name)) item.id else item.name
                tv_name.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        DeviceHelper.getDeviceIcon(true, item.type, item.model), 0, 0, 0)

                btn_select.setImageResource(if (getMultiHelper().isSelected(position)) R.mipmap.btn_select else R.mipmap.setup_icon_nor)
            }
        }
    }

    private fun setupCheckBox() {
        tv_checked.setOnCheckedChangeListener { _, isChecked ->
            tv_checked.text =
                    getString(if (isChecked) R.string.txt_Deselect_all else R.string.txt_page_select_all)
        }
        // Sets every loaded row to the box's current state, then enables Confirm only if at least
        // one row stays selected.
        tv_checked.setOnClickListener {
            val isChecked = tv_checked.isChecked

            for (i in 0 until adapter.getItems().size) {
                adapter.getMultiHelper().select(i, isChecked)
            }
            adapter.notifyDataSetChanged()

            btn_Right.isEnabled = adapter.getMultiHelper().getSelectedList().size > 0
        }
    }

    private fun setupRecyclerView() {
        adapter.getMultiHelper().setMode(2)

        rv_devices.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        rv_devices.addItemDecoration(DividerItemDecoration(context!!, LinearLayoutManager.VERTICAL, resources.getColor(R.color.divider_color)))
        rv_devices.itemAnimator = null
        rv_devices.adapter = adapter

        refreshLayout.setOnLoadMoreListener {
            // The next page starts after the last row the server returned, filtered or not;
            // clearing the adapter first is what makes offset 0 a full reload.
            loadPage(nextOffset)
        }
        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Opens the edit screen with the row's current values; its answer comes back
                // through onFragmentResult.
                val device = adapter.getItem(position)
                if (device != null) {
                    val to = FragmentAccountAuthorizedEdit.newInstance(device.id, device.type, device.model, device.rules, device.name)
                    startForResult(to, 999)
                }
            }

            override fun onItemSelect(view: View, position: Int) {
                adapter.getMultiHelper().toggle(position)
                adapter.notifyDataSetChanged()

                // The box is checked only when every loaded row is selected; its change listener
                // then updates the label.
                tv_checked.isChecked = adapter.getMultiHelper().getSelectedList().size == adapter.itemCount

                btn_Right.isEnabled = adapter.getMultiHelper().getSelectedList().size > 0

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
    }

    private fun setupConfirmButton() {
        btn_Right.text = getString(R.string.confirm)
        // Stays disabled until a selection exists.
        btn_Right.isEnabled = false
        btn_Right.visibility = View.VISIBLE

        btn_Right.setOnClickListener {
            addSelectedDevices()
        }
    }

    private fun loadPage(offset: Int) {
        // Runs on the main dispatcher so views can be touched directly; only the request moves to
        // IO.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Only a first-page load shows the spinner and resets the no-more-data state;
                // later pages use the refresh layout's footer.
                if (offset == 0) {
                    showLoading()
                    refreshLayout.setNoMoreData(false)
                }

                val responseData = withContext(Dispatchers.IO) {
                    val response = CloudApiClient.instance.api.listAddableDevices(account, offset, pageSize)
                    // A null body throws here and ends up in the catch below.
                    response.execute().body()!!
                }
                // The coroutine can finish after the fragment is detached, so all view updates are
                // skipped then.
                if (isAdded) {
                    nextOffset = offset + responseData.items.size
                    if (responseData.items.isNotEmpty()) {
                        val devices = DeviceHelper.filterAuthorizedDevices(responseData.items)
                        // Default rules bitmask for the listed devices
                        devices.forEach {
                            it.rules = 2032
                        }
                        adapter.appendItems(devices)

                        // Newly appended rows start unselected, so the select-all box can no
                        // longer be checked.
                        tv_checked.isChecked = false
                    }

                    tv_empty.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
                    tv_checked.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
                    refreshLayout.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
                    // Example: 20 rows returned allows further loads, while 7 rows marks the end
                    // of the list.
                    if (responseData.items.size >= pageSize) {
                        refreshLayout.finishLoadMore()
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
            } catch (e: Exception) {
                // On failure nextOffset stays put, so the next load-more retries the same offset.
                ErrorMessages.instance.showError(e)
                if (isAdded) {
                    refreshLayout.finishLoadMore()
                }
            }

            // Runs after both success and failure, even when the fragment is no longer added.
            dismissLoading()
        }
    }

    private fun showResult(total: Int, failSum: Int) {
        // Sends -1 (Activity.RESULT_OK) with no data back to the screen that opened this one.
        setFragmentResult(-1, null)

        // The message gets the success count and the failure count; when nothing failed it shows
        // the finished text instead.
        ToastUtil.showPromptToast(if (failSum == 0) getString(R.string.txt_Finished) else getString(R.string.txt_result_prompt, total, failSum))

        // Added devices drop out of the addable list, so the list is cleared and reloaded from the
        // first page.
        adapter.clearItems()

        btn_Right.isEnabled = false

        loadPage(0)
    }

    private fun addSelectedDevices() {
        // Selected positions are mapped back to rows; positions with no row are dropped, so total
        // counts only the devices found.
        val positionList = adapter.getMultiHelper().getSelectedList()
        val items = mutableListOf<AuthorizedDeviceBean>()
        positionList.forEach {
            val device = adapter.getItem(it)
            if (device != null) {
                items.add(device)
            }
        }

        val total = items.size
        val dialog = DialogDoing()
        dialog.setMsg("(1/$total)")
        dialog.show(childFragmentManager, "DialogDoing")

        var success = 0
        var error = 0
        // Adds the devices one by one, one request per device, updating the progress message
        fun addDevice(position: Int) {
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    withContext(Dispatchers.IO) {
                        val item = items[position]
                        val body = AuthorizedDeviceBody()
                        body.items.add(AuthorizedDeviceBody.Item(item.id, item.rules))
                        val response = CloudApiClient.instance.api.addAuthorizedDevices(account, body)
                        // Any call that returns without throwing counts as a success, whatever the
                        // response status.
                        response.execute()
                        success++
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    error++
                }
                val next = position + 1
                if (next < total) {
                    // Example: once the first of three finishes, next is 1 and the dialog reads
                    // "(2/3)".
                    dialog.setMsg("(${next+1}/$total)")
                    addDevice(next)
                } else {
                    dialog.dismissAllowingStateLoss()
                    // The dialog is always dismissed, but the result and reload happen only while
                    // the fragment is still added.
                    if (isAdded) showResult(success, error)
                }
            }
        }
        addDevice(0)
    }
}
