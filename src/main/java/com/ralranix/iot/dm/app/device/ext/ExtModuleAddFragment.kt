/*
 * Runs a step-by-step wizard for adding an external module to a device, inside one container
 * layout. onViewCreated reads the "ext_sensor" list from config, collects the variable names
 * already in use, and shows the add-way screen. Each choice chains further step fragments through
 * callbacks that call start or startWithPop. The custom and camera paths store the module name,
 * addresses, serial settings and variables in this fragment's fields, which clearState resets
 * whenever a custom type is picked. Every path ends by pushing ExtSubmitDataFragment with a
 * BaseExtBody and the token from config.
 */
package com.ralranix.iot.dm.app.device.ext

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.gson.reflect.TypeToken
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.data.BaseExtBody
import com.ralranix.iot.dm.app.data.ExtCustomBody
import com.ralranix.iot.dm.app.data.ExtImportBody
import com.ralranix.iot.dm.app.data.ExtManufactureBody
import app.util.JsonUtil
import app.util.ResourceFormatter
import app.device.DeviceHelper
import app.bridge.core.JsBridge

class ExtModuleAddFragment : BaseFragment() {

    /**
     * Variable names already in use, seeded from the existing sensors and extended on each custom
     * submit, so generateVariableName can avoid duplicates.
     */
    private val nameList = arrayListOf<String>()
    var customSelectable = false
    private var customMode = false
    /**
     * "0" for custom modules, set to "1" when the camera type (index 2) is chosen; clearState
     * restores "0".
     */
    private var manufacturer = "0"
    /**
     * -1 means unset: buildModuleData omits any address or baud rate still at -1, and parity while
     * it is empty.
     */
    private var slaveAddr = -1
    private var confAddr = -1
    private var baudRate = -1
    private var parity = ""
    private var moduleName = ""
    /**
     * Variables of the module being built; the module maps put this same list object under
     * "variable".
     */
    private val variableList = arrayListOf<MutableMap<String, Any?>>()
    /**
     * Must be assigned before onViewCreated, which reads it at once; the submit and add-way steps
     * also take their token from it.
     */
    lateinit var config: JsBridge
    private lateinit var externalData: ArrayList<Map<String, Any>>
    var allowSkip = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null result from fetchAs falls back to an empty list, leaving nameList empty.
        externalData = config.fetchAs("ext_sensor", object : TypeToken<ArrayList<Map<String, Any>>>() {}) ?: arrayListOf()
        nameList.addAll(extractVariableNames(externalData))
        loadRootFragment(R.id.fl_container, createAddWayFragment())
    }

    private fun createCameraFragment(): ExtAddCameraFragment {
        return ExtAddCameraFragment().apply {
            // The camera map becomes one variable, its "name" entry becomes the module name, and
            // MFR is fixed to "1" whatever manufacturer holds.
            setSubmitListener { cameraData ->
                moduleName = cameraData["name"]?.toString() ?: ""
                variableList.add(cameraData)
                val moduleMap = mapOf(
                        "name" to moduleName,
                        "MFR" to "1",
                        "variable" to variableList
                )
                submitFragmentData(this, ExtCustomBody().also {
                    it.setModuleData(moduleMap)
                })
            }
        }
    }

    /**
     * Replaces the given step with a custom module form prefilled from the current fields, so
     * going back from later steps skips the replaced screen.
     */
    private fun addCustomModuleStep(fragment: ExtStepBaseFragment) {
        val customModuleFragment = ExtCustomModuleFragment()
            .apply {
                setSlaveAddress(slaveAddr)
                setConfigAddress(confAddr)
                setBaudRate(baudRate)
                setParity(parity)
                setModuleName(moduleName)
                setNameVisible(allowSkip)
                // In multi mode with variables already collected, closing returns to the summary
                // list rather than just popping.
                setCloseListener {
                    if (customMode && variableList.isNotEmpty()) {
                        addCustomMultiStep(this)
                    } else {
                        this.pop()
                    }
                }
                setSubmitListener { name, s, c, b, p, m, needPopLast ->
                    moduleName = name
                    slaveAddr = s
                    confAddr = c
                    baudRate = b
                    parity = p

                    // needPopLast swaps the last variable for m instead of appending; it needs a
                    // non-empty list, since last() throws on an empty one.
                    if (needPopLast) {
                        variableList.remove(variableList.last())
                    }
                    variableList.add(m)

                    // An empty name is replaced by a generated one and written back into m, so the
                    // submitted variable carries it.
                    var curVarName = m["name"].toString()
                    if (TextUtils.isEmpty(curVarName)) {
                        // m["type"] goes through JSON and back to turn whatever numeric form it
                        // holds into an Int; the !! makes a variable with no type throw here.
                        curVarName = generateVariableName(JsonUtil.gson.fromJson(JsonUtil.toJson(m["type"]!!), Int::class.java), nameList)
                        m["name"] = curVarName
                    }
                    nameList.add(curVarName)

                    // Multi mode shows the summary list so more variables can be added; single
                    // mode submits the module at once.
                    if (customMode) {
                        addCustomMultiStep(this)
                    } else {
                        val body = ExtCustomBody().also {
                            it.setModuleData(buildModuleData())
                        }
                        submitFragmentData(this, body)
                    }
                }
            }
        fragment.startWithPop(customModuleFragment)
    }

    /**
     * For example, moduleName "M", slaveAddr 3, everything else unset and parity "" give {name=M,
     * MFR=0, s_addr=3, variable=[...]}.
     */
    private fun buildModuleData(): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        result["name"] = moduleName
        result["MFR"] = manufacturer
        if (slaveAddr > -1) result["s_addr"] = slaveAddr
        if (confAddr > -1) result["conf_addr"] = confAddr
        if (baudRate > -1) result["baud_rate"] = baudRate
        if (!TextUtils.isEmpty(parity)) result["parity"] = parity
        result["variable"] = variableList
        return result
    }

    // Picks the first "<type>-<n>" name that is not in the given list
    private fun generateVariableName(type: Int, names: List<String>): String {
        var index = 1
        var name: String
        // index goes up after each name is built, so the name returned is from the last pass: with
        // description D and names holding D-1 and D-2, the loop tries 1 and 2 and returns D-3.
        do {
            name = DeviceHelper.getTypeDescription(type) + "-" + index
            val existing = names.firstOrNull { it == name }
            index++
        } while (existing != null)
        return name
    }

    /**
     * The summary screen replaces the current step; "add again" opens another custom form over it,
     * and "complete" submits every collected variable.
     */
    private fun addCustomMultiStep(fragment: ExtStepBaseFragment) {
        val customMultiFragment = ExtCustomMultiFragment().also { multiFragment ->
            multiFragment.variables = variableList
            multiFragment.setAddAgainListener {
                addCustomModuleStep(multiFragment)
            }
            multiFragment.setCompleteListener {
                val body = ExtCustomBody().also {
                    it.setModuleData(buildModuleData())
                }
                submitFragmentData(multiFragment, body)
            }
        }
        fragment.startWithPop(customMultiFragment)
    }

    /**
     * start keeps the calling step on the back stack, so leaving the submit screen returns to it.
     */
    private fun submitFragmentData(fragment: ExtStepBaseFragment, body: BaseExtBody) {
        val submitFragment = ExtSubmitDataFragment().also {
            it.data = body
            it.deviceId = config.getToken()
        }
        fragment.start(submitFragment)
    }

    /**
     * The type index picks the path: 2 is the camera with MFR "1", 1 is multi-variable custom
     * mode, and any other index is a single custom variable.
     */
    private fun addCustomTypeStep(fragment: ExtStepBaseFragment) {
        fragment.start(createCustomTypeFragment { customFragment: ExtStepBaseFragment, index ->
            clearState()
            // clearState has just set manufacturer to "0", so only the camera choice changes it.
            if (index == 2) {
                manufacturer = "1"
            }
            customMode = index == 1
            // A description screen always comes between choosing the type and the actual form.
            customFragment.start(createDescFragment { descFragment ->
                if (index == 2) {
                    descFragment.startWithPop(createCameraFragment())
                } else {
                    addCustomModuleStep(descFragment)
                }
            })
        })
    }

    private fun clearState() {
        customMode = false
        manufacturer = "0"
        slaveAddr = -1
        confAddr = -1
        baudRate = -1
        parity = ""
        moduleName = ""
        variableList.clear()
    }

    /**
     * Manufacturer path: description, then a manufacturer list that replaces it, then that
     * manufacturer's modules, whose returned body is submitted.
     */
    private fun addManufactureStep(fragment: ExtStepBaseFragment) {
        fragment.start(createDescFragment { descFragment ->
            descFragment.startWithPop(createManufactureListFragment { listFragment, mid ->
                listFragment.start(createManufactureModulesFragment(mid) { modulesFragment, body ->
                    submitFragmentData(modulesFragment, body)
                })
            })
        })
    }

    private fun addOldDeviceStep(fragment: ExtStepBaseFragment) {
        fragment.start(createDescFragment { descFragment ->
            addOldDeviceImportStep(descFragment)
        })
    }

    /**
     * The device id from the search becomes the src_device of an ExtImportBody.
     */
    private fun addOldDeviceImportStep(fragment: ExtStepBaseFragment) {
        val oldDeviceImportFragment = ExtOldDeviceImportFragment()
            .also {
                it.setSearchListener { id ->
                    submitFragmentData(it, ExtImportBody().also { ei ->
                        ei.setSrc_device(id)
                    })
                }
            }
        fragment.startWithPop(oldDeviceImportFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun getLayoutId(): Int {
        return R.layout.common_container
    }

    private fun createDescFragment(onDone: (ExtStepBaseFragment) -> Unit): ExtAddDescFragment {
        return ExtAddDescFragment().also {
            it.setNextAction { onDone(it) }
        }
    }

    /**
     * Listener types: -1 submits a body the screen already built (nothing happens if it is null),
     * 0 is manufacturer, 1 is custom, 2 is old-device import; other values are ignored.
     */
    private fun createAddWayFragment(): ExtAddWayFragment {
        val fragment = ExtAddWayFragment().also {
            it.deviceId = config.getToken()
            it.setListener { type, data ->
                when (type) {
                    -1 -> {
                        data?.let { body ->
                            submitFragmentData(it, body)
                        }
                    }
                    0 -> {
                        addManufactureStep(it)
                    }
                    1 -> {
                        addCustomTypeStep(it)
                    }
                    2 -> {
                        addOldDeviceStep(it)
                    }
                }
            }
        }
        return fragment
    }

    /**
     * Passes customSelectable to setReadOnly and uses allowSkip to show or hide the camera item;
     * the chosen index goes to onSelect together with this fragment.
     */
    private fun createCustomTypeFragment(onSelect: (ExtStepBaseFragment, Int) -> Unit): ExtCustomTypeFragment {
        return ExtCustomTypeFragment().also { fragment ->
            fragment.setReadOnly(customSelectable)
            fragment.setCameraItemVisible(allowSkip)
            fragment.setSelectListener { type ->
                onSelect(fragment, type)
            }
        }
    }

    private fun createManufactureListFragment(onSelect: (ExtStepBaseFragment, String) -> Unit): ExtManufactureListFragment {
        return ExtManufactureListFragment().also { fragment ->
            fragment.setSelectListener { id ->
                onSelect(fragment, id)
            }
        }
    }

    /**
     * The manufacturer id comes from the list step and tells the modules screen which
     * manufacturer's modules to offer.
     */
    private fun createManufactureModulesFragment(mid: String, onSelect: (ExtStepBaseFragment, ExtManufactureBody) -> Unit): ExtManufactureModulesFragment {
        return ExtManufactureModulesFragment().also { fragment ->
            fragment.manufacturerId = mid
            fragment.setCallback {
                onSelect(fragment, it)
            }
        }
    }

    /**
     * Collects the non-empty "name" of every variable of every sensor; each sensor map needs a
     * "variable" list, or the cast throws.
     */
    private fun extractVariableNames(sensorData: List<Map<String, Any>>): List<String> {
        if (sensorData.isEmpty()) {
            return emptyList()
        }
        val nameList = mutableListOf<String>()

        sensorData.forEach {
            (it["variable"] as List<Map<String, Any>>).forEach { variable ->
                val varName = variable["name"]?.toString() ?: ""
                if (!TextUtils.isEmpty(varName)) {
                    nameList.add(varName)
                }
            }
        }
        return nameList
    }

}
