/*
 * Base for bottom-sheet dialog fragments in which subclasses supply only a layout id. The base
 * inflates that layout, applies the custom theme and a 0.6 dim, and forwards key events to the
 * host activity. In onStart it sets the peek height to the content's measured height, and in
 * onResume it stops the sheet from being dragged away. The view from onCreateView must exist
 * before onStart measures it.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralranix.iot.dm.app.R
import java.lang.reflect.Field

abstract class BaseBottomSheetDialogFragment: BottomSheetDialogFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.setDimAmount(0.6f)
    // The listener returns false, so the dialog's own key handling still runs after the activity
    // sees the event.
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
    return inflater.inflate(getLayoutId(), container, false)
  }

  @LayoutRes
  abstract fun getLayoutId(): Int


  override fun onResume() {
    super.onResume()
    val dialog = dialog
    if (dialog is BottomSheetDialog) {
      val mBehaviorField: Field
      try {
        // Reads the dialog's private mBehavior field by reflection; if the field is missing or
        // inaccessible, the error is printed and the sheet stays hideable.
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

  override fun onDestroyView() {
    super.onDestroyView()

  }

  override fun onStart() {
    super.onStart()
    // Requires onCreateView to have returned a view; its parent is the sheet container whose
    // behavior is adjusted.
    val view = view!!
    val parent = view.parent as View
    val behavior = BottomSheetBehavior.from(parent)
    // UNSPECIFIED measures the content's full natural height, so the collapsed sheet shows the
    // whole layout.
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    behavior.peekHeight = view.measuredHeight
  }

  /** Clears the cache of looked-up views that the Java sheets keep; they override it. */
  open fun `_$_clearFindViewByIdCache`() {
  }
}
