/*
 * Shows the storage-usage entries the cloud API returns for one device, lets the user multi-select
 * them, and deletes the selected time ranges after a confirmation dialog. load runs once the view
 * is created and fills the adapter. Row clicks and the select-all toggle change the adapter's
 * selection helper, and updateButtons and updateEmptyState keep the delete button, the select-all
 * label and the empty view in step with it. Deleting goes from showDeleteConfirm to attemptDelete,
 * which sends each selected entry's begin and end and then re-fetches the list. deviceId and title
 * are set by newInstance before the view exists.
 */
package com.ralranix.iot.dm.app.me

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import app.net.api.CloudApiClient
import app.view.setOnClick
import app.util.ByteSizeFormatter
import app.util.ResourceFormatter
import app.util.TextUtil
import app.util.TimeUtils
import app.util.ToastUtil
import com.ralranix.adapter.OnItemClickListener
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNoCheckBox
import com.ralranix.iot.dm.app.data.DeviceDataDeleteBody
import com.ralranix.iot.dm.app.data.DeviceDataDeleteBodyItem
import com.ralranix.iot.dm.app.data.DeviceStorageUsedTimeBean
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_storage_space_used_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageDeviceUsedDetailFragment : BaseBackFragment() {
    //设备id
    private var deviceId: String = ""

    override fun getTitle(): String {
        return TextUtil.valueOrDefault(title, deviceId)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_storage_space_used_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btn_Right.setText(R.string.delete_txt)
        btn_Right.visibility = View.VISIBLE
        // Stays disabled until at least one row is selected; updateButtons, updateEmptyState and
        // the select-all handler re-enable it.
        btn_Right.isEnabled = false
        btn_Right.setOnClick {
            showDeleteConfirm()
        }
        tv_checked.setOnClick {
            // selectAll is true unless every row is already selected: with 2 of 5 selected it
            // selects all 5, and with 5 of 5 it clears them all, so repeated taps alternate. With
            // zero rows, 0 != 0 is false, so the tap clears and keeps the button disabled.
            val selectAll = adapter.getMultiHelper().getSelectedList().size != adapter.itemCount
            tv_checked.setText(if (selectAll) R.string.txt_Deselect_all else R.string.all_select)
            (0 until adapter.itemCount).forEach {
                adapter.getMultiHelper().select(it, selectAll)
            }
            // A full refresh is needed because every row's selected state may have changed.
            adapter.notifyDataSetChanged()
            btn_Right.isEnabled = selectAll
        }



        //多选
        adapter.getMultiHelper().setMode(2)

        rv_time.layoutManager = LinearLayoutManager(requireContext())
        rv_time.addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL, resources.getColor(R.color.divider_color)))
        // With no animator, a row redraws in place when its selection toggles.
        rv_time.itemAnimator = null
        rv_time.adapter = adapter


        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Toggles one position, redraws only that row, then recomputes the button state
                // and the select-all label from the new selection.
                adapter.getMultiHelper().toggle(position)
                adapter.notifyItemChanged(position)
                updateButtons()
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {
            }
        })
        load()
    }


    /**
     * 删除
     */
    private fun attemptDelete() {
        // The selection holds adapter positions; positions for which getItem returns null add no
        // range to the request.
        val checkItems = adapter.getMultiHelper().getSelectedList()
        val items = arrayListOf<DeviceDataDeleteBodyItem>()
        checkItems.forEach {
            adapter.getItem(it)?.let { item ->
                items.add(DeviceDataDeleteBodyItem(item.begin, item.end))
            }
        }

        // The coroutine is not tied to the fragment's lifecycle, so refilling the list and
        // updateEmptyState check isAdded first.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                // The two calls run in order on the IO dispatcher. The delete response body is
                // dropped, and the block yields the re-fetched body, which may be null.
                val deviceStorageUsedTimeBean = withContext(Dispatchers.IO) {
                    //删除
                    CloudApiClient.api.deleteDeviceData(deviceId, DeviceDataDeleteBody(items)).execute()
                    //重新请求一次时间戳
                    CloudApiClient.api.getStorageUsedTime(deviceId)
                        .execute().body()
                }
                // The list is cleared first, so a null or empty re-fetch leaves it empty and
                // updateEmptyState shows the no-data view.
                adapter.replaceItems(emptyList())
                setFragmentResult(-1, null)
                ToastUtil.showToast(getString(R.string.delete_succeed))
                deviceStorageUsedTimeBean?.items?.let {
                    if (it.isNotEmpty()) {
                        if (isAdded) {
                            adapter.replaceItems(it)
                        }
                    }
                }
                updateEmptyState()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismissLoading()
        }
    }


    private fun updateEmptyState() {
        if (isAdded) {
            // The no-data text and the select-all control are shown in opposite cases, both
            // decided by whether the adapter has any rows.
            tv_noData.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
            tv_checked.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
            btn_Right.isEnabled = adapter.getMultiHelper().getSelectedList().size > 0
        }
    }

    private fun updateButtons() {
        btn_Right.isEnabled = adapter.getMultiHelper().getSelectedList().size > 0
        // Equality here means that zero rows with zero selected also shows the deselect-all label.
        val selectAll = adapter.getMultiHelper().getSelectedList().size == adapter.itemCount
        tv_checked.setText(if (selectAll) R.string.txt_Deselect_all else R.string.all_select)
    }


    private fun load() {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val deviceStorageUsedTimeBean = withContext(Dispatchers.IO) {
                    //请求时间戳
                    CloudApiClient.api.getStorageUsedTime(deviceId)
                        .execute().body()
                }
                // A null body or an empty list leaves the adapter unchanged before
                // updateEmptyState runs.
                deviceStorageUsedTimeBean?.items?.let {
                    if (it.isNotEmpty()) {
                        if (isAdded) {
                            adapter.replaceItems(it)
                        }
                    }
                }
                updateEmptyState()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismissLoading()
        }
    }


    private fun showDeleteConfirm() {
        val builder = DialogYesNoCheckBox.CheckBoxBuilder()
        builder.setTitle(getString(R.string.data_delete))
        builder.setMessage(getString(R.string.storage_delete_msg))
        builder.setCheckBoxText(getString(R.string.delete_data))
        // Only the confirm action triggers deletion; dismissing the dialog leaves the selection as
        // it is.
        builder.setConfirmListener {
            attemptDelete()
        }
        builder.show(childFragmentManager)
    }

    //时间戳
    class UsedTimeAdapter : XAdapter<DeviceStorageUsedTimeBean, RVHolder>(R.layout.item_device_space_used_detail) {
        /**
         * Shows the entry's end time with the year-to-month format and its used size as bytes. The
         * size view's selected state mirrors the row's selection, and a null item leaves the
         * holder unbound.
         */
        override fun onBindItem(rvHolder: RVHolder, position: Int, item: DeviceStorageUsedTimeBean?) {
            item ?: return
            val tvDate = rvHolder.getView<AppCompatTextView>(R.id.item_used_date)
            val tvUsed = rvHolder.getView<AppCompatTextView>(R.id.item_used_size)
            tvDate.text = TimeUtils.formatSeconds(item.end, ResourceFormatter.getString(R.string.format_Year_to_month1))
            tvUsed.text = ByteSizeFormatter.formatByteSize(item.used)
            tvUsed.isSelected = getMultiHelper().isSelected(position)
        }

    }

    /**
     * One adapter per fragment instance; its items and selection live in this field rather than in
     * the view.
     */
    private val adapter: UsedTimeAdapter = UsedTimeAdapter()

    //标题
    private var title: String? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Both fields are plain properties set on the new instance; getTitle, load and
         * attemptDelete read them later.
         */
        fun newInstance(deviceId: String, title: String?): StorageDeviceUsedDetailFragment {
            val fragment = StorageDeviceUsedDetailFragment()
            fragment.deviceId = deviceId
            fragment.title = title
            return fragment
        }
    }


}
