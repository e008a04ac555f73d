/*
 * Screen that wipes a device's cloud data after two confirmations. Ticking the checkbox enables
 * the clear button, and the button opens a yes/no dialog. Confirming that dialog calls clear with
 * the device id that newInstance stored in the arguments. clear sends the wipe request off the
 * main thread, then pops the screen on success or shows the error and stays.
 */
package com.ralranix.iot.dm.app.device.info

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentClearData : BaseBackFragment() {
    override fun getTitle(): String {
        return getString(R.string.wipe_Device_Data)
    }

    /**
     * The coroutine starts on Main so dismissLoading and pop run on the UI thread, and only the
     * blocking execute call moves to IO. The response is not inspected, so any call that returns
     * without throwing counts as success.
     */
    private fun clear(id: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.wipeDevice(id).execute()
                }
                dismissLoading()
                pop()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The clear button's enabled state simply follows the checkbox on every change.
        view.findViewById<CheckBox>(R.id.cb_confirm).setOnCheckedChangeListener { buttonView, isChecked ->
            view.findViewById<CommonShapeButton>(R.id.btn_clear).isEnabled = isChecked
        }
        view.findViewById<CommonShapeButton>(R.id.btn_clear).setOnClickListener {
            val title = getString(R.string.confirm_delete)
            val msg = getString(R.string.clear_warning)
            DialogYesNo().let {
                it.setTitle(title)
                it.setMsg(msg)
                it.setOnConfirm {
                    // Reads the id that newInstance saved under "DEVICE_ID". Both non-null
                    // assertions expect the fragment to have been created through that factory.
                    val id = arguments!!.getString("DEVICE_ID")!!
                    clear(id)
                }
                it.show(childFragmentManager, "YN_DIALOG")
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_clear_data
    }

    companion object {
        /**
         * Putting the id in the arguments bundle lets it survive when the framework recreates the
         * fragment.
         */
        fun newInstance(id: String): FragmentClearData {
            val fragment = FragmentClearData()
            val bundle = Bundle().apply {
                putString("DEVICE_ID", id)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
