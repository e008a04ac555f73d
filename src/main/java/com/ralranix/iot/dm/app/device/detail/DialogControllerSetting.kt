/*
 * Shows a bottom dialog that sets one controller value on a device, using one of three panels
 * picked by type: an on/off switch, a scroll ruler or a numeric keypad. ControllerBuilder copies
 * its settings into the private fields of a new dialog, and initViews then reads type to show the
 * matching panel. Every panel ends in startController. It puts that panel into its loading look,
 * then sends a timeout request and a state request for key on an IO thread. After that it
 * dismisses the dialog and passes the sent value to callback. If a request fails, it shows the
 * error and puts the panel back to idle.
 */
package com.ralranix.iot.dm.app.device.detail

import android.os.Bundle
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.NumberFormatUtil
import app.util.ToastUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.BottomBaseDialogFragment
import com.ralranix.iot.dm.app.data.net.request.ReqControllersStateBody
import com.ralranix.iot.dm.app.widget.ScrollRulerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fields below are written only by ControllerBuilder.build before the dialog is shown, and the
 * panels read them from initViews onward.
 */
class DialogControllerSetting : BottomBaseDialogFragment() {

    /**
     * 1 is the switch, 2 the ruler and 3 the keypad; any other value shows only the title and the
     * close button.
     */
    private var type = 0
    private var title: String? = null
    private var deviceId = ""
    private var key = ""
    /**
     * Every panel treats a null value as 0.
     */
    private var value: Number? = null
    private var unit: String? = null
    private var min = 0 //used to: custom,ruler
    private var max = 0 //used to: custom,ruler
    private var subType = 0//used to custom
    /**
     * Receives the value that was sent, and only after both requests have returned without
     * throwing.
     */
    private var callback: ((newValue: Number) -> Unit)? = null

    override fun getLayoutRes(): Int = R.layout.dialog_controller_setting2

    /**
     * WRAP_CONTENT lets the height follow whichever single panel is made visible.
     */
    override fun getWindowHeight(): Int {

        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Back presses and outside taps do nothing, so the close button and a successful request
        // are the only ways shown here to dismiss the dialog.
        isCancelable = false
        requireView().findViewById<AppCompatTextView>(R.id.dialog_controller_setting_title).text = title
        requireView().findViewById<AppCompatImageButton>(R.id.dialog_controller_setting_close).setOnClickListener {
            dismiss()
        }
        when (type) {
            1 -> {
                showSwitchController()
            }
            2 -> {
                showRulerController()
            }
            3 -> {
                showCustomController()
            }
        }

    }


    private fun showSwitchController() {

        requireView().findViewById<ConstraintLayout>(R.id.dialog_controller).visibility = View.VISIBLE

        // The number is truncated to an Int before the check, so 1.0 counts as ON, while 0 or 2
        // count as OFF.
        val valueNum = value?.toInt() ?: 0
        val on = valueNum == 1

        val icon = if (on) R.mipmap.controller_switch_on3 else R.mipmap.controller_switch_off3

        requireView().findViewById<AppCompatImageView>(R.id.dialog_controller_setting_state).setImageResource(icon)
        requireView().findViewById<AppCompatTextView>(R.id.dialog_controller_setting_state_txt).text = if (on) "ON" else "OFF"

        requireView().findViewById<AppCompatImageView>(R.id.dialog_controller_setting_state).setOnClickListener {

            // on is captured when the panel is shown and is never updated, so every tap asks for
            // the opposite of that starting state.
            val newState = if (on) 0 else 1
            startController(newState) {
                // The state from before the tap is passed on, so switching away from ON shows the
                // open-side spinner and switching away from OFF shows the off-side spinner.
                updateSwitchState(on, it)
            }
        }
    }

