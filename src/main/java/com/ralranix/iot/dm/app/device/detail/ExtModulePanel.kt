/*
 * Shows a device's external sensor modules in a list inside the given container. bindDevice reads
 * the "ext_sensor" and "set_controller" config entries, numbers and sorts the modules, and turns
 * each one into title, photo, detail-row and divider items for the adapter. Detail values come
 * from the "custom" data point, the controller list or cached live data, and updateLiveData later
 * patches matching rows in place while the list is not scrolling. Tapping a row half opens a
 * controller dialog, an error dialog that resends a value, or the callback's item view. bindDevice
 * must run before any click, because device is lateinit.
 */
package com.ralranix.iot.dm.app.device.detail

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.gson.reflect.TypeToken
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.AbstractFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNoV2
import com.ralranix.iot.dm.app.data.ExtModuleItemDecoration
import com.ralranix.iot.dm.app.data.ExtModuleItemDetail
import com.ralranix.iot.dm.app.data.ExtModuleItemPhoto
import com.ralranix.iot.dm.app.data.ExtModuleItemTitle
import com.ralranix.iot.dm.app.data.ExtendModuleBean
import com.ralranix.iot.dm.app.data.ExtendModuleDetail
import com.ralranix.iot.dm.app.data.IExtModuleItemData
import com.ralranix.iot.dm.app.data.LiveDataBean
import com.ralranix.iot.dm.app.data.net.request.ReqControllersStateBody
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.PhotoBean
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.ralranix.adapter.OnItemClickListener
import app.device.DeviceHelper
import app.device.SensorNames
import app.config.ConfigRepository
import app.config.MainView
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages

/**
 * The constructor inflates the panel into containerView straight away. callback may be null, and
 * every use of it goes through a safe call.
 */
