/*
 * Lets the user rename the device this fragment inherits. The edit field is prefilled with the
 * device's name and capped at 15 characters, and each edit updates a length counter and whether
 * the Right button shows. Tapping the button trims the text and sends it as the new name on an IO
 * thread. Only after that call succeeds is the local device renamed, an operate-notify event
 * posted, an OK result set and the screen popped; a failure shows an error and keeps the screen
 * open.
 */
package com.ralranix.iot.dm.app.device.info

import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.EventBusHelper
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.device.FragmentDevice
import kotlinx.android.synthetic.main.fragmant_modify_name.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentModifyName : FragmentDevice() {

    private var currentName: String? = null

    override fun getTitle(): String {
        return getString(R.string.change_Name)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no device the field stays empty.
        device?.run {
            et_Name.setText(this.name)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        et_Name.run {
            filters = arrayOf(InputFilter.LengthFilter(15))
            // A size of 0 hides the button, and any text shows it again.
            setOnEnterCharLengthListener { size ->
                tv_length.text = size.toString()
                btn_Right.visibility = if (size > 0) View.VISIBLE else View.GONE
            }
        }

        with(btn_Right) {
            visibility = View.VISIBLE
            text = getString(R.string.complete)
            setOnClickListener { view ->
                val name = et_Name.text!!.trim().toString()
                complete(name)

            }

        }


    }

    private fun complete(name: String) {

        if (name == currentName) {
            pop()
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                // device!! throws here when no device is set, and the catch below turns that into
                // an error message too.
                withContext(Dispatchers.IO) { CloudApiClient.api.updateDevice(device!!.id, mapOf("name" to name)).execute() }
                dismissLoading()

                device?.name = name
                EventBusHelper.postEvent(EventOperateNotify(2, null))


                setFragmentResult(Activity.RESULT_OK, null)
                pop()

            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }

        }


    }

    override fun getLayoutId(): Int {
        return R.layout.fragmant_modify_name
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