    /**
     * While loading, it hides the state icon, shows one of the two spinner pairs and disables
     * close; with loading false, both pairs are hidden and the icon comes back.
     */
    private fun updateSwitchState(on: Boolean, loading: Boolean) {
        requireView().findViewById<AppCompatImageButton>(R.id.dialog_controller_setting_close).isEnabled = !loading
        requireView().findViewById<AppCompatImageView>(R.id.dialog_controller_setting_open).visibility =
            if (loading && on) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.dialog_controller_setting_open_loading).visibility =
            if (loading && on) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.dialog_controller_setting_off).visibility =
            if (loading && !on) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.dialog_controller_setting_off_loading).visibility =
            if (loading && !on) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.dialog_controller_setting_state).visibility =
            if (loading) View.INVISIBLE else View.VISIBLE
    }


    private fun showCustomController() {
        // sb is the keypad's single text buffer, shared by the key listener, the confirm button
        // and updateValueDisplay.
        val sb = StringBuffer()
        requireView().findViewById<ConstraintLayout>(R.id.dialog_controller_custom).visibility = View.VISIBLE
        val currentValue = value?.toString() ?: "0"
        // A null value starts the buffer at "0".
        sb.append(NumberFormatUtil.trimTrailingZeros(currentValue))
        updateValueDisplay(sb)

        // the decimal point key is only available for these sub types
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_o).isEnabled =
            subType == 7 || subType == 8 || subType == 10

        // One listener serves all the keys: text buttons append their label, and the image button
        // deletes the last character.
        val keyClickListener = View.OnClickListener { v ->
            if (v is AppCompatButton) {
                val newInt = v.text.toString()
                // A lone "0" is replaced rather than extended. For example, "0" followed by 5
                // becomes "5", while "0" followed by 0 stays "0".
                if (sb.length == 1 && sb.toString() == "0") {
                    if ("0" != newInt) {
                        sb.deleteCharAt(sb.lastIndex)
                    } else {
                        return@OnClickListener
                    }
                }
                // A second decimal point is ignored, so "1.5" followed by "." stays "1.5".
                if (newInt == ".") {
                    val numStr = sb.toString()
                    if (numStr.contains(".")) {
                        return@OnClickListener
                    }
                }
                sb.append(newInt)
            } else if (v is AppCompatImageButton) {
                // The buffer is never empty here, because updateValueDisplay refills it with "0"
                // after every edit.
                sb.deleteCharAt(sb.lastIndex)
            }
            updateValueDisplay(sb)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_0).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_1).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_2).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_3).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_4).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_5).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_6).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_7).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_8).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_9).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatButton>(R.id.btn_txt_o).setOnClickListener(keyClickListener)
        requireView().findViewById<AppCompatImageButton>(R.id.btn_delete)
            .setOnClickListener(keyClickListener)

        requireView().findViewById<AppCompatTextView>(R.id.btn_setting_confirm).setOnClickListener {
            try {
                val valueStr = NumberFormatUtil.trimTrailingZeros(sb.toString())

                val valueNum = valueStr.toDouble()
                // Both bounds are inclusive. With min 0 and max 100, 150 shows a toast and sends
                // nothing, while 100 is accepted.
                if (valueNum < min || valueNum > max) {
                    ToastUtil.showToast(
                        getString(
                            R.string.input_error_number,
                            min,
                            max
                        )
                    )
                    return@setOnClickListener
                }

                // The presence of a point picks the type that is sent: "25" is sent as Int 25 and
                // "2.5" as Double 2.5.
                val result = if (valueStr.contains(".")) {
                    valueNum

                } else {
                    valueStr.toInt()
                }
                startController(result) {
                    setCustomLoading(it)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
                Log.e("CYC", "err->${e.message}")
                ToastUtil.showToastRes(R.string.enter_tip)
            }
        }
    }


    private fun showRulerController() {
        // newValue is captured by both the ruler listener and the click handler, so a click sends
        // the last value the ruler reported, truncated to an Int.
        var newValue = value?.toInt() ?: 0
        requireView().findViewById<ConstraintLayout>(R.id.dialog_controller_ball).visibility = View.VISIBLE
        requireView().findViewById<ScrollRulerView>(R.id.ball_setting_ruler).apply {
            setRange(min, max, "")
            setCurrentValue(newValue.toFloat())
            setOnValueChangedListener(object : ScrollRulerView.ValueChangedListener {
                override fun onValueChanged(value: Float) {
                    newValue = value.toInt()
                }
            })
        }
        // If the ruler was never moved, this sends the starting value.
        requireView().findViewById<FrameLayout>(R.id.ball_valve_setting).setOnClickListener {
            startController(newValue) {
                setLoading(it)
            }
        }
    }


    private fun updateValueDisplay(sb: StringBuffer) {
        // Refilling an empty buffer with "0" keeps the buffer non-empty, which both the delete key
        // and the leading-zero rule depend on.
        if (sb.isEmpty()) {
            sb.append(0)
        }
        val v = sb.toString()
        requireView().findViewById<AppCompatTextView>(R.id.dialog_controller_custom_value).text = v

        requireView().findViewById<AppCompatTextView>(R.id.btn_setting_confirm).isEnabled = sb.isNotEmpty()
    }


    /**
     * It works with all three panels. uiAction switches the calling panel between its idle and
     * loading looks, and it is called with true before the requests and with false only after a
     * failure.
     */
    private fun startController(value: Number, uiAction: (loading: Boolean) -> Unit) {
        // With an empty deviceId or key, which are the builder defaults, a tap returns silently
        // without any loading look or request.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(key)) {
            return
        }
        requireView().findViewById<AppCompatImageButton>(R.id.dialog_controller_setting_close).isEnabled = false
        // GlobalScope is not tied to the fragment, so this coroutine keeps running after the
        // dialog is closed; that is why the code below checks isAdded and view.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                uiAction(true)
                 withContext(Dispatchers.IO) {
                    // The timeout request always goes before the state request. Both block the IO
                    // thread through execute(), and if the first one throws, the state request is
                    // never sent.
                    val paraBody = mapOf("timeout" to 300)
                    CloudApiClient.api.setControllerTimeout(deviceId, paraBody).execute()

                    // The body is a list holding one map from key to the chosen value.
                    val sendParas = mapOf(key to value)
                    val body = ReqControllersStateBody(listOf(sendParas))
                    CloudApiClient.api.setControllersState(deviceId, body).execute()
                    // This waits 500 ms on the IO thread before the dialog is dismissed.
                    SystemClock.sleep(500)
                }
                // By now the screen may be gone, or the app in the background with its state saved.
                if (isAdded) dismissAllowingStateLoss()

                // This runs whether or not the fragment is still attached.
                callback?.invoke(value)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                // The panel is restored only while the fragment is attached, because uiAction
                // looks up views through requireView.
                if (isAdded) {
                    uiAction(false)
                }
            }
            // This runs after both success and failure, and only while the view still exists.
            view?.findViewById<AppCompatImageButton>(R.id.dialog_controller_setting_close)?.isEnabled = true

        }
    }

    /**
     * This is the loading look of the ruler panel: the confirm text is swapped for a spinner, and
     * close is disabled while loading.
     */
    private fun setLoading(loading: Boolean) {
        requireView().findViewById<AppCompatImageButton>(R.id.dialog_controller_setting_close).isEnabled = !loading
        requireView().findViewById<AppCompatTextView>(R.id.ball_setting_confirm).visibility =
            if (loading) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.ball_valve_setting_loading).visibility =
            if (loading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * This is the same swap for the keypad panel's confirm button and spinner.
     */
    private fun setCustomLoading(loading: Boolean) {
        requireView().findViewById<AppCompatImageButton>(R.id.dialog_controller_setting_close).isEnabled = !loading
        requireView().findViewById<AppCompatTextView>(R.id.btn_setting_confirm).visibility =
            if (loading) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.dialog_controller_custom_loading).visibility =
            if (loading) View.VISIBLE else View.INVISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The builder holds the same settings as the dialog, and each can be set in any order before
     * build.
     */
    class ControllerBuilder {
        private var type = 0
        private var title: String? = null
        private var deviceId = ""
        private var key = ""
        private var value: Number? = null
        private var unit: String? = null
        private var min = 0 //used to: custom,ruler
        private var max = 0 //used to: custom,ruler
        private var subType = 0//used to custom
        private var callback: ((newValue: Number) -> Unit)? = null

        fun setType(type: Int): ControllerBuilder {
            this.type = type
            return this
        }

        fun setTitle(title: String?): ControllerBuilder {
            this.title = title
            return this
        }

        fun setDeviceId(deviceId: String): ControllerBuilder {
            this.deviceId = deviceId
            return this
        }

        fun setKey(key: String): ControllerBuilder {
            this.key = key
            return this
        }

        fun setValue(value: Number?): ControllerBuilder {
            this.value = value
            return this
        }

        /**
         * The range is used by both the ruler and the keypad check; this code does not check that
         * min is at most max.
         */
        fun setRange(min: Int, max: Int): ControllerBuilder {
            this.min = min
            this.max = max
            return this
        }

        /**
         * On the keypad, only sub types 7, 8 and 10 enable the decimal point key.
         */
        fun setSubType(type: Int): ControllerBuilder {
            this.subType = type
            return this
        }


        fun setCallback(callback: (newValue: Number) -> Unit): ControllerBuilder {
            this.callback = callback
            return this
        }


        /**
         * Each call makes a new dialog from the builder's current settings, so one builder can
         * produce several dialogs.
         */
        fun build(): DialogControllerSetting {
            val dialog = DialogControllerSetting()
            dialog.type = type
            dialog.title = title
            dialog.deviceId = deviceId
            dialog.key = key
            dialog.value = value
            dialog.unit = unit
            dialog.min = min
            dialog.max = max
            dialog.subType = subType
            dialog.callback = callback
            return dialog
        }
    }
}
