/*
 * Asks the user for a lower and an upper integer bound, then reports them through a two-value
 * callback. The builder copies the allowed limits and the callback into a new dialog and returns
 * it unshown. When the view is created, the limits are shown as a hint, and the complete button
 * runs submit. Submit checks the input step by step and shows a toast at the first failure. Parse
 * errors land in one catch block.
 */
package com.ralranix.iot.dm.app.device.detail

import android.os.Bundle
import android.view.View
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.DialogFullscreenBase
import app.util.ToastUtil
import kotlinx.android.synthetic.main.dialog_range.*

class DialogRange : DialogFullscreenBase() {
    override fun getContentLayoutId(): Int {
        return R.layout.dialog_range
    }

    private var listener: ((Long, Long) -> Unit)? = null
    private var minValue: Long =-100000000L

    private var maxValue: Long = 100000000L

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The builder has already set these fields before the view exists, so the hint shows the
        // limits the caller chose.
        tv_desc.text = "($minValue ~ $maxValue)"
        val btnRight = btn_Right
        btnRight.visibility = View.VISIBLE
        btnRight.text = getString(R.string.complete)
        btnRight.setOnClickListener {
            submit()
        }


    }

    private fun submit() {
        try {
            //计算最小值和最大值
           var minStr = et_min.text.toString().trim()
           var maxStr = et_max.text.toString().trim()
            if (minStr.isEmpty() || maxStr.isEmpty()) {
                //提示输入范围
                ToastUtil.showToastRes(R.string.enter_tip)
                return
            }
            // A trailing dot is dropped, so "12." becomes "12". An input such as "1.5" still fails
            // toLong and ends in the catch block.
            if (minStr[minStr.length - 1] == '.') {
                minStr = minStr.replace(".", "")
            }
            if (maxStr[maxStr.length - 1] == '.') {
                maxStr = maxStr.replace(".", "")
            }
            val min = minStr.toLong()
            val max = maxStr.toLong()
            // Equal bounds such as 5 and 5 are rejected, so min must be strictly less than max.
            if (min >= max) {
                ToastUtil.showToastRes(R.string.min_over_Max)
                return
            }

            // The limits are inclusive, so entering exactly minValue or maxValue is accepted.
            if (min < minValue.toLong() || max > maxValue.toLong()) {
                ToastUtil.showToast(
                    getString(
                        R.string.input_error_number,
                        minValue,
                        maxValue
                    )

                )
                return
            }
            // The callback runs only after the dialog is dismissed, and only with values that
            // passed every check.
            dismiss()

            listener?.invoke(min, max)
        } catch (t: Throwable) {
            t.printStackTrace()
            ToastUtil.showToastRes(R.string.enter_tip)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    class DialogRangeBuilder {
        private var title: String? = null
        private var minValue: Long = -100000000L
        private var maxValue: Long = 100000000L

        private var listener: ((Long, Long) -> Unit)? = null
        fun setTitle(title: String?) = apply {
            this.title = title
        }

        fun setRange(min: Long, max: Long) = apply {
            this.minValue = min
            this.maxValue = max
        }

        fun setListener(listener: (Long, Long) -> Unit) = apply {
            this.listener = listener
        }


        fun build(): DialogRange {
            val dialog = DialogRange()
            // A null title is shown as "--".
            dialog.setTitle(title ?: "--")
            dialog.minValue = minValue
            dialog.maxValue = maxValue
            dialog.listener = listener
            return dialog
        }
    }
}
