/*
 * Builds a form where the user picks a module's addresses, baud rate and parity, plus a sensor or
 * controller type with its register settings, then hands everything to a submit callback the
 * caller supplies. Each row opens an input, range or option dialog. The result updates the row
 * text and either a field or the extra map, and most such changes re-run updateButtonState. Option
 * lists and allowed ranges are read from ConfigRepository.getSensorConfig() again on each click.
 * The host must call the setters before initViews runs, because initViews reads the preset name,
 * addresses, baud rate and parity to fill and lock rows.
 */
package com.ralranix.iot.dm.app.device.ext

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View

import app.device.DeviceHelper
import app.config.ConfigRepository
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.DialogDataOptions
import com.ralranix.iot.dm.app.data.ControllerRTypeBean
import com.ralranix.iot.dm.app.data.NameValueBean
import com.ralranix.iot.dm.app.data.TypeBean
import com.ralranix.iot.dm.app.data.UnitBean
import com.ralranix.iot.dm.app.device.detail.DialogInput
import com.ralranix.iot.dm.app.device.detail.DialogRange
import kotlinx.android.synthetic.main.layout_device_module_add_sensor.*

class ExtCustomModuleFragment : ExtStepBaseFragment() {
    // Holds the last type applied through applyType and stays null until then. While it is null,
    // the register type, interval and unit click handlers return without opening a dialog.
    private var type: TypeBean? = null
    // Starts false and changes only when onHiddenChanged runs; it is passed to the submit callback
    // as it stands.
    private var visible = false
    // Receives the module fields and the extra map on completion; the map passed is this
    // fragment's own instance, not a copy.
    private var submitListener: ((
        name: String,
        slaveAddress: Int,
        cfgAddress: Int,
        baudRate: Int,
        parity: String,
        extra: MutableMap<String, Any?>,
        visible: Boolean,
    ) -> Unit)? = null

    private var closeListener: (() -> Unit)? = null

    // Read once in setupClickListeners to show or hide the module name row, so setNameVisible has
    // no effect after the views are set up.
    private var nameVisible = true
    private var name = ""
    // The value -1 means not yet chosen, and updateButtonState needs all three numbers above -1.
    // In initViews, a slaveAddress other than -1 is the sign to lock the slave, config and baud
    // rate rows.
    private var slaveAddress = -1
    private var configAddress = -1
    private var baudRate = -1
    private var parity: String = ""
    // Holds the type-specific settings by key. Completion needs exactly eleven keys: name, type,
    // unit, fixed, instant, min, max, r_type, format, formula and d_addr.
    private val extra = mutableMapOf<String, Any?>()


    /**
     * 显示地址选择对话框
     */
    private fun showAddressDialog(min: Long, max: Long, onConfirm: (String) -> Unit) {
        // The bounds are passed to the dialog through setRange and shown as the description; the
        // chosen value comes back to onConfirm as a string.
        DialogInput.DialogInputBuilder().run {
            setTitle(getString(R.string.set_address))
            setHint(getString(R.string.input_address))
            setDescription("$min ~ $max")
            setRange(min, max)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            setListener(onConfirm)
            show(childFragmentManager)
        }
    }

    /**
     * 显示名称输入对话框
     */
    private fun showNameDialog(onConfirm: (String) -> Unit) {
        // Shared by the module name and sensor name rows; neither caller runs updateButtonState,
        // since names are not part of the completion check.
        DialogInput.DialogInputBuilder().run {
            setTitle(getString(R.string.set_name))
            setHint(getString(R.string.hint_Enter_Name))
            setDescription(getString(R.string.up_to_15))
            setInputType(InputType.TYPE_CLASS_TEXT)
            setDismissOnEmpty(true)
            setListener(onConfirm)
            show(childFragmentManager)
        }
    }

