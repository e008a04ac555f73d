package com.ralranix.iot.dm.app.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import app.config.ConfigRepository
import app.device.DeviceHelper
import app.device.list.DeviceListController
import app.login.domain.LoginHelper
import app.util.EventBusHelper
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.EventOperateNotify
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home tab: the devices of the logged-in user, online ones first; a tap opens the device.
 * The search box opens the search screen and the scan button the QR scanner.
 */
class FragmentHome : TabBaseFragment() {

    private lateinit var deviceList: DeviceListController

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent must be a SupportFragment or the cast throws. Screens opened from this tab
        // start from the parent.
        val host = parentFragment as SupportFragment
        deviceList = DeviceListController(host, view.findViewById<RecyclerView>(R.id.rv_devices))
        view.findViewById<View>(R.id.tv_search).setOnClickListener { host.start(FragmentSearch()) }
        view.findViewById<View>(R.id.tv_scan).setOnClickListener {
            startActivity(Intent(context, ContainerActivity::class.java).putExtra("FRAGMENT", 1))
        }
        // Paired with the unregister in onDestroy.
        EventBusHelper.registerSubscriber(this)
        loadContent()
    }

    override fun loadContent() {
        // Without a session, the list is emptied and nothing is fetched.
        if (LoginHelper.session.isNullOrBlank()) {
            deviceList.clear()
            return
        }
        ConfigRepository.loadConfigAsync()
        // Only the first 200 devices are fetched. The callback may arrive after the fragment is
        // detached, hence the isAdded check.
        DeviceHelper.searchDevices(mapOf("offset" to 0, "num" to 200)) { devices ->
            if (isAdded) deviceList.setDevices(devices)
        }
    }

    /** 3: the device last opened is no longer the user's; any other change reloads the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOperateNotify(event: EventOperateNotify) {
        if (event.what == 3) deviceList.removeSelected() else loadContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterSubscriber(this)
    }
}
