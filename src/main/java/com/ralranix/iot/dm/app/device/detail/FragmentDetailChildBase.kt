package com.ralranix.iot.dm.app.device.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bridge.core.JsBridge
import app.config.MainView
import app.device.DeviceHelper
import com.ralranix.iot.dm.app.base.AbstractFragment
import com.ralranix.iot.dm.app.data.LiveDataBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean

/**
 * The per-model panel that FragmentDetailDevice hosts in fl_detail. The host hands it each loaded
 * device through initDevice and live frames through onLiveData; the panel calls back through
 * listener.
 */
abstract class FragmentDetailChildBase : AbstractFragment() {
    var listener: MainView? = null
    /**
     * Set by initDevice; reading it before a device arrives throws.
     */
    lateinit var configSetting: JsBridge
    private var device: DeviceBean? = null

    abstract val layoutId: Int

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    open fun initDevice(deviceBean: DeviceBean) {
        device = deviceBean
        // Rebuilt on every initDevice, so it follows the latest config.
        configSetting = DeviceHelper.createDeviceItem(deviceBean.id, deviceBean.config)
    }

    /**
     * Does nothing by default; panels that show live values override it.
     */
    open fun onLiveData(liveData: LiveDataBean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        // The host hands over the device before the panel is attached; it is shown once the views
        // exist.
        device?.let { initDevice(it) }
    }

    companion object {
        fun create(deviceBean: DeviceBean): FragmentDetailChildBase {
            // Matched on the exact model name; any model not listed gets the extension-module
            // panel.
            return when (DeviceHelper.getModelName(deviceBean.type, deviceBean.model)) {
                "FM2" -> FragmentDetailDeviceFM2()
                // FM1 stations and IWS3 temperature devices send temperature, humidity, light and
                // (FM1) pressure, all of which the weather station panel shows.
                "IWS7", "IWS7S", "FM1", "IWS3", "IWS3S" -> FragmentDetailDeviceXSWSTA()
                "ISM50", "ISM50S" -> FragmentDetailDeviceXSSOIL()
                "IFC13S", "IFC16", "IFC16S" -> FragmentDetailDeviceXSCAM()
                "ITR25", "ITLPro(RTK)", "ITL(GPS)" -> FragmentDetailDeviceGPS()
                // Hubs and every model without a panel of its own show the extension-module panel.
                else -> FragmentDetailDeviceXSBOX()
            }
        }
    }
}
