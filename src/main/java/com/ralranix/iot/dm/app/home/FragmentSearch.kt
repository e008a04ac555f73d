/*
 * Lets the user search devices by a free-text key, a device type and model, and a group label.
 * After the view is created, the search box, the horizontal model list, the panel buttons and the
 * result list are wired up. When a session exists, device types and labels are fetched and shown
 * both as a RecyclerView row and as tappable labels. Each tap or search action updates the shared
 * queryParams map and calls toSearch, which runs the request on IO and shows sorted results.
 * searchSeq makes sure only the newest search updates the list. EventBus events either reload the
 * group labels or remove the selected devices.
 */
package com.ralranix.iot.dm.app.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import app.device.DeviceHelper
import app.device.list.DeviceListController
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import app.util.EventBusHelper
import app.util.ResourceFormatter
import app.util.ToastUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.base.adapter.SimpleDataAdapter
import com.ralranix.iot.dm.app.base.adapter.selector.SelectableViewHolder
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.data.net.response.DeviceTypeBean
import com.ralranix.iot.dm.app.data.net.response.GroupBean
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.ralranix.iot.dm.app.widget.WatcherClearEditText
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration
import com.zhy.view.flowlayout.FlowLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentSearch : BaseFragment() {

    /**
     * The model label currently highlighted in the flow layout, or null when no model filter
     * applies. onModelSelected reads it after toggling to decide whether type and model stay in
     * queryParams.
     */
    private var selectedModelLabel: TextView? = null
    /**
     * The highlighted group label, or null when no group filter applies. onGroupSelected uses it
     * the same way for group_id.
     */
    private var selectedGroupLabel: TextView? = null

    /**
     * Request parameters for searchDevices, shared by all the selection handlers. toSearch always
     * adds offset and num, so a size of 2 means no filter is set.
     */
    private val queryParams = HashMap<String, String>()
    private lateinit var mModelAdapter: ModelAdapter
    private lateinit var deviceListPanelV2: DeviceListController

    /**
     * Model labels in the order of typeData.items, so an adapter position and a label-loop index
     * select the same label in toggleModelSelection.
     */
    private val tvLabelModel = ArrayList<TextView>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_v2
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
        initModelList()
        initToggleButtons()
        initDeviceList()
        // Registration comes after deviceListPanelV2 is assigned, because onLabelNotify uses it.
        EventBusHelper.registerSubscriber(this)
    }

    /**
     * Incremented on every toSearch call. Each launched request keeps its own value and drops its
     * result if a newer search has started. Example: search 1 is in flight, search 2 starts, then
     * 1 returns; 1 != 2, so it is ignored.
     */
    private var searchSeq = 0

    private fun initDeviceList() {
        deviceListPanelV2 = DeviceListController(this, requireView().findViewById<RecyclerView>(R.id.rv_result))
    }

    private fun initToggleButtons() {
        // Switches from the model panel to layout_more. showModelPanel switches back.
        requireView().findViewById<AppCompatImageButton>(R.id.btn_select_group).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.layout_model).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_more).visibility = View.VISIBLE
        }

        requireView().findViewById<AppCompatImageButton>(R.id.btn_select_model).setOnClickListener {
            showModelPanel()
        }
    }

    private fun initModelList() {
        mModelAdapter = ModelAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_Model).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(MarginItemDecoration(AppUtils.instance.dp2px(10), 0))
            itemAnimator = null
            addOnItemTouchListener(
                CommonItemTouchListener(
                    requireContext(),
                    object : ItemClickListener {
                        override fun onItemLongClick(view: View, position: Int) {
                        }

                        override fun onItemDoubleClick(view: View, position: Int) {
                        }

                        override fun onItemClick(view: View, position: Int) {
                            // Assumes the tapped position is inside the adapter's items; !! throws
                            // otherwise.
                            val deviceType = mModelAdapter.getItem(position)!!
                            onModelSelected(position, deviceType)
                        }
                    }))
            adapter = mModelAdapter
        }
    }

    private fun initListeners() {
        requireView().findViewById<TextView>(R.id.tv_close).setOnClickListener {
            pop()
        }
        requireView().findViewById<WatcherClearEditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchWithLoginCheck()
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs.
            false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Data loads here only with a non-empty session. Otherwise it waits for the login result
        // in onActivityResult.
        if (!TextUtils.isEmpty(LoginHelper.session)) {
            showLoading()
            getData()
        }
    }

    private fun searchWithLoginCheck() {
        val session = LoginHelper.session
        // isNullOrBlank is stricter than the isEmpty check in onActivityCreated, so a
        // whitespace-only session loads data there but is sent to login here.
        if (!session.isNullOrBlank()) {
            showModelPanel()
            // Old results are cleared before the new request, so stale devices are not shown while
            // it runs.
            deviceListPanelV2.clear()
            toSearch()
        } else {
            // Request code 8 is the one checked in onActivityResult.
            startActivityForResult(Intent(context, LoginActivity::class.java), 8)
        }
    }

    private fun showModelPanel() {
        requireView().findViewById<LinearLayout>(R.id.layout_model).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_more).visibility = View.GONE
    }

    private fun onGroupSelected(targetLabel: TextView, groupId: Int) {
        toggleGroupSelection(targetLabel)
        // The label toggles, so tapping the selected group again leaves selectedGroupLabel null
        // and removes group_id.
        if (selectedGroupLabel == null) {
            queryParams.remove("group_id")
        } else {
            queryParams["group_id"] = groupId.toString()
        }
        toSearch()
    }

    private fun onModelSelected(position: Int, deviceType: DeviceTypeBean) {
        toggleModelSelection(position)
        // The toggle runs first so selectedModelLabel reflects the new state. Passing null removes
        // type and model from the query.
        updateModelParams(if (selectedModelLabel == null) null else deviceType)
    }

    private fun updateModelParams(deviceType: DeviceTypeBean?) {
        if (deviceType == null) {
            queryParams.remove("type")
            queryParams.remove("model")
        } else {
            queryParams["type"] = deviceType.type.toString()
            queryParams["model"] = deviceType.model.toString()
        }
        toSearch()
    }

    /**
     * Resets the previous highlight, then highlights the target unless it was already selected.
     * Example: A selected, tap B gives B; tap B again gives none.
     */
    private fun toggleGroupSelection(targetLabel: TextView) {
        selectedGroupLabel?.apply {
            setBackgroundResource(R.drawable.shape_label_normal)
            setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight))
        }

        if (selectedGroupLabel != targetLabel) {
            targetLabel.setBackgroundResource(R.drawable.shape_dash2)
            targetLabel.setTextColor(ResourceFormatter.instance.getColor(R.color.colorBtn))
            selectedGroupLabel = targetLabel
        } else {
            selectedGroupLabel = null
        }
    }

    private fun toggleModelSelection(index: Int) {
        // index must be inside tvLabelModel, which is filled in the same order as the adapter
        // items.
        val targetLabel = tvLabelModel[index]

        selectedModelLabel?.apply {
            setBackgroundResource(R.drawable.shape_label_normal)
            setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight))
        }

        if (selectedModelLabel != targetLabel) {
            targetLabel.setBackgroundResource(R.drawable.shape_dash2)
            targetLabel.setTextColor(ResourceFormatter.instance.getColor(R.color.colorBtn))
            selectedModelLabel = targetLabel
        } else {
            selectedModelLabel = null
        }
        // The same index goes to the adapter's selector so the RecyclerView item matches the flow
        // label. The list then scrolls to show it.
        mModelAdapter.selector.toggle(index)
        requireView().findViewById<RecyclerView>(R.id.rv_Model).smoothScrollToPosition(index)
    }

    private fun getData() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The two requests run one after the other on IO. A thrown error or a null body
                // (the !! fails) goes to the catch, which shows the error and renders no labels.
                coroutineScope {
                    val typeData = withContext(Dispatchers.IO) {
                        val call = CloudApiClient.instance.api.fetchDeviceTypes()
                        call.execute().body()!!
                    }
                    val labelData = withContext(Dispatchers.IO) {
                        val call = CloudApiClient.instance.api.fetchLabels()
                        call.execute().body()!!
                    }
                    // This code runs on Main after withContext returns, so views can be touched
                    // here.
                    dismissLoading()
                    requireView().findViewById<LinearLayout>(R.id.layout_model).visibility = View.VISIBLE
                    mModelAdapter.addAll(typeData.items)
                    showModelLabels(typeData.items)
                    showGroupLabels(labelData.items)
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    private fun toSearch() {
        // Fixed paging values are set on every call, which is why the empty-filter check below
        // compares the size with 2.
        queryParams["offset"] = "0"
        queryParams["num"] = "200"
        val keyText = requireView().findViewById<WatcherClearEditText>(R.id.et_search).text.toString().trim()
        if (TextUtils.isEmpty(keyText)) {
            queryParams.remove("key")
        } else {
            queryParams["key"] = keyText
        }
        // The counter is raised before the early return, so clearing all filters also invalidates
        // any request still in flight.
        val seq = ++searchSeq
        // Only offset and num are present, meaning no key, type, model or group_id. Example: the
        // key is erased and the model deselected, so {offset, num} clears the list without a
        // request.
        if (queryParams.size == 2) {
            deviceListPanelV2.clear()
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val respBody = withContext(Dispatchers.IO) {
                    val call = CloudApiClient.instance.api.searchDevices(queryParams)
                    call.execute().body()!!
                }
                // The loading indicator is dismissed before the staleness check, so it also hides
                // for dropped responses.
                dismissLoading()
                if (seq != searchSeq) return@launch
                deviceListPanelV2.clear()
                respBody.apply {
                    // A null devices field shows the no-result toast. A non-null list, even an
                    // empty one, is sorted and shown.
                    if (devices != null) {
                        deviceListPanelV2.setDevices(DeviceHelper.sortDevices(devices))
                    } else {
                        ToastUtil.showToastRes(R.string.search_No_result, true)
                    }
                }
            } catch (e: Exception) {
                dismissLoading()
                if (seq != searchSeq) return@launch
                ErrorMessages.instance.showError(e)
                deviceListPanelV2.clear()
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLabelNotify(event: EventOperateNotify) {
        // what 4 refetches labels and rebuilds the group labels; errors are only printed. what 3
        // removes the selected devices from the list.
        if (event.what == 4) {
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    withContext(Dispatchers.IO) {
                        CloudApiClient.instance.api.fetchLabels().execute().body()!!
                    }.let {
                        showGroupLabels(it.items)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (event.what == 3) {
            deviceListPanelV2.removeSelected()
        }
    }

    private fun showModelLabels(typeList: List<DeviceTypeBean>?) {
        // A null list adds nothing. Labels are appended to tvLabelModel and ll_model_container
        // without clearing them first.
        if (typeList != null) {
            val size = typeList.size
            for (i in 0 until size) {
                typeList[i].let {
                    createLabelView(it.name).apply {
                        tag = false
                        setOnClickListener { _ ->
                            onModelSelected(i, it)
                            showModelPanel()
                        }
                        tvLabelModel.add(this)
                        requireView().findViewById<FlowLayout>(R.id.ll_model_container).addView(this)
                    }
                }
            }
        }
    }

    private fun showGroupLabels(list: List<GroupBean>?) {
        // The group container is rebuilt from scratch each time, so a refetch from onLabelNotify
        // replaces the old labels.
        requireView().findViewById<FlowLayout>(R.id.ll_group_container).removeAllViews()
        if (list != null && list.isNotEmpty()) {
            val size = list.size
            for (i in 0 until size) {
                list[i].let {
                    createLabelView(it.name).apply {
                        setOnClickListener { _ ->
                            onGroupSelected(this, it.id)
                            showModelPanel()
                        }
                        requireView().findViewById<FlowLayout>(R.id.ll_group_container).addView(this)
                    }
                }
            }
        }
    }

    private fun createLabelView(text: String?): TextView {
        // Sizes are in dp converted to pixels. Margins are added only on the left and top, 14dp
        // each.
        val hPadding = AppUtils.instance.dp2px(10)
        val vPadding = AppUtils.instance.dp2px(7)
        val margin = AppUtils.instance.dp2px(14)
        val flParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        flParams.setMargins(margin, margin, 0, 0)
        return TextView(requireContext().applicationContext).apply {
            setBackgroundResource(R.drawable.shape_label_normal)
            setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight))
            textSize = 14.0f
            setText(text)
            isSelected = false
            setPadding(hPadding, vPadding, hPadding, vPadding)
            layoutParams = flParams
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful login, the search runs and the types and labels are loaded, since
        // onActivityCreated skipped loading without a session.
        if (resultCode == Activity.RESULT_OK && requestCode == 8) {
            toSearch()
            getData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Hides the soft keyboard when the fragment is hidden, for example when another
            // fragment is shown over it.
            hideKeyboard()
        }
    }

    private fun hideKeyboard() {
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null if the window has no decor view yet. In that case nothing is
        // hidden.
        val decorView = requireActivity().window.peekDecorView()
        decorView?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered here, matching registration in onViewCreated, so no event reaches
        // requireView() with no view.
        EventBusHelper.unregisterSubscriber(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A RecyclerView item holding a plain TextView. Its selected look uses the same drawables and
     * colors as the flow labels.
     */
    class ModelViewHolder(itemView: View) : SelectableViewHolder(itemView) {
        override fun setSelected(selected: Boolean) {
            val textView = itemView as TextView
            if (selected) {
                itemView.setBackgroundResource(R.drawable.shape_dash2)
                (itemView as TextView).setTextColor(ResourceFormatter.instance.getColor(R.color.colorBtn))
            } else {
                itemView.setBackgroundResource(R.drawable.shape_label_normal)
                (itemView as TextView).setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight))
            }
        }

        fun bindData(item: DeviceTypeBean) {
            (itemView as TextView).text = item.name
        }
    }

    /**
     * Holds the device types shown in rv_Model. Each item is a padded TextView of 14sp created in
     * code.
     */
    class ModelAdapter : SimpleDataAdapter<ModelViewHolder, DeviceTypeBean>() {
        private val horizontalPadding: Int = AppUtils.instance.dp2px(10)
        private val verticalPadding: Int = AppUtils.instance.dp2px(7)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
            return ModelViewHolder(TextView(parent.context).apply {
                textSize = 14.0f
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            })
        }

        override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
            holder.bindData(getItem(position)!!)
            // Registers the holder with its position so the selector can call setSelected when
            // toggle(index) changes that position.
            selector.register(holder, position)
        }
    }
}
