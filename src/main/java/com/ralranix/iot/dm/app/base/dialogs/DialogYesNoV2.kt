/*
 * The builder writes the title, message, gravity, label resource ids and actions into one dialog
 * instance. build hands that instance back, and show adds it under a fixed tag. onViewCreated
 * copies the fields into the layout, and the labels default to R.string.cancel and
 * R.string.confirm.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * Centred yes/no dialog: an optional title, a message with its own gravity, and a cancel and a
 * confirm button. Each button closes the dialog, then runs its action if one was set.
 */
class DialogYesNoV2 : CentredDialogFragment() {
    private var title: String? = null
    private var message: String? = null
    /**
     * Message text is centred unless setMessageGravity is given another gravity, such as
     * Gravity.START.
     */
    private var messageGravity = Gravity.CENTER
    private var cancelText = R.string.cancel
    private var confirmText = R.string.confirm
    private var onCancel: (() -> Unit)? = null
    private var onConfirm: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_yes_no, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).let {
            it.text = title
            // With a null or empty title the row is GONE, so it takes no space and the message
            // sits at the top.
            it.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_msg).let {
            it.text = message
            it.gravity = messageGravity
        }
        view.findViewById<TextView>(R.id.csbtn_cancel).let {
            it.setText(cancelText)
            it.setOnClickListener {
                dismiss()
                onCancel?.invoke()
            }
        }
        view.findViewById<TextView>(R.id.csbtn_Ok).let {
            it.setText(confirmText)
            it.setOnClickListener {
                dismiss()
                onConfirm?.invoke()
            }
        }
    }

    class YesNoV2Builder {
        private val dialog = DialogYesNoV2()

        fun setTitle(title: String) {
            dialog.title = title
        }

        /**
         * Message and gravity are set together. If only the message is passed, the gravity falls
         * back to Gravity.CENTER.
         */
        fun setMessageGravity(message: String, gravity: Int = Gravity.CENTER) {
            dialog.message = message
            dialog.messageGravity = gravity
        }

        /**
         * The label defaults to R.string.cancel. The action is required here, and it runs after
         * the dialog is dismissed.
         */
        fun setCancel(textRes: Int = R.string.cancel, action: () -> Unit) {
            dialog.cancelText = textRes
            dialog.onCancel = action
        }

        fun setConfirm(textRes: Int = R.string.confirm, action: () -> Unit) {
            dialog.confirmText = textRes
            dialog.onConfirm = action
        }

        /**
         * Changes only the label and leaves any confirm action that was set earlier.
         */
        fun setConfirmTextRes(textRes: Int) {
            dialog.confirmText = textRes
        }

        /**
         * Returns the configured instance without showing it, for callers that show it themselves.
         */
        fun build() = dialog

        fun show(fragmentManager: FragmentManager) {
            dialog.show(fragmentManager, "DialogYesNoV2")
        }
    }
}
