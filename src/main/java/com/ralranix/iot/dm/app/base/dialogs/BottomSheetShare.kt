/*
 * Shows a bottom sheet with two share icons and reports the pick to a callback, 0 for the first
 * icon and 1 for the second, then dismisses the sheet. The callback must be set through
 * setCallback before a tap. It lives in a plain field and is not kept in the arguments, and when
 * it is null a tap only closes the sheet. Key forwarding and the no-hide lock in onResume follow
 * the same steps as the map selection sheet.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.ralranix.iot.dm.app.R

class BottomSheetShare : BottomSheetDialogFragment() {

    private var callback: ((Int)->Unit)? = null


    fun setCallback(callback: ((Int) -> Unit)?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because the theme has to be in place before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.let { win ->
                win.setDimAmount(0.5f)
            }
            // Forward key events to the hosting activity
            setOnKeyListener { _, keyCode, event ->
                if (this@BottomSheetShare.isAdded) {
                    // Mirrors down and up key presses to the activity, then returns false, so the
                    // dialog's own handling, such as back to close, still runs.
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> {
                            activity?.onKeyDown(keyCode, event)
                        }
                        KeyEvent.ACTION_UP -> {
                            activity?.onKeyUp(keyCode, event)
                        }
                    }
                }

                false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottomsheet_share, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Turns off hiding through reflection on the dialog's private behaviour field, and repeats
        // this on each resume; a missing or inaccessible field only prints a stack trace.
        dialog?.let {
            if (it is BottomSheetDialog) {
                try {
                    val behaviorField = BottomSheetDialog::class.java.getDeclaredField("mBehavior")
                    behaviorField.isAccessible = true
                    val behavior = behaviorField.get(it) as BottomSheetBehavior<*>

                    behavior?.apply {
                        isHideable = false
                    }
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.iv_share_first).setOnClickListener {
            // The callback runs before dismiss, so the caller learns of the choice while the
            // fragment is still attached.
            callback?.invoke(0)
            dismiss()
        }

        view.findViewById<ImageView>(R.id.iv_share_second).setOnClickListener {
            callback?.invoke(1)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
