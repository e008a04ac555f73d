package com.ralranix.iot.dm.app.device.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.util.TimeUtils
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.net.response.DeviceBean

/**
 * The panel of the GPS trackers: where the device last reported and when, and the button that
 * opens its track from that time (the host's deleteItem).
 */
class FragmentDetailDeviceGPS : FragmentDetailChildBase() {

    override val layoutId: Int = R.layout.layout_detail_gps

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }

    override fun initDevice(deviceBean: DeviceBean) {
        super.initDevice(deviceBean)
        // Before the views exist this only stores the device; the base class calls again once they
        // do.
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_gps_position).text =
            getString(R.string.detail_gps_position, deviceBean.location.latitude, deviceBean.location.longitude)
        view.findViewById<TextView>(R.id.tv_gps_time).text = TimeUtils.formatRelativeTime(deviceBean.activity)
        view.findViewById<View>(R.id.btn_track).setOnClickListener { listener?.deleteItem(deviceBean.activity) }
    }
}
