/*
 * A builder writes the title, message, check-box text and action straight into the private fields
 * of one dialog instance, and show adds that instance under a fixed tag. onViewCreated later
 * copies those fields into the inflated layout. The fields live only on the instance and are not
 * placed in the fragment's arguments.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * Centred confirm dialog with a check box the user ticks before the confirm button works; cancel
 * only closes it.
 */
class DialogYesNoCheckBox : CentredDialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var checkBoxText: String? = null
    private var onConfirm: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_yes_no_check_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_msg).text = message
        val confirm = view.findViewById<TextView>(R.id.csbtn_Ok)
        view.findViewById<CheckBox>(R.id.checkbox).let {
            it.text = checkBoxText
            it.setOnCheckedChangeListener { _, checked -> confirm.isEnabled = checked }
            // The change listener fires only on later changes, so this line matches the button to
            // the box's current state. Without it, the button would start in whatever state the
            // layout gives it.
            confirm.isEnabled = it.isChecked
        }
        view.findViewById<TextView>(R.id.csbtn_cancel).setOnClickListener { dismiss() }
        confirm.setOnClickListener {
            // The dialog closes first and then the action runs. If no action was set, a tap on
            // confirm only closes the dialog.
            dismiss()
            onConfirm?.invoke()
        }
    }

    /**
     * The dialog is created together with the builder. Every setter writes into that one instance,
     * and show displays it, so one builder yields one dialog.
     */
    class CheckBoxBuilder {
        private val dialog = DialogYesNoCheckBox()

        fun setTitle(title: String) {
            dialog.title = title
        }

        fun setMessage(message: String) {
            dialog.message = message
        }

        fun setCheckBoxText(text: String) {
            dialog.checkBoxText = text
        }

        fun setConfirmListener(listener: () -> Unit) {
            dialog.onConfirm = listener
        }

        fun show(fragmentManager: FragmentManager) {
            dialog.show(fragmentManager, "DialogYesNoCheckBox")
        }
    }
}
