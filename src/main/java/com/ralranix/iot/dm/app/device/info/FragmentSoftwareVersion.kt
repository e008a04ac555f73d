/*
 * Shows and edits a device's auto-upgrade flag. Creating the view sets an OK fragment result,
 * stores a per-device refresh flag and sets the switch from the device config. Each click sends
 * the switch's new state to the cloud and copies it into the config once the call succeeds.
 */
package com.ralranix.iot.dm.app.device.info

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import kotlinx.android.synthetic.main.fragment_software_version.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentSoftwareVersion : BaseBackFragment() {
    override fun getTitle(): String {
        return getString(R.string.software_Version)
    }

    /**
     * Must be assigned before the view is created, since onViewCreated reads it.
     */
    lateinit var deviceBean: DeviceBean
    private fun setting() {
        // Read inside the click listener, when the switch already shows its toggled state.
        val updatedVal = if (sw_update.isChecked) 1 else 0
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) { CloudApiClient.api.updateDevice(deviceBean.id, mapOf("auto_upgrade" to updatedVal)).execute() }
                // The view may be gone by the time the request returns, so the switch is touched
                // only while it exists.
                if (view != null) sw_update.isChecked = updatedVal == 1
                deviceBean.config?.run {
                    this.auto_upgrade = updatedVal
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            // Runs after both success and failure; on failure the switch keeps its toggled state
            // and the config stays unchanged.
            dismissLoading()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setFragmentResult(Activity.RESULT_OK, null)

        val key = "updateId${deviceBean.id}"
        //保存刷新标志
        PreferenceStore.putBoolean(key, true)


        val autoUpgrade = deviceBean.config?.auto_upgrade
        var auto = false
        // A missing config or flag, or any value other than 1, leaves the switch off.
        autoUpgrade?.let { auto = autoUpgrade == 1 }
        sw_update.run {
            isChecked = auto
            setOnClickListener {
                setting()
            }


        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_software_version
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
