/*
 * Shows one device's detail screen and handles the actions started from it. refresh loads the
 * device from the cloud API on the IO dispatcher, and bindDeviceInfo then shows, hides and fills
 * rows from the bean's flags and its model name. onViewCreated wires the click handlers, which
 * open sub-screens or call the API; the ones opened with startForResult come back through
 * onFragmentResult, which reloads, rebinds or passes the result up. deviceInfo and configSetting
 * are shared by every handler, and deviceInfo must be assigned before the view is created because
 * onViewCreated reads it straight away.
 */
package com.ralranix.iot.dm.app.device.info

import android.app.Activity
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.ralranix.iot.dm.app.App
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.data.WiFiData
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2
import com.ralranix.iot.dm.app.data.net.response.GroupBean
import com.ralranix.iot.dm.app.device.alarm.AlarmFragment
import com.ralranix.iot.dm.app.device.chart.FragmentBattery
import com.ralranix.iot.dm.app.device.setting.FragmentRemindSetting
import com.ralranix.iot.dm.app.device.setting.FragmentSettingFC2
import com.ralranix.iot.dm.app.device.setting.FragmentSettingFM1
import com.ralranix.iot.dm.app.device.setting.FragmentSettingFM2
import com.ralranix.iot.dm.app.device.setting.FragmentSettingOther
import com.ralranix.iot.dm.app.device.setting.FragmentSettingXSCAM
import com.ralranix.iot.dm.app.me.FlowFragment
import com.ralranix.iot.dm.app.me.StorageFragment
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import app.device.DeviceHelper
import app.device.SensorNames
import app.bridge.core.JsBridge
import app.view.setOnClick
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import app.util.ByteSizeFormatter
import app.util.EventBusHelper
import app.util.JsonUtil
import app.util.ResourceFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeviceInfo : BaseBackFragment() {
    /**
     * Set by the caller before the fragment is shown; refresh replaces it with the server copy
     * when the fetch succeeds.
     */
    lateinit var deviceInfo: DeviceBean
    /**
     * Bridge over the device's config, built from its id and config. It is rebuilt on every bind
     * and read for the WiFi, notify and ext_sensor keys; setNotifyEnabled writes to it.
     */
    private  lateinit var configSetting: JsBridge
    /**
     * The first load happens here, so the screen is filled only after the server answers or the
     * fetch fails.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        refresh()
    }

    /**
     * Only RESULT_OK results are acted on. Code 99 (label, storage, flow, network) reloads from
     * the server. Code 888 reloads and also reports OK to the parent. Any other code, such as 666
     * from the name and software version screens, passes that code up and rebinds the current bean
     * without fetching it.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                99->refresh()
                888->{
                    refresh()
                    setFragmentResult(Activity.RESULT_OK, null)
                }
                else ->{
                    setFragmentResult(resultCode, null)
                    bindDeviceInfo(deviceInfo)
                }
            }

        }
    }

    override fun getTitle(): String {
        return getString(com.ralranix.iot.dm.app.R.string.device_info)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here as well as in bindDeviceInfo, so the handlers have a bridge even before the
        // first refresh finishes.
        configSetting = DeviceHelper.createDeviceItem(deviceInfo.id, deviceInfo.config)
        view.findViewById<CommonShapeButton>(R.id.btn_delete).setOnClickListener {
            showUnfollowDialog()
        }
        view.findViewById<ImageView>(R.id.iv_modify).setOnClickListener {
            val device = FragmentModifyName()
            device.device = deviceInfo
            startForResult(device,666)
        }
        view.findViewById<LinearLayout>(R.id.layout_label).setOnClickListener {
            startForResult(FragmentLabelSetting().apply {
                deviceInfo = this@FragmentDeviceInfo.deviceInfo
            },99)
        }
        view.findViewById<ImageView>(R.id.iv_serial_surfix).setOnClickListener {
            val device = FragmentNo()
            device.device = deviceInfo
            start(device)
        }
        view.findViewById<TextView>(R.id.tv_config_setting).setOnClickListener {
            // The model name picks the settings screen: IFC13S and IFC16S share one screen, and
            // any model not listed gets the generic one.
            val device =when(DeviceHelper.getModelName(deviceInfo.type,deviceInfo.model)){
                "FM1" -> FragmentSettingFM1()

                "FM2" -> FragmentSettingFM2()
                "IFC13S","IFC16S" -> FragmentSettingFC2()
                "IFC16" -> FragmentSettingXSCAM()
                else -> FragmentSettingOther()
            }
            // Every branch must accept these two properties, because the same bridge instance is
            // passed on and that screen edits it.
            device.device = deviceInfo
            device.configSetting = this.configSetting
            start(device)
        }

        val storage=view.findViewById<LinearLayoutCompat>(R.id.ll_storage)
        // Both screens use request code 99, so a RESULT_OK return triggers a full refresh.
        storage.setOnClick{ startForResult(StorageFragment(),99) }
        val  flow=view.findViewById<LinearLayoutCompat>(R.id.ll_flow)
        flow.setOnClick{ startForResult(FlowFragment(),99) }
        view.findViewById<TextView>(R.id.tv_battery).setOnClickListener{
            start(FragmentBattery.creator.newInstance(deviceInfo.id))
        }
        view.findViewById<TextView>(R.id.tv_location).setOnClickListener{
            start(FragmentLocationDetail().apply {
                deviceId = this@FragmentDeviceInfo.deviceInfo.id
            })
        }

        view.findViewById<TextView>(R.id.btn_clear_data).setOnClickListener{
            start(FragmentClearData.newInstance(deviceInfo.id))
        }
        // By the time the click listener runs, the switch has already toggled, so isChecked is the
        // requested new state; isShare sets it back on failure.
        view.findViewById<SwitchCompat>(R.id.sw_open).setOnClickListener{
            isShare(deviceInfo.id, view.findViewById<SwitchCompat>(R.id.sw_open).isChecked)
        }
        view.findViewById<SwitchCompat>(R.id.sw_message).setOnClickListener{
             setNotifyEnabled(view.findViewById<SwitchCompat>(R.id.sw_message).isChecked)
        }

        // Disabled by default; bindDeviceInfo enables it only when the bean reports a software
        // update.
        view.findViewById<FrameLayout>(R.id.fl_software_version).apply {
              isEnabled=false
              setOnClickListener {
                  val device = FragmentSoftwareVersion()
                  device.deviceBean = deviceInfo
                  startForResult(device,666)
              }
      }
      view.findViewById<TextView>(R.id.tv_alarm).setOnClickListener {
          // ISM50 and ISM50S open the reminder screen and return early. The listed hub and tracker
          // models open the alarm screen with external set to true, and every other model gets
          // false.
          val isExternal = when(DeviceHelper.getModelName(deviceInfo.type,deviceInfo.model)){
              "ISM50","ISM50S" ->{
                  val device = FragmentRemindSetting()
                  device.setDevice(deviceInfo)
                  device.setConfigSetting(this@FragmentDeviceInfo.configSetting)
                  start(device)
                  return@setOnClickListener
              }
              "ITLPro(RTK)", "ITL(GPS)","IHub1","IHUB1S"
              -> {
                  true
              }
              else -> false

          }
          start(AlarmFragment().apply {
              device = this@FragmentDeviceInfo.deviceInfo
              external = isExternal
          })
      }
      view.findViewById<LinearLayout>(R.id.layout_net).setOnClickListener{
          val id = deviceInfo.id
          // Only the first gateway is used: it decides isWiFi (network equals "WIFI") and the
          // carrier name.
          val config= configSetting.fetch("wifi_config", WiFiData::class.java)
          val wifiName = config?.ssid
          val gateways = deviceInfo.gateways
          var isWiFi = false
          var operateName:String? =null
          if (!gateways.isNullOrEmpty()){
              val gatewayBean = deviceInfo.gateways[0]
              isWiFi = gatewayBean.network == "WIFI"
              val operator = App.instance.appCache
              if (operator != null) {
                  // station holds two comma-separated parts: the first is the MNC, padded to two
                  // digits, and the second is the MCC. For example, "1,460" gives mnc "01" and
                  // goes to ResourceFormatter.getCarrierName. Any other MCC is looked up in
                  // appCache by MCC and then MNC. With no comma, or with appCache null,
                  // operateName stays null.
                  if (gatewayBean.station.contains(",")) {
                      val split = gatewayBean.station.split(",")
                      val mnc = if (split[0].length == 1) "0" + split[0] else split[0]
                      operateName = if (split[1] == "460") {
                          ResourceFormatter.getCarrierName(mnc)
                      } else {
                          operator[split[1]]?.get(mnc)
                      }
                  }
              }
          }

          startForResult(FragmentWorkNet.companion.newInstance(id,operateName,wifiName,isWiFi),99)
      }
    }

    /**
     * Owners get a title and the stronger warning. Others get no title, and the confirm text
     * becomes the message.
     */
    private fun showUnfollowDialog() {
        val isOwner = deviceInfo.isOwnerOnly
        val title = if (isOwner) getString(com.ralranix.iot.dm.app.R.string.confirm_Unfollowing) else ""
        val warn = if (isOwner) getString(com.ralranix.iot.dm.app.R.string.unfollow_warn) else getString(com.ralranix.iot.dm.app.R.string.confirm_Unfollowing)
        DialogYesNo().apply {
            this.title = title
            setMsg(warn)
            onConfirm={
                cancelFollow()
            }
        }.show(childFragmentManager,"YN_DIALOG")
    }
    /**
     * On success it posts EventOperateNotify(3, id), sets result 10001 for the parent and closes
     * this screen. If the call throws, it shows the error, hides the loader and stays on the
     * screen.
     */
    private fun cancelFollow() {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    val id = deviceInfo.id
                    CloudApiClient.instance.getApi().deleteProperties(id).execute()
                }
                dismissLoading()
                EventBusHelper.postEvent(EventOperateNotify(3, deviceInfo.id))
                setFragmentResult(10001, null)
                pop()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }
    /**
     * Joins the group names with commas and drops the last one; for example, groups A and B give
     * "A,B," and then "A,B". The empty check means the list always has a trailing comma to delete,
     * and null or empty returns "".
     */
    private fun formatGroupNames(list: List<GroupBean>?): String {
        if (list.isNullOrEmpty())
            return ""
        val sb = StringBuffer()
        list.forEach {
            sb.append(it.name).append(",")
        }
        return sb.deleteCharAt(sb.lastIndex).toString()
    }

    private fun updateMessageSwitch() {
        // A missing notify value counts as 1, so the switch shows on by default.
        val value = configSetting.fetchRaw(  "notify") as Int?
        val isOpen = value?.toInt() ?: 1
        view!!.findViewById<SwitchCompat>(R.id.sw_message).apply {
            isChecked = isOpen == 1
        }
    }
    /**
     * Writes the new value into the bridge and waits for its callback. On failure the switch is
     * set back to the old state; view is null-checked because the callback may arrive after the
     * view is gone.
     */
    private fun setNotifyEnabled(c: Boolean) {
        configSetting.store("notify", if (c) 1 else 0)
        showLoading()
        configSetting.setCallback { callSuccess ->
            dismissLoading()
            if (!callSuccess) {
                view?.findViewById<SwitchCompat>(R.id.sw_message)?.apply {
                    isChecked = !c
                }
            }
        }
    }
    /**
     * Sends a JSON body with "shared" to updatePropertyRights. Success reports RESULT_OK so the
     * parent can reload; failure shows the error and sets the switch back. dismissLoading runs
     * after either path.
     */
    private fun isShare(shareId:String, shared:Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    val c1 = JsonUtil.buildJsonBody("shared", shared)
                    CloudApiClient.instance.getApi().updatePropertyRights(shareId, c1).execute()
                }
             setFragmentResult(Activity.RESULT_OK, null)
            } catch (exception: Exception) {
                ErrorMessages.instance.showError(exception)
                view?.findViewById<SwitchCompat>(R.id.sw_open)?.apply {
                    isChecked = !shared
                }
            }
            dismissLoading()
        }
    }
    /**
     * If the fetch throws, including when the body is null and !! fails, the old deviceInfo is
     * kept and bound again. isAdded is checked because a GlobalScope coroutine can finish after
     * the fragment has been removed.
     */
    private fun refresh() {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                deviceInfo = withContext(Dispatchers.IO) { CloudApiClient.instance.getApi().getDevice(deviceInfo.id).execute().body()!! }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            if (isAdded) {
                dismissLoading()
                bindDeviceInfo(deviceInfo)
            }
        }
    }
    /**
     * Rebuilds the bridge from this bean so that later reads of wifi_config, notify and ext_sensor
     * see the new config. The storage, flow, message, serial and share rows are only ever set
     * VISIBLE here, so a later bind does not hide them again.
     */
    private fun bindDeviceInfo(bean: DeviceBean) {
       configSetting = DeviceHelper.createDeviceItem(bean.id, bean.config)
        // name
        val name = view!!.findViewById<TextView>(R.id.tv_name)
        // An empty or null name is shown as "- -".
        name.text = if (TextUtils.isEmpty(bean.name)) "- -" else bean.name

        val groupName = formatGroupNames(bean.groups)
        // With no groups, the label shows the tag-setting prompt in the hint colour; otherwise it
        // shows the joined names in the button colour.
        val color = if (TextUtils.isEmpty(groupName)) R.color.textColorHint else R.color.colorBtn
        view!!.findViewById<TextView>( R.id.tv_label).apply {
            text = if (TextUtils.isEmpty(groupName)) getString( R.string.tag_setting) else groupName
            setTextColor(ResourceFormatter.getColor(color))
        }

        view!!.findViewById<TextView>(R.id.tv_mode).apply {
            text = bean.model_name
        }


        view!!.findViewById<TextView>(R.id.tv_version).apply {
            text = bean.software

        }

        // Hidden unless the user is the only owner and the model is a special one; the SSID is
        // filled only when wifi_config is present.
        view!!.findViewById<LinearLayout>(R.id.layout_net).apply {
            visibility = View.GONE
            if (bean.isOwnerOnly && DeviceHelper.isSpecialModel(bean.type, bean.model)) {
                visibility = View.VISIBLE
                val config = configSetting.fetch("wifi_config", WiFiData::class.java)
                if (config != null) {
                    view!!.findViewById<TextView>(R.id.tv_network).apply {
                        text = config.ssid
                    }

                }
            }
        }

        view!!.findViewById<ImageView>(R.id.iv_modify).apply {
            visibility = if (bean.isEdit) View.VISIBLE else View.GONE
        }



        view!!.findViewById<TextView>(R.id.tv_config_setting).apply {
            visibility = if (bean.isSettingConfig) View.VISIBLE else View.GONE
        }

        // storage
        if (bean.isOwnerOnly && bean.status != 0) {
            // Shown for owners when status is not 0. The tip icon is added when space_alarm_mark
            // is not 0. ll_storage_flow is the container shared with the flow row.
            view!!.findViewById<LinearLayoutCompat>( R.id.ll_storage_flow).apply {
                visibility = View.VISIBLE
            }
            view!!.findViewById<LinearLayoutCompat>( R.id.ll_storage).apply {
                visibility = View.VISIBLE
            }
            val tipIcon = if(bean.space_alarm_mark != 0)R.drawable.setup_icon_tip else 0
            view!!.findViewById<AppCompatTextView>( R.id.tv_lave_storage).apply {
                text = getString(R.string.storage_lave_txt, ByteSizeFormatter.formatByteSize(bean.remaining_space))
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.setup_icon_storage, 0, tipIcon, 0)
            }
        }
        // flow
        if (bean.can_recharge == 1) {
            view!!.findViewById<LinearLayoutCompat>( R.id.ll_storage_flow).apply {
                visibility = View.VISIBLE
            }
            view!!.findViewById<LinearLayoutCompat>( R.id.ll_flow).apply {
                visibility = View.VISIBLE

            }
            //lave_flow
            val tipIcon = if(ByteSizeFormatter.toMegabytes(bean.remaining_data)> 200) 0 else R.drawable.setup_icon_tip
            // The tip icon appears when the remaining data is 200 MB or less. For example, 150 MB
            // shows the tip and 250 MB does not.
            view!!.findViewById<AppCompatTextView>( R.id.tv_lave_flow).apply {
                text=getString(R.string.flow_lave_txt,ByteSizeFormatter.formatFileSize(bean.remaining_data))
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.setup_icon_flow,0,tipIcon,0)
            }
        }

        // software version
        if (bean.isSoftUp) {

            // Enabling this row makes its click open FragmentSoftwareVersion. The red point shows
            // until the preference "updateId" plus the id is true, and the arrow on the version
            // marks it as clickable.
            view!!.findViewById<FrameLayout>(R.id.fl_software_version).apply {
                 isEnabled=true
                val show = PreferenceStore.getBoolean("updateId${bean.id}", false)
                val resId = if(show) 0 else R.mipmap.my_icon_point
                val v = view!!.findViewById<TextView>(R.id.u_tv_software_version)
                v.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.setup_icon_software,0,resId,0)
                view!!.findViewById<TextView>(R.id.tv_version).apply {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.icon_arrow,0)
                }
            }


        }

        if (bean.isNotify) {
            view!!.findViewById<ConstraintLayout>(R.id.cl_message).apply {
                visibility = View.VISIBLE
            }
            // Runs after this bind has rebuilt the bridge, so it reads the new bean's notify
            // value.
            updateMessageSwitch()

            val modelName = DeviceHelper.getModelName(bean.type, bean.model)
            // For these models, the alarm entry is shown only when the ext_sensor list has a valid
            // variable; a missing list counts as empty.
            if (modelName == "IHub1" || modelName == "IHUB1S" || modelName == "ITLPro(RTK)" || modelName == "ITL(GPS)") {
                val datas =
                    configSetting.fetchAs<ArrayList<ExternalSensorBeanV2>>(
                        "ext_sensor",
                        object : TypeToken<ArrayList<ExternalSensorBeanV2>>() {})
                        ?: arrayListOf()
                if (SensorNames.Companion().hasValidVariable(datas)) {
                    view!!.findViewById<TextView>(R.id.tv_alarm).apply {
                        visibility = View.VISIBLE
                    }
                }
            } else {
                // For all other notifying models, the alarm entry is shown except for IFC16,
                // IFC16S and ITR25.
                view!!.findViewById<TextView>(R.id.tv_alarm).apply {
                    visibility = if (modelName != "IFC16" && modelName != "IFC16S" && modelName != "ITR25") {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

        // Owners see the serial number and the share switch, which is set from isShareEnable.
        if (bean.isOwnerOnly) {
            view!!.findViewById<TextView>(R.id.tv_sn).apply {
                visibility = View.VISIBLE
                text = getString(R.string.serial_txt, bean.sn)
            }
            view!!.findViewById<ConstraintLayout>(R.id.cl_data_share).apply {
                visibility = View.VISIBLE
            }

            view!!.findViewById<SwitchCompat>(R.id.sw_open).apply {
                isChecked = bean.isShareEnable
            }
        }

        // This block runs last, so for ITR25 and the two ITL models it overrides the earlier
        // battery, config-setting and message visibility, even when isSettingConfig or isNotify is
        // true.
        val modelName = DeviceHelper.getModelName(bean.type, bean.model)
        if (modelName == "ITR25" || modelName == "ITLPro(RTK)" || modelName == "ITL(GPS)") {
            view!!.findViewById<TextView>(R.id.tv_battery).apply {
                visibility = View.GONE
            }

            view!!.findViewById<TextView>(R.id.tv_config_setting).apply {
                visibility = View.GONE
            }

            view!!.findViewById<ConstraintLayout>(R.id.cl_message).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Layout inflated by the base fragment; every id looked up here must exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_device_inof
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
