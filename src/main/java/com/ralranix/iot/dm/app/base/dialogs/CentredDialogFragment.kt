package com.ralranix.iot.dm.app.base.dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window

/**
 * A dialog over the whole screen, dimmed, with no title and no frame of its own; back doesn't
 * close it. Its layout centres the content.
 */
abstract class CentredDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        isCancelable = false
        // This has to come before the dialog gets its content, which the fragment sets later, or
        // the no-title request is refused.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
            // A transparent background drops the default frame, and -1 is MATCH_PARENT, so the
            // window covers the whole screen.
            it.setLayout(-1, -1)
            it.setDimAmount(0.75f)
        }
        return dialog
    }
}