    /**
     * 通用的选项选择对话框
     */
    private fun <T> showDataDialog(
        title: String,
        options: List<T>,
        selectedIndex: Int,
        nameMapper: (T) -> String,
        onSelected: (T) -> Unit,
    ) {
        // Each caller computes selectedIndex with indexOfFirst, so it is -1 whenever the current
        // value is not among the options, for example before anything is chosen.
        DialogDataOptions.Builder<T>().run {
            title(title)
            sources(options)
            selectedIndex(selectedIndex)
            formatter(nameMapper)
            listener { item -> onSelected(item) }
            show(childFragmentManager)
        }
    }

    private fun applyType(bean: TypeBean) {
        // Stores the bean in the field before the local val of the same name shadows it, so the
        // click handlers later read this bean.
        type = bean
        val type = bean.type
        tv_type.text = bean.nameStr
        // Types of 100 and above are handled as controllers and lower ones as sensors; this split
        // also chooses the register type list and which rows stay visible.
        val isController = type >= 100
        var min = bean.min
        var max = bean.max

        //更新key
        extra["name"] = tv_name.text.toString().trim()
        // These seven keys are rewritten on every type change. The name is copied from the sensor
        // name row so it survives, and min and max start at the type's full range.
        extra["type"] = type
        extra["unit"] = bean.unit
        extra["fixed"] = bean.fixed
        extra["instant"] = bean.instant
        extra["min"] = min
        extra["max"] = max

        // Register type, data format and formula belong to the previous type, so they are dropped
        // while d_addr is kept. For example, a sensor holding all eleven keys drops to eight here,
        // which disables completion until all three are chosen again.
        extra.remove("r_type")
        extra.remove("format")
        extra.remove("formula")

        tv_formula.text = ""
        tv_data_format.text = ""
        tv_register_type.text = ""
        tv_interval.text = "$min ~ $max"

        // The row is disabled in setupClickListeners and becomes usable once a type exists.
        fl_register_type.isEnabled = true

        val switchType = bean.switch_type
        // Types 33 and 107, and any type with optional units, let the user pick a unit. For every
        // other type the unit row is shown but disabled and has no arrow.
        val isCustom = when {
            type == 33 -> true
            type == 107 -> true
            bean.optional_units.isNotEmpty() -> true
            else -> false
        }

        fl_unit.visibility = View.VISIBLE
        fl_unit.isEnabled=isCustom
        tv_unit.text = if (TextUtils.isEmpty(bean.unit)) {
            getString(R.string.txt_unit_none)
        } else {
            bean.unit
        }
        tv_unit.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            if (isCustom) R.mipmap.icon_arrow else 0,
            0
        )
        // Controllers other than type 107 get format and formula from their register type choice,
        // so both rows are hidden for them. Type 107 keeps them visible, so they can still be
        // changed afterwards.
        fl_data_format.visibility = when {
            isController && type != 107 -> View.GONE;
            else -> View.VISIBLE
        }

        fl_formula.visibility = when {
            isController && type != 107 -> View.GONE;
            else -> View.VISIBLE
        }

