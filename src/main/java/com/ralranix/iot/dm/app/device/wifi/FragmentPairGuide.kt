/*
 * Gates the pairing flow: the Next button checks coarse location permission, then whether a
 * Bluetooth adapter exists and is enabled, and only then opens FragmentBluetoothPair with the same
 * deviceId. When the permission is missing it is requested with code 99, and
 * onRequestPermissionsResult resumes the chain at checkBluetoothEnabled once it is granted. A
 * missing adapter, disabled Bluetooth or denied permission ends the flow with a toast or dialog
 * and no navigation. Back navigation either finishes the activity or pops the parent
 * FragmentSetNetGuide.
 */
package com.ralranix.iot.dm.app.device.wifi

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageButton
import android.view.View
import android.widget.Button
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import app.util.PermissionUtil
import app.util.ToastUtil

class FragmentPairGuide : BaseBackFragment() {

    companion object {
        /**
         * The deviceId stored here is only read back in openPairFragment.
         */
        fun newInstance(deviceId: String): FragmentPairGuide {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            val fragment = FragmentPairGuide()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getTitle(): String {
        return getString(R.string.pair_guide)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wifi_pair_guide
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the shared right-hand header button visible and enabled as the Next action.
        view.findViewById<Button>(R.id.btn_Right).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.btn_Right).setText(R.string.next)
        view.findViewById<Button>(R.id.btn_Right).isEnabled = true

        view.findViewById<Button>(R.id.btn_Right).setOnClickListener {
            checkLocationPermission()
        }

        view.findViewById<AppCompatImageButton>(R.id.btn_Back).setOnClickListener {
            // Finishes the activity when the parent FragmentSetNetGuide has no previous fragment,
            // otherwise pops back within it.
            if ((parentFragment as FragmentSetNetGuide).getPreFragment() == null) {
                activity?.finish()
            } else {
                (parentFragment as FragmentSetNetGuide).pop()
            }
        }
    }

    fun openPairFragment() {
        // When the arguments carry no deviceId, nothing is started and the user stays on this
        // page.
        arguments?.getString("deviceId")?.let {
            start(FragmentBluetoothPair.newInstance(it))
        }
    }

    fun checkLocationPermission() {
        if (PermissionUtil.hasAllPermissions(
                context!!,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        ) {
            // With the permission already held, the flow continues directly to the Bluetooth
            // check.
            checkBluetoothEnabled()
        } else {
            // Request code 99 must match the check in onRequestPermissionsResult, which continues
            // the flow.
            PermissionUtil.requestPermissions( this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 99)
        }
    }

    fun checkBluetoothEnabled() {
        var bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
            // A disabled adapter only produces a dialog; the user must enable Bluetooth and press
            // Next again.
            if (!bluetoothAdapter.isEnabled) {
                AlertDialog.Builder(requireContext())
                    .setMessage("蓝牙尚未开启,请手动开启")
                    .setPositiveButton(R.string.i_known, null).show()
            } else {
                openPairFragment()
            }

        } else {
            // 手机不支持蓝牙
            ToastUtil.showToast(" 手机不支持蓝牙功能", true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are ignored here, leaving them to the super call.
        if (requestCode == 99) {
            if (PermissionUtil.allGranted(grantResults)) {
                checkBluetoothEnabled()
            } else {
                ToastUtil.showToast(getString(R.string.forbidden_use_location))
            }
        }
    }
}