class ExtModulePanel constructor(
    private val containerView: FrameLayout,
    val fragment: AbstractFragment,
    val callback: MainView?
) {

    /**
     * These views are assigned in the init block from the inflated layout; addButton is looked up
     * inside emptyOwnerPanel, not the root view.
     */
    private val emptyNonOwnerPanel: View
    private val emptyOwnerPanel: View
    private val extText: AppCompatTextView
    private val addButton: CommonShapeButton
    private val moduleList: RecyclerView
    private val adapter = ExtModuleDetailAdapter()

    /**
     * Empty until bindDevice runs, so updateVisibility called earlier treats the device as neither
     * IHub1 nor IHUB1S.
     */
    private var model: String = ""
    private lateinit var device: DeviceBean

    /**
     * While this is 0, buildDetail ignores liveDataMap and reads only the data point and
     * controller list; a nonzero value makes it compare against the data point's created_at
     * instead.
     */
    private var sinceTime = 0L
    /**
     * Keyed by live-data key and filled by updateLiveData; entries are overwritten but never
     * removed.
     */
    private val liveDataMap = mutableMapOf<String, LiveDataBean.Data>()
    /**
     * Set by the scroll listener in init: it is false unless the list is idle, and updateLiveData
     * drops updates while it is false.
     */
    private var refreshEnabled = true

    // 绑定设备，并处理数据
    fun bindDevice(deviceBean: DeviceBean) {
        this.device = deviceBean
        this.model = DeviceHelper.getModelName(device.type, device.model)
        // Both online and control permission are needed; otherwise the adapter gets false for
        // every row.
        val enabled = device.isOnline && device.isControlOperation
        this.adapter.setControllable(enabled)

        val jsBridge = DeviceHelper.createDeviceItem(device.id, device.config)

        // 读取外挂传感器configuration配置数据
        val devices = jsBridge.fetchAs<List<ExtendModuleBean>>("ext_sensor", ExtSensorListType()) ?: emptyList()

        // With no configured modules, module managers get the owner empty panel (state 0); others
        // get state -1, which shows the non-owner panel only on IHub1 models.
        if (devices.isEmpty()) {
            updateVisibility(if (deviceBean.isModuleManager) 0 else -1)
            return
        }

        // May be null; buildDetail then leaves every controller value null.
        val controllers = jsBridge.fetchAs<List<Map<String, Number>>>("set_controller", SetControllerListType())
        // indexAndSort must run first, because buildDetail calls getValue("index") on each
        // variable, and that throws unless the index has been written.
        buildItems(indexAndSort(devices), deviceBean.datapoints, controllers)
    }

    /**
     * Walks the modules in sorted order. One variable gives a title, then a photo (camera types)
     * or a one-sided row, then a divider. Several variables give a composite title, then rows of
     * two, with an odd last variable alone. Example: 5 variables gives fixed true and count 4, so
     * rows (0,1) and (2,3), then (4,null).
     */
    private fun buildItems(
        devices: List<ExtendModuleBean>,
        dataPoints: List<DataPointBean>,
        controllers: List<Map<String, Number>>?
    ) {
        val list = mutableListOf<IExtModuleItemData>()
        devices.forEach {
            try {
                val variables = it.variable
                if (variables.isNullOrEmpty()) {
                    return@forEach
                }

                val deviceName = it.name
                val variableSize = variables.size
                if (variableSize == 1) { // 单个传感器
                    val variable = variables.last()
                    // A module without a type is skipped whole, before its title is added.
                    val typeValue = variable["type"] ?: return@forEach
                    val type = toIntValue(typeValue)
                    if (!TextUtils.isEmpty(deviceName)) {
                        val icon = if (DeviceHelper.isCameraType(type)) {
                            R.mipmap.icon_camera
                        } else {
                            R.mipmap.icon_single
                        }
                        list.add(ExtModuleItemTitle(icon, deviceName))
                    }

                    if (DeviceHelper.isCameraType(type)) { // 单个摄像头，模块图标为摄像头
                        val photoUrl = getPhotoUrl(dataPoints)
                        list.add(ExtModuleItemPhoto(photoUrl))
                    } else {
                        val single = this.buildDetail(0, variables, dataPoints, controllers)
                        // list.size before the add equals this item's adapter position, which
                        // updateLiveData later passes to notifyItemChanged.
                        list.add(ExtModuleItemDetail(list.size, single, null))
                    }
                    list.add(ExtModuleItemDecoration())
                } else { // 复合传感器
                    val fixed = variableSize % 2 != 0
                    val count = if (fixed) {
                        variableSize - 1
                    } else {
                        variableSize
                    }

                    if (!TextUtils.isEmpty(deviceName)) {
                        list.add(ExtModuleItemTitle(R.mipmap.icon_composite, deviceName))
                    }

                    for (index in 0 until count step 2) {
                        val left = this.buildDetail(index, variables, dataPoints, controllers)
                        val right = this.buildDetail(index + 1, variables, dataPoints, controllers)
                        list.add(ExtModuleItemDetail(list.size, left, right))
                    }

                    if (fixed) {
                        val last = this.buildDetail(variables.lastIndex, variables, dataPoints, controllers)
                        list.add(ExtModuleItemDetail(list.size, last, null))
                    }

                    list.add(ExtModuleItemDecoration())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        adapter.setItems(list)
        // When nothing was built, only the IHub1 model changes panels; other models keep their
        // current visibility.
        if (adapter.itemCount > 0) {
            updateVisibility(1)
        } else {
            val deviceModel = DeviceHelper.getModelName(device.type, device.model)
            if (deviceModel == "IHub1") {
                updateVisibility(if (device.isModuleManager) 0 else -1)
            }
        }
    }

    /**
     * Left and right halves open the setting for that variable, a photo only turns on the
     * callback's loading state, and other view ids are ignored.
     */
    private val itemClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val item = adapter.getItem(position) ?: return
            when (view.id) {
                R.id.xsbox_item_left -> if (item is ExtModuleItemDetail) showControlSetting(item.left)
                R.id.xsbox_item_photo -> callback?.setLoading(true)
                R.id.xsbox_item_right -> if (item is ExtModuleItemDetail) item.right?.let { showControlSetting(it) }
            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }

        override fun onItemChildClick(view: View, position: Int) {}
    }

    /**
     * Types below 100 hand the whole variable group to the callback, except type 34, which does
     * nothing. Other types open a controller dialog built from the sensor config for that type,
     * and return silently when no config exists. The variable must hold "type", and for
     * switch_type 2 or 3 also "min" and "max" (and "format" for 3), or !! throws.
     */
    private fun showControlSetting(detail: ExtendModuleDetail) {
        val variable = detail.groupVariables[detail.groupPosition]
        val type = toIntValue(variable["type"]!!)

        if (type < 100) {
            if (type != 34) {
                callback?.showItems(detail.groupVariables)
            }
            return
        }

        val key = detail.key
        // When SensorNames.isLargeValue accepts the status, the error dialog is shown instead,
        // offering to resend the current value, or 0 when it is null.
        if (SensorNames.isLargeValue(detail.status)) {
            showErrorTip(detail.status, key, detail.value ?: 0)
            return
        }
        val data = ConfigRepository.sensorConfig.types[type.toString()] ?: return
        val name = variable["name"].toString()
        val subType = data.switch_type
        DialogControllerSetting.ControllerBuilder().let {
            it.setType(subType)
            it.setTitle(name)
            it.setKey(key)
            it.setValue(detail.value)
            it.setDeviceId(device.id)
            it.setCallback { callback?.onRefresh() }

            if (subType == 2) {
                val min = toIntValue(variable["min"]!!)
                val max = toIntValue(variable["max"]!!)
                it.setRange(min, max)
            } else if (subType == 3) {
                val min = toIntValue(variable["min"]!!)
                val max = toIntValue(variable["max"]!!)
                val format = toIntValue(variable["format"]!!)
                it.setRange(min, max)
                it.setSubType(format)
            }
            it.build()
        }.show(fragment.childFragmentManager, "DialogControllerCustomSetting")
    }

    /**
     * Statuses 404 and 408 get their own messages; any other status gets the generic one.
     * Confirming runs ControllerSetAction with the given key and value.
     */
    private fun showErrorTip(status: Int, key: String, value: Number) {
        val resId = when (status) {
            404 -> R.string.module_error_404
            408 -> R.string.module_error_408
            else -> R.string.module_error_other
        }
        DialogYesNoV2.YesNoV2Builder().let {
            it.setMessageGravity(fragment.getString(resId))
            it.setConfirm(R.string.txt_Fixed, ControllerSetAction(key, value))
            it.build()
        }.show(fragment.childFragmentManager, "DialogYesNoV2")
    }

    /**
     * Sends one {key: value} entry to setControllersState off the main thread, then asks the
     * callback to refresh. A thrown exception is shown through ErrorMessages, and the response
     * itself is not inspected. dismissLoading sits after the try/catch, so it runs on both paths.
     */
    inner class ControllerSetAction(private val key: String, private val value: Number) : () -> Unit {
        override fun invoke() {
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    fragment.showLoading()
                    withContext(Dispatchers.IO) {
                        val variable = mapOf(key to value)
                        val body = ReqControllersStateBody(listOf(variable))
                        CloudApiClient.instance.getApi().setControllersState(device.id, body).execute()
                    }
                    callback?.onRefresh()
                } catch (e: Exception) {
                    ErrorMessages.instance.showError(e)
                }
                fragment.dismissLoading()
            }
        }
    }

    /**
     * i is the variable's position within its module, and the index written by indexAndSort picks
     * the entry in the "custom" data point's map. Sensor types read that map; other types read the
     * first controller map that contains key, along with its "status". Example: with sinceTime 0,
     * a sensor with index 3 takes data["3"], or null if that entry is not a Number.
     */
    private fun buildDetail(
        i: Int,
        variables: List<Map<String, Any>>,
        dataPoints: List<DataPointBean>,
        controllers: List<Map<String, Number>>?
    ): ExtendModuleDetail {
        val variable = variables[i]
        val index = toIntValue(variable.getValue("index"))
        val type = toIntValue(variable.getValue("type"))
        val key = variable.getValue("key").toString()
        val extraData = DeviceHelper.findDataPoint(dataPoints, "custom")

        var state = 0
        val value: Number?
        if (DeviceHelper.isSensorType(type) || DeviceHelper.isStatusSensorType(type)) {
            // The data point wins when it is at least as new as sinceTime; otherwise the cached
            // live value is used.
            if (sinceTime != 0L) {
                if (extraData != null && extraData.created_at >= sinceTime) {
                    value = extraData.data[index.toString()] as? Number
                } else {
                    value = liveDataMap[key]?.value
                }
            } else if (extraData != null) {
                value = extraData.data[index.toString()] as? Number
            } else {
                value = null
            }
        } else {
            if (sinceTime != 0L) {
                if (extraData != null && extraData.created_at >= sinceTime && controllers != null) {
                    val valueMap = controllers.find { map -> map.containsKey(key) }
                    if (valueMap != null) {
                        value = valueMap[key]
                        state = valueMap["status"]?.toInt() ?: 0
                    } else {
                        value = null
                    }
                } else {
                    val liveBean = liveDataMap[key]
                    // e_value is preferred over value, the same choice updateLiveData makes for
                    // types of 100 and above.
                    value = liveBean?.e_value ?: liveBean?.value
                    state = liveBean?.status ?: 0
                }
            } else {
                if (controllers != null) {
                    val valueMap = controllers.find { map -> map.containsKey(key) }
                    if (valueMap != null) {
                        value = valueMap[key]
                        state = valueMap["status"]?.toInt() ?: 0
                    } else {
                        value = null
                    }
                } else {
                    value = null
                }
            }
        }

        // i and the full variable list are kept so showControlSetting can reach this variable and
        // pass the whole group to the callback.
        return ExtendModuleDetail(index, value, state, type, key, i, variables)
    }

    // Number 取整数值，String 解析为整数，其他类型返回 Int.MIN_VALUE
    private fun toIntValue(value: Any): Int {
        return when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()!!
            else -> Int.MIN_VALUE
        }
    }

    /**
     * Returns an empty string when there is no photo data point or its image is null.
     */
    private fun getPhotoUrl(list: List<DataPointBean>): String {
        val abstractData = DeviceHelper.findAbstractData(list, "photo", PhotoBean::class.java)
        return abstractData?.data?.image ?: ""
    }

    /**
     * Each incoming entry is cached, then matched against the left and then the right key of each
     * detail row. Only the first match is updated and redrawn before moving on to the next entry.
     * Types below 100 take value; others prefer e_value.
     */
    fun updateLiveData(liveData: LiveDataBean) {
        if (!refreshEnabled) {
            return
        }

        val items = liveData.data
        val details = adapter.getItems().filterIsInstance<ExtModuleItemDetail>()
        items.forEach keys@{
            liveDataMap[it.key] = it
            val status = it.status
            val value = if (it.type < 100) it.value else (it.e_value ?: it.value)
            // This return leaves updateLiveData entirely, because forEach is inline. If scrolling
            // starts mid-update, the remaining entries are neither cached nor shown.
            details.forEach { item ->
                if (!refreshEnabled) {
                    return
                }
                val left = item.left
                if (it.key == left.key) {
                    left.value = value
                    left.status = status
                    adapter.notifyItemChanged(item.index)
                    return@keys
                }
                val right = item.right
                if (right != null && it.key == right.key) {
                    right.value = value
                    right.status = status
                    adapter.notifyItemChanged(item.index)
                    return@keys
                }
            }
        }
    }

    /**
     * State 1 shows the list, 0 shows the owner empty panel, and -1 shows the non-owner panel on
     * IHub1 or IHUB1S only. Example: model "IHub1" with state 1 shows the list and hides both
     * panels and extText.
     */
    fun updateVisibility(state: Int) {
        val isIHub1 = model == "IHub1"
        val isIHub1S = model == "IHUB1S"
        emptyNonOwnerPanel.visibility = if (state == -1 && (isIHub1 || isIHub1S)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        emptyOwnerPanel.visibility = if (state == 0) View.VISIBLE else View.GONE
        moduleList.visibility = if (state == 1) View.VISIBLE else View.GONE
        extText.visibility = if (state == -1 || isIHub1 || isIHub1S) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Numbers variables across all modules in order, writing "index" into each variable map. An
     * empty list uses up one number without assigning it; a null list uses none. Example: modules
     * with 2, 0 and 3 variables get 0,1, then 2 is skipped, then 3,4,5. Modules with null or empty
     * lists are then dropped, and the rest are sorted stably by their own index.
     */
    private fun indexAndSort(devices: List<ExtendModuleBean>): List<ExtendModuleBean> {
        var index = -1
        devices.forEach {
            val variables = it.variable
            if (variables == null) {
                return@forEach
            }

            if (variables.isEmpty()) {
                index++
                return@forEach
            }

            variables.forEach { map ->
                index++
                map["index"] = index
            }
        }

        return devices.asSequence().filter { it.variable != null && it.variable!!.isNotEmpty() }.sortedWith(object : Comparator<ExtendModuleBean> {
            override fun compare(o1: ExtendModuleBean, o2: ExtendModuleBean): Int {
                return compareValues(o1.index, o2.index)
            }
        }).toList()
    }

    /**
     * Runs after the property initializers above it, so adapter and itemClickListener already
     * exist. The layout is inflated without a parent and then added to containerView by hand.
     */
    init {
        val view = LayoutInflater.from(containerView.context).inflate(R.layout.fragment_ext_module_list, null, false)
        containerView.addView(view)
        emptyNonOwnerPanel = view.findViewById(R.id.fl_empty_non_owner)
        emptyOwnerPanel = view.findViewById(R.id.fl_empty_owner)
        extText = view.findViewById(R.id.tv_ext_txt)
        addButton = emptyOwnerPanel.findViewById(R.id.btn_add)
        moduleList = view.findViewById(R.id.rv_modules)

        // The add button only asks the callback to start refreshing.
        addButton.setOnClickListener {
            callback?.setRefreshing(true)
        }

        moduleList.setHasFixedSize(true)
        moduleList.layoutManager = LinearLayoutManager(containerView.context, LinearLayoutManager.VERTICAL, false)
        moduleList.adapter = adapter
        moduleList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                refreshEnabled = newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })
        adapter.setOnItemClickListener(itemClickListener)
    }

    /**
     * These TypeToken subclasses keep the full generic list types, which a plain class literal
     * would lose to erasure when Gson deserializes.
     */
    class ExtSensorListType : TypeToken<List<ExtendModuleBean>>()

    class SetControllerListType : TypeToken<List<Map<String, Number>>>()
}
