/*
 * Shows a fullscreen dialog that collects one line of input and hands the trimmed result to a
 * callback. The nested builder gathers the settings, creates a new dialog, copies them into its
 * private fields and shows it under the tag "DialogInput". When the view is created those fields
 * are applied to the edit box, and the complete button runs submit. Submit treats the input as
 * empty, as a number to check against an inclusive range, or as plain text passed through
 * unchanged.
 */
package com.ralranix.iot.dm.app.device.detail

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.DialogFullscreenBase
import app.util.ToastUtil
import kotlinx.android.synthetic.main.dialog_input.*

class DialogInput : DialogFullscreenBase() {
    override fun getContentLayoutId(): Int {
        return R.layout.dialog_input

    }

    private var text: String? = null
    private var hint: String? = null
    private var description: String? = null
    private var minValue: Long = 0
    // The default accepted range is 0 to 1 inclusive unless the builder's setRange replaces it.
    private var maxValue: Long = 1
    // Submit compares for exact equality, so a type that adds flags, such as a signed number,
    // skips the numeric range check and takes the plain text branch.
    private var inputType: Int = InputType.TYPE_CLASS_NUMBER
    private var dismissOnEmpty = false

    private var listener: ((String) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnComplete = btn_Right
        btnComplete.visibility = View.VISIBLE
        btnComplete.text = getString(R.string.complete)
        et_input.apply {
            //设置最多输入15个字符
            val fArray = arrayOfNulls<InputFilter>(1)
            // This array replaces the whole filter list, so any filters set in the layout no
            // longer apply.
            fArray[0] = InputFilter.LengthFilter(15)
            filters = fArray
            // The qualified receiver is needed because inside apply a bare inputType or hint would
            // name the edit box's own property.
            inputType = this@DialogInput.inputType
            hint = this@DialogInput.hint
            setText(this@DialogInput.text)
        }
        tv_desc.text = description
        btnComplete.setOnClickListener {
            submit()
        }

    }

    private fun submit() {
        // Trimming here means input made only of spaces counts as empty.
        var str = et_input.text!!.trim().toString()
        when {
            TextUtils.isEmpty(str) -> {
                if (dismissOnEmpty) {
                    // With dismissOnEmpty set, the listener receives an empty string after the
                    // dialog is dismissed.
                    dismiss()
                    listener?.invoke(str)
                } else {
                    //提示输入内容
                    ToastUtil.showToast(hint, true)
                }
            }

            // For example, with the range 0 to 1, "5" shows the range error and the dialog stays
            // open, while "01" parses to 1 and is accepted.
            inputType == InputType.TYPE_CLASS_NUMBER -> {
                val num = str.trim().toLong()
                if (num < minValue || num > maxValue) {
                    ToastUtil.showToast(
                        getString(R.string.input_error_number, minValue, maxValue),
                        true
                    )
                } else {
                    // Passing the parsed value on drops leading zeros, so "007" reaches the
                    // listener as "7".
                    str = num.toString()
                    listener?.invoke(str)
                    dismiss()
                }
            }

            else -> {
                listener?.invoke(str)
                dismiss()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    // The builder's defaults match the dialog's own, so any setter left uncalled keeps the
    // dialog's behaviour.
    class DialogInputBuilder {
        private var title: String? = null
        private var text: String? = null
        private var hint: String? = null
        private var description: String? = null
        private var minValue: Long = 0
        private var maxValue: Long = 1
        private var inputType: Int = InputType.TYPE_CLASS_NUMBER
        private var dismissOnEmpty = false

        private var listener: ((String) -> Unit)? = null
        fun setTitle(title: String?) = apply {
            this.title = title
        }

        fun setDismissOnEmpty(dismissOnEmpty: Boolean) = apply {
            this.dismissOnEmpty = dismissOnEmpty
        }

        fun setDescription(description: String?) = apply {
            this.description = description
        }

        fun setText(text: String?) = apply {
            this.text = text
        }

        fun setHint(hint: String?) = apply {
            this.hint = hint
        }

        fun setInputType(inputType: Int) = apply {
            this.inputType = inputType
        }

        fun setRange(min: Long, max: Long) = apply {
            this.minValue = min
            this.maxValue = max
        }

        fun setListener(listener: ((String) -> Unit)?) = apply {
            this.listener = listener
        }

        fun show(fragmentManager: FragmentManager) {
            val dialog = DialogInput()
            // setTitle comes from the base dialog, so the title is not stored in a field of this
            // class.
            dialog.setTitle(title)
            dialog.text = text
            dialog.hint = hint
            dialog.description = description
            dialog.minValue = minValue
            dialog.maxValue = maxValue
            dialog.inputType = inputType
            dialog.dismissOnEmpty = dismissOnEmpty
            dialog.listener = listener
            dialog.show(fragmentManager, "DialogInput")
        }
    }
}
