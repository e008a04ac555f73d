/*
 * Payment confirmation bottom sheet inflated from bottomsheet_pay. It dims the window to 0.5,
 * forwards key events to the host activity and keeps the sheet from being swiped away in onResume.
 * Its cancel button only dismisses, while its pay button dismisses and then calls payCallback.
 * Unlike the base class in this package, it sets no custom style and does not set the peek height.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import java.lang.reflect.Field

class BottomSheetPay: BottomSheetDialogFragment() {

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.setDimAmount(0.5f)
    // Returning false lets the dialog handle the key itself after the activity has seen it.
    dialog.setOnKeyListener { _, keyCode, event ->
      if (!isAdded) return@setOnKeyListener false
      when (event?.action) {
        KeyEvent.ACTION_DOWN -> activity?.onKeyDown(keyCode, event)
        KeyEvent.ACTION_UP -> activity?.onKeyUp(keyCode, event)
      }
      return@setOnKeyListener false
    }
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Uses the activity's inflater rather than the one passed in; activity!! throws if the
    // fragment is detached.
    return activity!!.layoutInflater.inflate(R.layout.bottomsheet_pay, container, false)
  }

  override fun onResume() {
    super.onResume()
    val dialog = dialog
    if (dialog is BottomSheetDialog) {
      val mBehaviorField: Field
      try {
        // Reflection on the private behavior field; a failure is only printed, leaving the sheet
        // hideable.
        mBehaviorField = BottomSheetDialog::class.java!!.getDeclaredField("mBehavior")
        mBehaviorField.isAccessible = true
        val bottomSheetBehavior = mBehaviorField.get(dialog) as BottomSheetBehavior<*>
        // 禁止手指在 bottomsheet 上滑动时消失
        bottomSheetBehavior.isHideable = false
      } catch (e: NoSuchFieldException) {
        e.printStackTrace()
      } catch (e: IllegalAccessException) {
        e.printStackTrace()
      }

    }
  }

  /**
   * Run on a pay tap; while null, the tap only closes the sheet.
   */
  private var payCallback: (() ->  Unit) ? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<CommonShapeButton>(R.id.cancelButton).setOnClickListener {
      dismiss()
    }

    view.findViewById<TextView>(R.id.payButton).setOnClickListener {
      // Dismissal starts before the callback, so the callback runs while the sheet is already
      // closing.
      dismiss()
      payCallback?.invoke()
    }
  }
}
