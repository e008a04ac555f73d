/*
 * Updates one extension module of a device through the cloud API. The button first checks
 * moduleId, then asks for a slave address in SetSlaveAddrDialog and passes it to toReplace.
 * toReplace sends the request on the IO dispatcher while a loading dialog is shown. The dialog
 * then shows success or failure for two seconds before it is dismissed.
 */
package com.ralranix.iot.dm.app.device.ext

import android.os.Bundle
import android.support.v4.app.DialogLoading2
import android.support.v7.widget.AppCompatButton
import android.text.TextUtils
import android.view.View
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ResourceFormatter
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentExtModuleReplace :BaseBackFragment(){
    lateinit var deviceId: String
    lateinit var moduleId: String

    override fun getTitle(): String {
        return getString(R.string.module_update)

    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_ext_module_replace
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<AppCompatButton>(R.id.btnUpdate)
            .setOnClickListener {
                // An empty moduleId shows a toast and opens no dialog.
                if (TextUtils.isEmpty(moduleId)) {
                    ToastUtil.showToast(getString(R.string.module_not_support_update), true)
                    return@setOnClickListener
                }
                val dialog = SetSlaveAddrDialog()
                dialog.setListener { slaveAddr ->
                    toReplace(slaveAddr)
                }
                dialog.show(childFragmentManager, "SetSlaveAddrDialog")
            }
    }

    /**
     * The state starts at 1 and changes to -1 only when something throws, including showing the
     * dialog. For example, slaveAddr 3 is sent as the map {"s_addr": 3}.
     */
    private fun toReplace(slaveAddr: Int) {
        val ld = DialogLoading2()
        // status 0: updating, 1: updated, -1: failed
        ld.setStatus(0, getString(R.string.updating))


        GlobalScope.launch(Dispatchers.Main) {
            var state = 1
            var msg: String
            try {
                ld.show(childFragmentManager, "DialogLoading2")
                withContext(Dispatchers.IO)
                {
                    val data = mapOf("s_addr" to slaveAddr)
                    CloudApiClient.api.updateModule(deviceId, moduleId, data).execute()

                }
                // The app's resources, as the user may have left this screen by now.
                msg = ResourceFormatter.getString(R.string.updated)
            } catch (e: Exception) {

                e.printStackTrace()
                state = -1
                // The described error is formatted into update_fail2, so the user sees the cause.
                msg = ResourceFormatter.getFormattedString(R.string.update_fail2,ErrorMessages.instance.describeError(e))
            }
            ld.setStatus(state, msg)
            // If the view is already gone, view is null, nothing is scheduled, and the dialog is
            // never dismissed here. isAdded guards against dismissing after the fragment has been
            // detached.
            view?.postDelayed({ if (isAdded) {ld.dismiss() } }, 2000)
        }
    }

}
