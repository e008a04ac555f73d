/*
 * Shows one external sensor module of a device and lets the user rename or delete it, and rename
 * or re-unit the module's individual variables through the cloud API. The creator must set
 * deviceId, deviceType and externalData before the view is created, because onViewCreated reads
 * them at once. onViewCreated then makes one of three layouts visible: camera, manufacturer or
 * custom. Each edit follows the same pattern: show loading, run a blocking Retrofit-style call on
 * the IO dispatcher, then update local state and views back on the main dispatcher. A successful
 * rename or delete sets RESULT_OK as the fragment result, so the opener can refresh.
 */
package com.ralranix.iot.dm.app.device.ext

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.adapter.OnItemClickListener
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogDataOptions
import com.ralranix.iot.dm.app.data.UnitBean
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2
import app.device.DeviceHelper
import app.device.SensorNames
import app.config.ConfigRepository
import com.ralranix.iot.dm.app.device.detail.DialogInput
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.ui.dialog.DialogHelper
import app.util.AppUtils
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.ResourceFormatter.toInt
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentExtModuleEdit : BaseBackFragment() {
    /**
     * Both ids are lateinit and must be assigned before the view is created. deviceId goes into
     * every API call. deviceType only decides whether the module update entry is shown.
     */
    lateinit var deviceId: String
    lateinit var deviceType: String
    override fun getTitle(): String = getString(R.string.edit)
    override fun getLayoutId(): Int {
        return R.layout.xsbox_module_edit
    }
    /**
     * This is the module being edited. The "key" of its first variable identifies the module for
     * rename and delete, and the whole variable list feeds the custom layout's rows. Its name
     * field is overwritten after a rename succeeds.
     */
    lateinit var externalData: ExternalSensorBeanV2
    private lateinit var mAdapter: ModuleItemAdapter
    /**
     * Passes next to the yes/no dialog as its confirmation callback, so deletion is not started
     * directly from the click.
     */
    private fun confirmDelete(next: () -> Unit) {
        DialogHelper.showYesNo(
            childFragmentManager, null,
            getString(R.string.confirm_delete_msg), next
        )
    }
    /**
     * Shared by module and variable renames. The listener drops input equal to the current name,
     * so confirming an unchanged name sends no request: with "Pump" entered over "Pump", next is
     * never called.
     */
    private fun showNameInput(name: String, allowEmpty: Boolean, next: (String) -> Unit) {
        DialogInput.DialogInputBuilder()
            .setTitle(getString(R.string.set_name))
            .setHint(getString(R.string.hint_Enter_Name))
            .setDescription(getString(R.string.up_to_15))
            .setText(name)
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .setDismissOnEmpty(allowEmpty)
            .setListener {
                if (it != name) {
                    next(it)
                }
            }
            .show(childFragmentManager)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val root = requireView()
        root.findViewById<TextView>(R.id.tv_module_name).run {
            hint = getString(R.string.unnamed_module)
            text = externalData.name
        }
        root.findViewById<FrameLayout>(R.id.fl_module_name).setOnClickListener {
            showNameInput(externalData.name, true) {
                modifyModuleName(it)
            }
        }
        root.findViewById<CommonShapeButton>(R.id.btn_delete).setOnClickListener {
            confirmDelete {
                deleteModule()
            }
        }
        // A non-"0" MFR selects a preset module, and the first variable's type then picks camera
        // (0) or manufacturer (any other value). This assumes variable has at least one entry
        // carrying a "type". MFR "0" shows the editable custom layout.
        if (externalData.MFR != "0") {
            when (externalData.variable[0]["type"]!!.toInt()) {
                0 -> {
                    showCameraLayout()
                }
                else -> {
                    showManufacturerLayout()
                }
            }
        } else {
            showCustomLayout()
        }
    }
    /**
     * Updates one variable identified by key with the fields in map. next runs on the main
     * dispatcher only if the call did not throw. dismissLoading sits after the try/catch, so it
     * runs on both success and failure.
     */
    private fun attemptEdit(key: String, map: Map<String, String>, next: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().updateExtSensor(deviceId, key, map).execute()
                }
                next()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            dismissLoading()
        }
    }
    /**
     * Deletes the module by its first variable's key. On success the loading is dismissed before
     * the result is set and the fragment pops. On failure the error is shown and the user stays on
     * this screen.
     */
    private fun deleteModule() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().deleteExtModule(
                        deviceId,
                        externalData.variable[0]["key"].toString()
                    ).execute()
                }
                dismissLoading()
                setFragmentResult(Activity.RESULT_OK, null)
                pop()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }
    /**
     * The camera layout is only made visible; no module data is bound into it.
     */
    private fun showCameraLayout() {
        requireView().findViewById<FrameLayout>(R.id.xsbox_module_edit_camera).run {
            visibility = View.VISIBLE
        }
    }
    private fun showCustomLayout() {
        val root = requireView()
        root.findViewById<LinearLayout>(R.id.xsbox_module_edit_custom).run {
            visibility = View.VISIBLE
        }
        run {
            root.findViewById<TextView>(R.id.tv_s_addr).text = externalData.s_addr.toString()
            root.findViewById<TextView>(R.id.tv_config_address).text =
                externalData.conf_addr?.toInt()?.toString() ?: "- -"
            root.findViewById<TextView>(R.id.tv_baud_rate).text =
                if (externalData.baud_rate == null) {
                    ""
                } else {
                    externalData.baud_rate!!.toInt().toString()
                }
            // Parity is shown as the display name of the matching entry in the sensor config list.
            // A null parity or a value absent from that list gives empty text.
            root.findViewById<TextView>(R.id.tv_parity).text = externalData.parity?.run {
                ConfigRepository.getSensorConfig().parity.find {
                    it.value == this
                }?.nameStr
            } ?: ""
        }
        run {
            mAdapter = ModuleItemAdapter()
            // The adapter holds the variable maps as mutable maps. The edit callbacks later write
            // "name" or "unit" into the item returned by getItem and then redraw that row.
            mAdapter.replaceItems(externalData.variable as List<MutableMap<String, Any?>>)
            root.findViewById<RecyclerView>(R.id.rv_modules).apply {
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                addItemDecoration(MarginItemDecoration(0, AppUtils.dp2px(10)))
                // With no item animator, notifyItemChanged after an edit rebinds the row without a
                // change animation.
                itemAnimator = null
                adapter = mAdapter
                // Rows report clicks through onItemClick, which dispatches on the clicked view's
                // id. Only the name and unit frames are wired by the adapter, so those are the
                // only two cases.
                mAdapter.setListener(object : OnItemClickListener {
                    override fun onItemChildLongClick(view: View, position: Int): Boolean {
                        return false
                    }

                    override fun onItemClick(view: View, position: Int) {
                        when (view.id) {
                            R.id.xsbox_module_item_fl_type_name -> {
                                editItemName(position)
                            }
                            R.id.xsbox_module_item_fl_unit -> {
                                editItemUnit(position)
                            }
                        }
                    }

                    override fun onItemChildClick(view: View, position: Int) {
                    }
                })
            }
        }
    }
    private fun showManufacturerLayout() {
        val root = requireView()
        root.findViewById<LinearLayout>(R.id.xsbox_module_edit_manufacturer).run {
            visibility = View.VISIBLE
        }
        run {
            root.findViewById<TextView>(R.id.xsbox_module_edit_module).apply {
                // TextUtils.isEmpty also accepts null, so a null or empty model name shows as
                // empty text.
                text = externalData.model_name.run {
                    if (TextUtils.isEmpty(this)) {
                        ""
                    } else {
                        this
                    }
                }
            }
            root.findViewById<TextView>(R.id.xsbox_module_edit_model).apply {
                text = externalData.model.run {
                    if (TextUtils.isEmpty(this)) {
                        ""
                    } else {
                        this
                    }
                }
            }
            root.findViewById<TextView>(R.id.xsbox_module_ID).apply {
                text = externalData.model_id
            }
            root.findViewById<TextView>(R.id.xsbox_module_edit_s_addr).apply {
                text = externalData.new_addr.toString()
            }
            root.findViewById<AppCompatTextView>(R.id.tv_module_update).apply {
                // The update entry appears only for the exact strings "IHub1" and "IHUB1S";
                // matching is case-sensitive.
                visibility = when (deviceType) {
                    "IHub1", "IHUB1S" -> View.VISIBLE
                    else -> View.GONE
                }
                setOnClickListener {
                    // Opens the replace screen for this device and module. A null model_id is
                    // passed as an empty string.
                    start(FragmentExtModuleReplace().apply {
                        deviceId = this@FragmentExtModuleEdit.deviceId
                        moduleId = externalData.model_id?:""
                    })
                }
            }
        }
    }
    /**
     * Renames the module using the first variable's key. The local name and the header label
     * change only after the request succeeds. The result is set to RESULT_OK but, unlike delete,
     * the fragment stays open.
     */
    private fun modifyModuleName(name: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().updateExtModule(
                        deviceId, externalData.variable[0]["key"].toString(), mapOf(
                            "name" to name
                        )
                    ).execute()
                }
                dismissLoading()
                externalData.name = name
                requireView().findViewById<TextView>(R.id.tv_module_name).text = name
                setFragmentResult(Activity.RESULT_OK, null)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }
    private fun editItemName(position: Int) {
        // The key is captured before the dialog opens. The success callback looks the item up
        // again by position to write the new name into it.
        val item = mAdapter.getItem(position) ?: return
        val key = item["key"].toString()
        showNameInput(item["name"].toString(), true) {
            attemptEdit(key, mapOf("name" to it)) {
                mAdapter.getItem(position)!!["name"] = it
                mAdapter.notifyItemChanged(position)
            }
        }
    }
    /**
     * Builds the unit choices. Types 33 and 107 get the full config unit list. Other types get
     * their optional_units plus an extra "auto" entry, but only when that list is non-empty. When
     * there are no choices, no dialog opens, which matches the adapter's arrow and enabled rule.
     */
    private fun editItemUnit(position: Int) {
        val item = mAdapter.getItem(position) ?: return
        val key = item["key"].toString()
        val type = item["type"]!!.toInt()
        val units = mutableListOf<UnitBean>()
        if (type == 33
            || type == 107
        ) {
            units.addAll(ConfigRepository.getSensorConfig().units)
        } else {
            ConfigRepository.getSensorConfig().types[type.toString()]?.optional_units?.let {
                if (it.isNotEmpty()) {
                    units.addAll(it)
                    units.add(UnitBean().apply {
                        value = "auto"
                        name = "自动"
                        name_en = "auto"
                    })
                }
            }
        }
        if (units.isNotEmpty()) {
            // If the current unit is not among the options, indexOfFirst yields -1 for the
            // selected index.
            val unit = item["unit"]?.toString() ?: ""
            DialogDataOptions.Builder<UnitBean>()
                .title(getString(R.string.txt_unit))
                .sources(units)
                .selectedIndex(units.indexOfFirst { it.value == unit })
                .formatter { it.nameStr }
                .listener {
                    attemptEdit(key, mapOf("unit" to it.value)) {
                        mAdapter.getItem(position)!!["unit"] = it.value
                        mAdapter.notifyItemChanged(position)
                    }
                }.show(childFragmentManager)
        }
    }

    /**
     * Binds each variable map into a row. It shows name, type, data address and register type,
     * and, depending on the type config, the data format, formula, value interval and unit.
     */
    class ModuleItemAdapter : XAdapter<MutableMap<String, Any?>, RVHolder>(R.layout.xsbox_module_edit_custom_item) {
        override fun onBindItem(rvHolder: RVHolder, position: Int, map: MutableMap<String, Any?>?) {
            map?.let { item ->
                val iTypeName =
                    rvHolder.getView<TextView>(R.id.xsbox_module_item_type_name)
                val iType = rvHolder.getView<TextView>(R.id.xsbox_module_item_type)
                val iDataAddr =
                    rvHolder.getView<TextView>(R.id.xsbox_module_item_data_address)
                val iRegisterType =
                    rvHolder.getView<TextView>(R.id.txsbox_module_item_register_type)
                val iDataFormat =
                    rvHolder.getView<TextView>(R.id.xsbox_module_item_data_format)
                val iFormula =
                    rvHolder.getView<TextView>(R.id.xsbox_module_item_formula)
                val iInterval =
                    rvHolder.getView<TextView>(R.id.xsbox_module_item_interval)
                val iUnit = rvHolder.getView<TextView>(R.id.xsbox_module_item_unit)
                val flTypeName = rvHolder.getView<FrameLayout>(R.id.xsbox_module_item_fl_type_name)
                val flDataFormat = rvHolder.getView<FrameLayout>(R.id.xsbox_module_item_fl_data_format)
                val flFormula = rvHolder.getView<FrameLayout>(R.id.xsbox_module_item_fl_formula)
                val flInterval = rvHolder.getView<FrameLayout>(R.id.xsbox_module_item_fl_interval)
                val flUnit = rvHolder.getView<FrameLayout>(R.id.xsbox_module_item_fl_unit)
                // Both frames forward to the fragment's listener with the bound position. The
                // fragment tells them apart by view id.
                flTypeName.setOnClickListener {
                    getListener()?.onItemClick(it, position)
                }
                flUnit.setOnClickListener {
                    getListener()?.onItemClick(it, position)
                }

                val type = item["type"]!!.toInt()
                // A missing "r_type" falls back to 4 when the register type name is looked up.
                val rType = item["r_type"]?.toInt() ?: 4
                // 名称
                iTypeName.text = item["name"]?.toString()
                val typeConfig = ConfigRepository.getSensorConfig().types[type.toString()]
                iType.text = typeConfig?.nameStr
                // 数据地址
                iDataAddr.text = item["d_addr"]?.toInt()?.toString() ?: "- -"
                // 寄存器类型
                iRegisterType.text = SensorNames.getRTypeName(type, rType)

                // A type missing from the config defaults to switch_type 1. With writeType 1 the
                // interval row is hidden and min/max are never read.
                val writeType = typeConfig?.switch_type ?: 1
                // The data format and formula rows are hidden for types at or above 100, except
                // 107. For example, 105 hides them while 107 and 33 show them. The same rule
                // guards the format/formula reads further down.
                flDataFormat.visibility =
                    if (type >= 100
                    && type != 107
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                flFormula.visibility =
                    if (type >= 100
                    && type != 107
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                flInterval.visibility =
                    if (writeType == 1) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                // 单位
                val units = typeConfig?.optional_units ?: emptyList()
                // The same condition as editItemUnit. The arrow icon and the enabled state appear
                // only when tapping would open a unit picker.
                val enable =
                    type == 33
                    || type == 107
                    || units.isNotEmpty()
                iUnit.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0,
                    if (enable) {
                        R.mipmap.icon_arrow
                    } else {
                        0
                    },
                    0
                )
                flUnit.isEnabled = enable
                // The unit comes from the item, else the type's default unit, else empty text,
                // which is shown as the "no unit" string.
                val unit = item["unit"]?.toString() ?: (typeConfig?.unit ?: "")
                iUnit.text = unit.let {
                    if (TextUtils.isEmpty(it)) {
                        ResourceFormatter.getString(R.string.txt_unit_none)
                    } else {
                        DeviceHelper.formatUnit(it)
                    }
                }

                if (writeType != 1) {
                    // For writeType other than 1, "min" and "max" must be present as Doubles. With
                    // min 0.0 and max 100.0, the text is each value run through formatSmart and
                    // joined as "min ~ max".
                    val min = item["min"]!! as Double
                    val max = item["max"]!! as Double
                    iInterval.text =
                        "${NumberFormatUtil.formatSmart(min)}" + " ~ " + "${
                            NumberFormatUtil.formatSmart(
                                max
                            )
                        }"
                }
                if (type < 100 || type == 107) {
                    // Read only for types whose format and formula rows are visible. Both values
                    // must be present in the map.
                    val format = item["format"]!!.toInt()
                    val formula = item["formula"]!!.toInt()
                    iDataFormat.text = SensorNames.getFormatName(format)
                    iFormula.text = SensorNames.getFormulaName(formula)
                }
            }
        }
    }
}
