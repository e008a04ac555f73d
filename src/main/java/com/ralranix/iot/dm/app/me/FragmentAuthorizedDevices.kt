/*
 * Shows a paged list of devices authorized for one account and lets the user add devices, edit a
 * device's rules, and delete devices either by swiping a row or by bulk selection in edit mode.
 * queryData fetches a slice from the cloud API on the IO dispatcher and then, back on the main
 * thread, fills the adapter and switches the empty label, edit bar and list on or off. nextOffset
 * carries the offset for the next load-more request and is kept in step with rows removed locally.
 * In edit mode the adapter's multi-select helper holds the selected positions, which attemptDelete
 * turns into ids and deletes one by one before reloading from offset 0. Results from the add and
 * edit screens come back through onFragmentResult under request codes 998 and 999.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.DialogDoing
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ralranix.adapter.OnItemClickListener
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.AuthorizedDeviceBean
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import app.util.ToastUtil
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentAuthorizedDevices : BaseBackFragment() {
    private val adapter = DeviceAdapter()
    /**
     * Empty until onLazyInitView reads it from the arguments; every API call and child screen uses
     * it.
     */
    private var account = ""
    private val pageSize = 20
    /**
     * Offset of the next load-more request: set from the requested offset plus the raw number of
     * rows returned, and lowered by one for each swipe deletion.
     */
    private var nextOffset = 0
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The `!!` throws if the fragment was built without arguments; create() is what puts
        // "ACCOUNT" there.
        account = arguments!!.getString("ACCOUNT")
        queryData(0)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            // 998: back from adding a device, 999: back from editing a device's rules
            if (requestCode == 998) {
                // A new device can land anywhere in the server list, so the whole list is reloaded
                // from offset 0.
                queryData(0)
            } else if (requestCode == 999) {
                if (data != null) {
                    val deviceId = data.getString("DEVICE_ID")
                    val rules = data.getInt("RULES")
                    // Only the matching loaded row is updated and redrawn; if that id is not among
                    // the loaded items, nothing changes.
                    adapter.getItems().find { item -> item.id == deviceId }.also {
                        if (it != null) {
                            it.rules = rules
                            adapter.notifyItemChanged(adapter.getItems().indexOf(it))
                        }
                    }
                }
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_authorized_device_list

    override fun getTitle(): String = getString(R.string.authorized_device)

    /**
     * Every setup step looks up views through requireView(), so they can only run once the view
     * exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAddButton()
        setupCheckboxes()
        setupRecyclerView()
        setupDeleteButton()
    }

    /**
     * Deletes the selected devices strictly one after another. With 3 selected, the dialog shows
     * "(1/3)", then "(2/3)" before the second request and "(3/3)" before the third; after the
     * third, pos + 1 = 3 >= 3, so the dialog closes and the totals are reported.
     */
    private fun attemptDelete() {
        val deleteItems = getSelectedIds()
        var sucSum = 0
        var err = 0
        val waitingDialog = DialogDoing()
        // With nothing selected, deleteItems[0] throws inside the try, so it is counted as one
        // failure and the run finishes at once because 1 >= 0.
        val sum = deleteItems.size

        waitingDialog.setMsg("(1/${sum})")
        waitingDialog.show(childFragmentManager, "DialogDoing")
        // Each call launches its next coroutine only from the finally block, so the next request
        // never starts before the previous one has ended.
        fun deleteNext(pos: Int) {
            GlobalScope.launch(Dispatchers.Main) {
                with(this) {
                    try {
                        val item = deleteItems[pos]
                        withContext(Dispatchers.IO) {
                            // A call counts as failed only when it throws; the returned response
                            // is not inspected.
                            CloudApiClient.api.deleteAuthDevice(account, item).execute()
                            sucSum++
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        err++
                    } finally {
                        // The finally block runs after both success and failure, so one failed id
                        // does not stop the remaining ones.
                        if (pos + 1 >= sum) {
                            waitingDialog.dismissAllowingStateLoss()
                            // Skipped once the fragment is detached, because the report touches
                            // resources, the adapter and the view.
                            if (isAdded) onDeleteFinished(sucSum, err)
                        } else {
                            // pos + 1 + 1 is the 1-based number of the item about to be deleted;
                            // at pos 0 of 3 it shows "(2/3)".
                            waitingDialog.setMsg("(${pos + 1 + 1}/${sum})")
                            deleteNext(pos + 1)
                        }
                    }
                }
            }
        }
        deleteNext(0)
    }

    /**
     * Maps selected adapter positions to device ids, skipping any position where getItem gives
     * null.
     */
    private fun getSelectedIds(): MutableList<String> {
        val deleteItems = mutableListOf<String>()
        adapter.getMultiHelper().getSelectedList().forEach { index ->
            adapter.getItem(index)?.also {
                deleteItems.add(it.id)
            }
        }
        return deleteItems
    }

    /**
     * Tells the caller that the data changed, then shows a toast: for example 5 deletions with 2
     * failures show txt_result_prompt with 3 and 2.
     */
    private fun onDeleteFinished(successSum: Int, failSum: Int) {
        setFragmentResult(Activity.RESULT_OK, null)
        val msg: String
        if (failSum == 0) {
            msg = getString(R.string.txt_Finished)
        } else {
            msg = getString(R.string.txt_result_prompt, successSum, failSum)
        }
        ToastUtil.showPromptToast(msg)
        adapter.clearItems()
        updateDeleteButton()

        // Reloads from the start, because rows removed on the server shift every offset.
        queryData(0)
    }

    private fun updateDeleteButton() {
        requireView().findViewById<Button>(R.id.btn_delete_device).also {
            it.visibility = if (adapter.getMultiHelper().getSelectedList().isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Swipe-delete path for one row; pos is the adapter position given by the menu click.
     */
    private fun deleteSingle(pos: Int) {
        val item = adapter.getItem(pos) ?: return
        var success = false
        val waitingDialog = DialogDoing()
        waitingDialog.setMsg("(1/1)")
        waitingDialog.show(childFragmentManager, "DialogDoing")
        GlobalScope.launch(Dispatchers.Main) {
            with(this) {
                try {
                    withContext(Dispatchers.IO) {
                        CloudApiClient.api.deleteAuthDevice(account, item.id).execute()
                    }
                    // Reached only when the request did not throw; the steps after it run on the
                    // main thread, where changing the adapter is allowed.
                    success = true
                    adapter.getMultiHelper().select(pos, false)
                    adapter.removeItem(pos)
                    // Keeps the next load-more aligned with the server list: after 20 loaded rows
                    // and one deletion, the next request starts at 19 instead of 20.
                    nextOffset--
                } catch (e: Throwable) {
                    e.printStackTrace()
                } finally {
                    waitingDialog.dismissAllowingStateLoss()
                    // On failure the same prompt as bulk delete is used, with 0 succeeded and 1
                    // failed.
                    if (isAdded) ToastUtil.showPromptToast(
                        if (success) getString(R.string.txt_Finished) else getString(
                            R.string.txt_result_prompt,
                            0,
                            1
                        )
                    )
                }
            }
        }
    }

    /**
     * page is a row offset, not a page number. Example: offset 0 returns 20 rows, so nextOffset is
     * 20; offset 20 then returns 7, so nextOffset is 27 and, since 7 < 20, load-more is closed.
     */
    private fun queryData(page: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            with(this) {
                try {
                    // Offset 0 means a full reload, so the loading indicator appears and a
                    // previous "no more data" state is reset.
                    if (page == 0) {
                        showLoading()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .setNoMoreData(false)
                    }
                    // A missing response body makes the `!!` throw, which ends up in the catch
                    // below like a network error.
                    val ret = withContext(Dispatchers.IO) {
                        CloudApiClient.api.getAuthorizedDevices(account, page, pageSize).execute()
                            .body()!!
                    }

                    if (isAdded) {
                        // Uses the unfiltered count from the server, not the number of rows
                        // actually added.
                        nextOffset = page + ret.items.size
                        if (page == 0) adapter.clearItems()
                        if (ret.items.isNotEmpty()) {
                            adapter.appendItems(DeviceHelper.filterAuthorizedDevices(ret.items))
                            // New rows come in unselected, so the select-all box is cleared to
                            // match.
                            requireView().findViewById<CheckBox>(R.id.tv_checked).isChecked = false
                        }

                        // The empty label and the edit bar and list are shown in opposite cases,
                        // both driven by the adapter's current item count.
                        requireView().findViewById<TextView>(R.id.tv_empty).visibility =
                            if (adapter.itemCount > 0) View.GONE else View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.fl_edit).visibility =
                            if (adapter.itemCount > 0) View.VISIBLE else View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).also {
                            it.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
                            // A full page means more rows may exist; a short page closes
                            // load-more.
                            if (ret.items.size >= pageSize) {
                                it.finishLoadMore()
                            } else {
                                it.finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                } catch (e: Exception) {
                    ErrorMessages.instance.showError(e)
                    // Stops the load-more spinner so the user can pull again after the error.
                    if (isAdded) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                }
                // Runs after both the success path and a caught Exception, so the loading
                // indicator is closed.
                dismissLoading()
            }
        }
    }

    private fun setupAddButton() {
        requireView().findViewById<AppCompatImageButton>(R.id.ib_right).also {
            it.setImageResource(R.mipmap.nav_add)
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                // Request code 998 makes onFragmentResult reload the list when this screen returns
                // RESULT_OK.
                startForResult(FragmentAuthorizedAddDevice.newInstance(account), 998)
            }
        }
    }

    private fun setupDeleteButton() {
        requireView().findViewById<CommonShapeButton>(R.id.btn_delete_device).setOnClickListener {
            attemptDelete()
        }
    }

    /**
     * The edit box switches between browse and edit mode. Each switch clears the selection and the
     * select-all box, and turns off the swipe menu while editing, so swipe deletion and bulk
     * selection are never active together.
     */
    private fun setupCheckboxes() {
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_edit)
            .setOnCheckedChangeListener { _, isChecked: Boolean ->
                requireView().findViewById<AppCompatCheckBox>(R.id.cb_edit).also {
                    it.text = getString(if (isChecked) R.string.cancel else R.string.edit)
                }
                requireView().findViewById<AppCompatCheckBox>(R.id.tv_checked).visibility =
                    if (isChecked) View.VISIBLE else View.INVISIBLE
                requireView().findViewById<AppCompatCheckBox>(R.id.tv_checked).isChecked = false
                requireView().findViewById<SwipeRecyclerView>(R.id.rv_devices)
                    .setSwipeItemMenuEnabled(!isChecked)
                adapter.getMultiHelper().clear()
                // mode 2 shows the selection icons while editing, mode 1 hides them
                adapter.getMultiHelper().setMode(if (isChecked) 2 else 1)
                adapter.notifyDataSetChanged()
                updateDeleteButton()
            }
        // This listener only swaps the label; selecting rows is left to the click listener below.
        requireView().findViewById<AppCompatCheckBox>(R.id.tv_checked)
            .setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<CheckBox>(R.id.tv_checked).also {
                    it.text =
                        getString(if (isChecked) R.string.txt_Deselect_all else R.string.txt_page_select_all)
                }
            }
        // Uses a click rather than a checked-state change, so the code that sets isChecked (after
        // loading, or when single rows are toggled) relabels the box without reselecting every
        // row. The box has already toggled when this runs, so its new state is applied to every
        // loaded position.
        requireView().findViewById<AppCompatCheckBox>(R.id.tv_checked)
            .setOnClickListener {
                requireView().findViewById<CheckBox>(R.id.tv_checked).also {
                    val isChecked = it.isChecked
                    for (i in 0 until adapter.getItems().size) {
                        adapter.getMultiHelper().select(i, isChecked)
                    }
                    adapter.notifyDataSetChanged()
                    updateDeleteButton()
                }
            }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_devices).also {
            with(context!!) {
                it.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                it.addItemDecoration(
                    DividerItemDecoration(
                        this, LinearLayoutManager.VERTICAL,
                        resources.getColor(R.color.divider_color)
                    )
                )
            }
            // Adds one red delete action, 67dp wide, to the right side of each row.
            it.setSwipeMenuCreator { _, rightMenu, _ ->
                // 添加右侧的，如果不添加，则右侧不会出现菜单。
                val width = AppUtils.dp2px(67)
                val deleteItem = SwipeMenuItem(context)
                    .setBackgroundColorResource(R.color.red)
                    .setText(getString(R.string.delete_txt))
                    .setTextColorResource(R.color.white) // 文字颜色。
                    .setTextSize(17)
                    .setWidth(width) // 宽
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT) // 高
                rightMenu.addMenuItem(deleteItem)
            }
            // The menu is closed before deleting, so the removed row does not stay swiped open.
            it.setOnItemMenuClickListener { menuBridge, position ->
                menuBridge.closeMenu()
                deleteSingle(position)
            }
            it.adapter = adapter
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                // The next request starts after the last row the server returned, filtered or not.
                queryData(nextOffset)
            }
            adapter.setListener(object : OnItemClickListener {
                override fun onItemCheck(view: View, position: Int) {
                    // After each toggle, select-all is checked only when every loaded row is
                    // selected, for example 3 of 3. Setting isChecked from code does not fire the
                    // click listener, so no mass selection follows.
                    adapter.getMultiHelper().toggle(position)
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<CheckBox>(R.id.tv_checked).also { view ->
                        view.isChecked = adapter.getMultiHelper().getSelectedList().size == adapter.itemCount
                        updateDeleteButton()
                    }
                }

                override fun onItemLongClick(view: View, position: Int): Boolean {
                    // Returning false leaves the long press unhandled.
                    return false
                }

                override fun onItemClick(view: View, position: Int) {
                    val item = adapter.getItem(position) ?: return
                    // Request code 999 makes onFragmentResult read back DEVICE_ID and RULES to
                    // update this row.
                    startForResult(
                        FragmentAccountAuthorizedEdit.newInstance(
                            item.id,
                            item.type,
                            item.model,
                            item.rules,
                            item.name,
                            account
                        ), 999
                    )
                }

            })
        }
    }

    companion object {
        /**
         * The only place in this code that sets the "ACCOUNT" argument read in onLazyInitView.
         */
        fun create(account: String): FragmentAuthorizedDevices {
            val bundle = Bundle()
            bundle.putString("ACCOUNT", account)
            val fragment = FragmentAuthorizedDevices()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Binds each device row and routes taps on its selection icon to the fragment's onItemCheck.
     */
    class DeviceAdapter :
        XAdapter<AuthorizedDeviceBean, RVHolder>(R.layout.fragment_authorized_device_add_list_item) {
        override fun onBindItem(rvHolder: RVHolder, pos: Int, item: AuthorizedDeviceBean?) {
            with(rvHolder.itemView) {
                val tvName = findViewById<TextView>(R.id.item_device_name)
                val icon = findViewById<AppCompatImageButton>(R.id.item_icon_selected)
                // pos is the position at bind time; it is passed unchanged to onItemCheck.
                icon.setOnClickListener { getListener()?.onItemCheck(it, pos) }
                // INVISIBLE rather than GONE keeps the row layout the same in both modes.
                icon.visibility =
                    if (getMultiHelper().mode == 2) View.VISIBLE else View.INVISIBLE

                item?.also { b ->
                    tvName.text = if (TextUtils.isEmpty(b.name)) b.id else b.name
                    tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        DeviceHelper.getDeviceIcon(true, b.type, b.model),
                        0,
                        0,
                        0
                    )
                    // The selection image is only set when an item is present; it follows the
                    // multi-select helper's state for this position.
                    icon.setImageResource(if (getMultiHelper().isSelected(pos)) R.mipmap.btn_select else R.mipmap.setup_icon_nor)
                }
            }
        }
    }
}
