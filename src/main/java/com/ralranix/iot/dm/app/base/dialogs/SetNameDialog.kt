/*
 * The builder writes the title, default name, hint and listener into one dialog instance. The base
 * class inflates getLayoutRes and calls initViews with the view. The hint is used twice: as the
 * field's placeholder and as the toast text when confirm finds only blanks.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import app.util.ToastUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.widget.WatcherClearEditText

/**
 * Bottom dialog that asks for a name, filled in beforehand with a default; confirm hands the
 * trimmed name to the listener. An empty name keeps the dialog open.
 */
class SetNameDialog : BottomBaseDialogFragment() {
    private var title: String? = null
    private var defaultName: String? = null
    private var hint: String? = null
    private var listener: ((String) -> Unit)? = null

    override fun initViews(view: View, bundle: Bundle?) {
        view.findViewById<AppCompatTextView>(R.id.dialog_title).text = title
        val input = view.findViewById<WatcherClearEditText>(R.id.dialog_input)
        input.hint = hint
        input.setText(defaultName)
        view.findViewById<AppCompatButton>(R.id.dialog_confirm).setOnClickListener {
            // The input is trimmed, so "   " counts as empty and " Room A " reaches the listener
            // as "Room A".
            val name = input.text.toString().trim()
            if (name.isEmpty()) {
                // The toast shows the hint text. Returning here skips both dismiss and the
                // listener.
                ToastUtil.showToast(hint, true)
                return@setOnClickListener
            }
            dismiss()
            listener?.invoke(name)
        }
    }

    /**
     * Overrides the base's window height with wrap content, so the dialog is only as tall as its
     * form.
     */
    override fun getWindowHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getLayoutRes() = R.layout.dialog_set_name

    class SetNameBuilder {
        private val dialog = SetNameDialog()

        fun setTitle(title: String) {
            dialog.title = title
        }

        fun setDefaultName(name: String?) {
            dialog.defaultName = name
        }

        fun setHint(hint: String) {
            dialog.hint = hint
        }

        fun setConfirmListener(listener: (String) -> Unit) {
            dialog.listener = listener
        }

        fun show(fragmentManager: FragmentManager) {
            dialog.show(fragmentManager, "SetNameDialog")
        }
    }
}
