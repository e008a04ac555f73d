/*
 * Bottom sheet offering to save an image, inflated from layout_save_image with the custom theme
 * and a light 0.2 dim. Tapping save checks storage read and write permissions. If both are held,
 * it runs saveCallback and dismisses; otherwise it requests them under code 99.
 * onRequestPermissionsResult then repeats the callback-then-dismiss path only when every
 * permission was granted, or shows a toast. Key events go to the host activity, and onResume stops
 * the sheet from being swiped away.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.PermissionUtil
import app.util.ToastUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import java.lang.reflect.Field

class BottomSheetSaveImage: BottomSheetDialogFragment() {

  private fun checkPermissionAndSave() {
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)
    // Both permissions must be held; holding only one still triggers the request.
    if (PermissionUtil.hasAllPermissions(requireContext(), permissions)) {
      saveCallback?.invoke()
      dismiss()
    } else {
      // The answer is handled by onRequestPermissionsResult below under the same code 99.
      PermissionUtil.requestPermissions(this, permissions, 99)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.setDimAmount(0.2f)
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
    return activity!!.layoutInflater.inflate(R.layout.layout_save_image, container, false)
  }

  /**
   * Set by the caller before a save tap; while null, a granted save only dismisses the sheet.
   */
  var saveCallback: (() -> Unit) ? = null

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Other request codes fall through with nothing done.
    when (requestCode) {
      99 -> {
        if (PermissionUtil.allGranted(grantResults)) {
          saveCallback?.invoke()
          dismiss()
        } else {
          // On any denial, the sheet stays open so save can be tapped again.
          ToastUtil.showToast("缺少存储权限")
        }
      }
    }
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


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<CommonShapeButton>(R.id.cancelButton).setOnClickListener {
      dismiss()
    }

    view.findViewById<CommonShapeButton>(R.id.saveButton).setOnClickListener {
      checkPermissionAndSave()
    }
  }
}
