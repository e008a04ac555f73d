/*
 * Base class for settings screens. A subclass supplies the layout and writes its values in
 * saveSettings. submitConfig shows a loading dialog, saves, then hides the dialog in the callback
 * and pops the parent fragment only on success.
 */
package com.ralranix.iot.dm.app.device.setting

import android.os.Bundle
import android.support.v4.app.DialogLoading
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bridge.core.JsBridge
import me.yokeyword.fragmentation.SupportFragment

abstract class RemindBaseFragment : Fragment() {

    /**
     * Must be assigned before submitConfig or any subclass reads it; reading it earlier throws.
     */
    lateinit var configSetting: JsBridge

    abstract fun saveSettings()

    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId, container, false)
    }

    private var loadingDialog: DialogLoading? = null

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun showLoading() {

        // One dialog is created lazily and reused across calls.
        if (loadingDialog == null) {
            loadingDialog = DialogLoading()
        }

        loadingDialog?.show(fragmentManager!!, "LOADING")
    }


    fun submitConfig() {

        showLoading()

        saveSettings()

        configSetting.setCallback { success: Boolean ->
            hideLoading()
            if (success) {
                (parentFragment as SupportFragment).pop()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    // The view cache that the subclasses keep; they clear it themselves.
    open fun `_$_clearFindViewByIdCache`() {
    }

}
