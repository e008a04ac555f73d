/*
 * Bottom dialog that reuses the name-entry layout to ask for a numeric slave address between 1 and
 * 250 and pass it to a callback. initViews sets the title, the input limits and the range hint. It
 * also wires the confirm button, which shows a toast and keeps the dialog open when the input is
 * empty or out of range. On valid input it dismisses and then hands the number to the listener.
 * setListener returns the dialog, so the callback can be set in a chain before showing.
 */
package com.ralranix.iot.dm.app.device.ext

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.util.ToastUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.BottomBaseDialogFragment
import com.ralranix.iot.dm.app.widget.WatcherClearEditText

class SetSlaveAddrDialog : BottomBaseDialogFragment() {
    private var listener: ((Int) -> Unit)? = null

    override fun initViews(view: View, bundle: Bundle?) {
        view.findViewById<AppCompatTextView>(R.id.dialog_title).setText("新模块从机地址")
        view.findViewById<WatcherClearEditText>(R.id.dialog_input).let { editText ->
            editText.hint = "请输入从机地址"
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            // Number-only input capped at three characters keeps the text short enough for toInt.
            // For example, "999" parses but then fails the range check.
            editText.filters = arrayOf(InputFilter.LengthFilter(3))

        }
        view.findViewById<AppCompatTextView>(R.id.dialog_txt_count).setText("1~250")
        view.findViewById<AppCompatButton>(R.id.dialog_confirm).let { button ->
            button.setOnClickListener {
                val input =
                    view.findViewById<WatcherClearEditText>(R.id.dialog_input).text.toString().trim()
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showToast("输入从机地址", true)
                    return@setOnClickListener
                }
                // With at most three digits, "07" parses to 7, while "0" parses and is rejected by
                // the range check below.
                val value = input.toInt()
                if (value > 250 || value < 1) {
                    ToastUtil.showToast("输入数值超出范围：1~250", true)
                    return@setOnClickListener
                }

                // The dialog is dismissed before the callback runs. If no listener was set, the
                // valid value is dropped silently.
                dismiss()
                listener?.invoke(value)
            }
        }

    }

    /**
     * Only the most recent callback is kept; returning this allows chaining.
     */
    fun setListener(listener: (Int) -> Unit): SetSlaveAddrDialog {
        this.listener = listener
        return this
    }

    override fun getWindowHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * The shared layout's title, hint and counter texts are overwritten in initViews.
     */
    override fun getLayoutRes(): Int {
        return R.layout.dialog_set_name
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