        // Controllers with switch_type 1 hide the interval row, but min and max set above stay in
        // extra.
        fl_interval.visibility = when {
            isController && switchType == 1 -> View.GONE;
            else -> View.VISIBLE
        }
        updateButtonState()
    }

    private fun setupClickListeners() {
        // 名称设置
        fl_module_name.visibility = if (nameVisible) View.VISIBLE else View.GONE
        // The module name goes into the name field, not into extra.
        fl_module_name.setOnClickListener {
            showNameDialog { name ->
                tv_module_name.text = name
                this@ExtCustomModuleFragment.name = name
            }
        }

        // 从机地址
        fl_s_addr.setOnClickListener {
            ConfigRepository.getSensorConfig().s_addr.run {
                showAddressDialog(min, max) { address ->
                    tv_s_addr.text = address
                    // The dialog's string is parsed and stored as the slave address, after which
                    // completion is checked again.
                    slaveAddress = address.toIntOrNull()!!
                    updateButtonState()
                }
            }
        }

        // 配置地址
        fl_config_addr.setOnClickListener {
            ConfigRepository.getSensorConfig().conf_addr.run {
                showAddressDialog(min, max) { address ->
                    tv_config_address.text = address
                    configAddress = address.toIntOrNull()!!
                    updateButtonState()
                }
            }
        }

        // 波特率
        fl_baud_rate.setOnClickListener {
            // The current baudRate picks the preselected option; the unset value -1 gives an index
            // of -1 unless an option carries that value.
            with(ConfigRepository.getSensorConfig().baud_rate) {
                showDataDialog(
                    title = getString(R.string.set_baud_rate),
                    options = this,
                    selectedIndex = indexOfFirst { it.value == baudRate },
                    nameMapper = { it.nameStr }
                ) { selected ->
                    baudRate = selected.value
                    tv_baud_rate.text = selected.nameStr
                    updateButtonState()
                }
            }
        }

        // 校验
        fl_parity.setOnClickListener {
            // Parity is stored as the option's string value. It is not part of the completion
            // check, so no updateButtonState call follows.
            val parityData = ConfigRepository.getSensorConfig().parity
            showDataDialog(
                title = getString(R.string.txt_select_parity),
                options = parityData,
                selectedIndex = parityData.indexOfFirst { it.value == getParity2() },
                nameMapper = { it.nameStr },
            ) { selected ->
                parity = selected.value
                tv_parity.text = selected.nameStr
            }
        }

        fl_type.setOnClickListener {
            ConfigRepository.getSensorConfig().let { bean ->
                val data = bean.types.values.filter {
                    // Entries keyed camera and entries with env 2 are left out, and the rest are
                    // ordered by type number.
                    it.key != "camera" && it.env != 2
                }.sortedBy { it.type }
                // The type already in extra picks the preselected option; before any type is
                // chosen this is -1.
                val value = extra["type"]?.toIntValue() ?: -1
                showDataDialog(
                    getString(R.string.select_type),
                    data,
                    data.indexOfFirst { it.type == value },
                    { it.nameStr },
                ) { bean: TypeBean ->
                    applyType(bean)
                    updateButtonState()
                }
            }
        }

        //寄存器类型
        fl_register_type.isEnabled = false
        // The register type list depends on the applied type: 107 uses custom_controller, other
        // controllers use controller, 33 uses custom_sensor and other sensors use sensor.
        fl_register_type.setOnClickListener {
            val bean = type ?: return@setOnClickListener
            val s_type = bean.type
            ConfigRepository.getSensorConfig().run {
                val selectedValue = extra["r_type"]?.toIntValue() ?: -1

                if (s_type >= 100) {
                    val r_type_data = if (s_type == 107) {
                        r_type.custom_controller
                    } else {
                        r_type.controller
                    }
                    showDataDialog(
                        getString(R.string.select_r_type),
                        r_type_data,
                        r_type_data.indexOfFirst { it.value == selectedValue },
                        { it.nameStr },
                    ) { bean: ControllerRTypeBean ->
                        tv_register_type.text = bean.nameStr
                        // A controller register type also supplies format and formula, so one pick
                        // fills three keys. For example, a controller holding the seven type keys
                        // plus d_addr reaches eleven here.
                        extra["r_type"] = bean.value
                        extra["format"] = bean.format
                        extra["formula"] = bean.formula
                        updateButtonState()
                    }
                } else {
                    val r_type_data = if (s_type == 33) {
                        r_type.custom_sensor
                    } else {
                        r_type.sensor
                    }
                    // Built directly rather than through showDataDialog. A sensor register type
                    // sets only r_type and leaves format and formula to their own rows.
                    DialogDataOptions.Builder<NameValueBean>().run {
                        title(getString(R.string.select_r_type))
                        sources(r_type_data)
                        selectedIndex(r_type_data.indexOfFirst { it.value == selectedValue })
                        formatter { it.nameStr }
                        listener { bean: NameValueBean ->
                            tv_register_type.text = bean.nameStr
                            extra["r_type"] = bean.value
                            updateButtonState()
                        }
                        show(childFragmentManager)
                    }
                }
            }
        }

        // 数据地址
        fl_data_address.setOnClickListener {
            ConfigRepository.getSensorConfig().d_addr.run {
                showAddressDialog(min, max) { address ->
                    tv_data_address.text = address
                    // Stored in extra, where applyType does not remove it on a type change.
                    extra["d_addr"] = address.toIntOrNull()!!
                    updateButtonState()
                }
            }
        }

        // 数据类型
        fl_data_format.setOnClickListener {
            ConfigRepository.getSensorConfig().format.run {
                // The stored format may be a Number or a String, so toIntValue turns it into an
                // Int for the preselected-index lookup.
                val value = extra["format"]?.toIntValue() ?: -1
                showDataDialog(
                    getString(R.string.select_data_type),
                    this,
                    indexOfFirst { it.value == value },
                    { it.nameStr },
                ) { bean: NameValueBean ->
                    tv_data_format.text = bean.nameStr
                    extra["format"] = bean.value
                    updateButtonState()
                }
            }
        }

        // 计算公式
        fl_formula.setOnClickListener {
            ConfigRepository.getSensorConfig().formula.run {
                // Same lookup as for data format: the stored formula value is turned into an Int
                // to find the preselected option.
                val value = extra["formula"]?.toIntValue() ?: -1
                showDataDialog(
                    getString(R.string.Select_Formula),
                    this,
                    indexOfFirst { it.value == value },
                    { it.nameStr },
                ) { bean: NameValueBean ->
                    tv_formula.text = bean.nameStr
                    extra["formula"] = bean.value
                    updateButtonState()
                }
            }
        }

        // 传感器名称
        fl_name.setOnClickListener {
            showNameDialog { n ->
                tv_name.text = n
                // Keeps the sensor name in extra; applyType also re-reads it from tv_name, so the
                // two stay in step.
                extra["name"] = n
            }
        }

        // 有效区间
        fl_interval.setOnClickListener {
            val bean = type ?: return@setOnClickListener
            DialogRange.DialogRangeBuilder().run {
                setTitle(getString(R.string.Effective_Interval_set))
                // The dialog is limited to the type's default range, not to the last interval
                // chosen.
                setRange(bean.min, bean.max)
                setListener { min, max ->
                    tv_interval.text = "$min ~ $max"
                    // Overwrites the min and max that applyType set, so the key count does not
                    // change.
                    extra["min"] = min
                    extra["max"] = max
                    updateButtonState()
                }
                build().show(childFragmentManager, DialogRange::class.java.simpleName)
            }
        }

        // 单位选择
        fl_unit.setOnClickListener {
            val bean = type ?: return@setOnClickListener
            val value = extra["unit"]?.toString() ?: ""
            val lst = ArrayList<UnitBean>()
            val s_type = bean.type
            // Types 33 and 107 offer every unit in the config. Other types offer their optional
            // units plus an added auto entry, and a type with neither gets no dialog.
            if (s_type == 33 || s_type == 107) {
                lst += ConfigRepository.getSensorConfig().units
            } else if (bean.optional_units.isNotEmpty()) {
                lst += bean.optional_units
                // This entry's value is the string auto, so picking it puts that string into
                // extra.
                lst += UnitBean().apply {
                    setValue("auto")
                    setName("自动")
                    setName_en("auto")
                }
            }

            if (lst.isNullOrEmpty()) return@setOnClickListener


            val titleRes = getString(R.string.txt_unit)

            showDataDialog<UnitBean>(
                titleRes,
                lst,
                lst.indexOfFirst { it.value == value },
                { it.nameStr },
            ) { bean ->
                tv_unit.text = DeviceHelper.formatUnit(bean.value)
                extra["unit"] = bean.value
                updateButtonState()
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_device_module_add_sensor
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Listeners and the name row visibility are set first, and completion starts disabled
        // whatever the presets are.
        setupClickListeners()
        btn_Right.text = getString(R.string.complete)
        btn_Right.visibility = View.VISIBLE
        btn_Right.isEnabled = false
        // Seeds the name key, so extra already counts it before any type is picked.
        extra["name"] = ""
        tv_module_name.text = name
        // A preset slave address locks the slave, config and baud rate rows, which then show plain
        // numbers without the arrow icon.
        if (slaveAddress != -1) {
            fl_s_addr.isEnabled = false
            tv_s_addr.text = "$slaveAddress"
            tv_s_addr.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )

            fl_config_addr.isEnabled = false
            tv_config_address.text = "$configAddress"
            tv_config_address.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )
            fl_baud_rate.isEnabled = false
            tv_baud_rate.text = "$baudRate"
            tv_baud_rate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )
        }

        if (!TextUtils.isEmpty(parity)) {
            // A preset parity is looked up by value for its display name and the row is locked; a
            // value with no match shows empty text.
            val p = ConfigRepository.getSensorConfig().parity.firstOrNull {
                it.value == parity
            }
            fl_parity.isEnabled = false
            tv_parity.text = p?.nameStr ?: ""
            tv_parity.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )
        }

        // With no preset, parity defaults to the first config option and the row stays editable.
        if (TextUtils.isEmpty(parity)) {
            ConfigRepository.getSensorConfig().parity.first().let { bean ->
                parity = bean.value
                tv_parity.text = bean.nameStr
            }
        }
    }

    // Passes the fields, the extra map itself and the visibility flag to the submit callback;
    // nothing happens when no callback is set.
    override fun onConfirm() {
        submitListener?.invoke(
            name, slaveAddress, configAddress, baudRate,
            parity,
            extra,
            visible
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.i("CYC", "onHiddenChanged======");
        // The flag is the opposite of hidden, so it reports whether the fragment is shown.
        visible = !hidden
    }


    // Back is passed to the close callback and does nothing without one.
    override fun onBackClick() {
        closeListener?.invoke()
    }

    fun setSubmitListener(listener: (
        name: String,
        slaveAddress: Int,
        cfgAddress: Int,
        baudRate: Int,
        parity: String,
        extra: MutableMap<String, Any?>,
        visible: Boolean,
    ) -> Unit,
    ) {
        this.submitListener = listener
    }

    fun setCloseListener(listener: () -> Unit) {
        this.closeListener = listener
    }

    fun setNameVisible(visible: Boolean) {
        this.nameVisible = visible
    }

    // Like the other setters, this only matters if called before initViews, which reads the preset
    // values once to fill and lock rows.
    fun setModuleName(name: String) {
        this.name = name
    }

    fun setSlaveAddress(slaveAddress: Int) {
        this.slaveAddress = slaveAddress
    }

    fun setConfigAddress(configAddress: Int) {
        this.configAddress = configAddress
    }

    fun setBaudRate(baudRate: Int) {
        this.baudRate = baudRate
    }

    fun setParity(parity: String) {
        this.parity = parity
    }

    // Returns the current parity; the parity dialog also uses it to find its preselected option.
    fun getParity2(): String = parity
    fun getBaudRate2(): Int = baudRate

    // 将配置值转为整数：数字直接取值，字符串解析，其他类型返回 Int.MIN_VALUE
    private fun Any.toIntValue(): Int = when (this) {
        is Number -> toInt()
        is String -> toIntOrNull()!!
        else -> Int.MIN_VALUE
    }

    // Completion needs all three numeric fields set and exactly eleven keys in extra. For example,
    // with slave address 1, config address 0, baud rate 9600 and only ten keys because no formula
    // was chosen, the button stays disabled.
    private fun updateButtonState() {
        btn_Right.isEnabled = slaveAddress > -1
                && configAddress > -1
                && baudRate > -1
                && extra.size == 11
    }
}
