/*
 * Scans over Bluetooth for the device whose advertised name equals the deviceId passed in the
 * arguments, stops scanning on the first match and connects to its address, then opens
 * FragmentWiFiList for that deviceId once connected. The BluetoothHelper is borrowed from the
 * parent FragmentSetNetGuide in onViewCreated, where this fragment registers as both scan and
 * connection listener. Scanning starts after the enter animation ends, so onViewCreated must
 * already have set helper, and a button lets the user rescan. Bluetooth-off, scan-stop and
 * disconnect callbacks all switch the layout to the error panel.
 */
package com.ralranix.iot.dm.app.device.wifi

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutCompat
import android.util.Log
import android.view.View
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.bluetooth.BluetoothHelper
import app.bluetooth.BluetoothListener
import app.bluetooth.ConnectionListener
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FragmentBluetoothPair : BaseBackFragment(), BluetoothListener, ConnectionListener {

    /**
     * Lateinit: assigned in onViewCreated from the parent, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var helper : BluetoothHelper

    /**
     * Compared for exact equality with each found device's name; stays empty when the arguments
     * carry no deviceId.
     */
    var deviceId : String = ""

    companion object {
        /**
         * Stores deviceId under the "deviceId" key that onViewCreated reads back.
         */
        fun newInstance(deviceId: String): FragmentBluetoothPair {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            val fragment = FragmentBluetoothPair()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onBluetoothOff() {
        showPairingState(false)
    }

    override fun getTitle(): String {
        return getString(R.string.bluetooth_pair)
    }

    /**
     * Switches to the main dispatcher before starting the next fragment, so the transaction runs
     * on the UI thread whichever thread the helper calls back on.
     */
    override fun onConnected() {
        GlobalScope.launch(Dispatchers.Main) {
            start(FragmentWiFiList.newInstance(deviceId))
        }
    }

    override fun onDisconnected() {
        // Posted to the UI thread because showPairingState touches views.
        requireActivity().runOnUiThread { showPairingState(false) }
    }

    override fun onScanStopped() {
        showPairingState(false)
    }

    override fun onDeviceFound(device: BluetoothDevice) {
        // A device with a null name never matches, since comparing a String with null gives false.
        if (this@FragmentBluetoothPair.deviceId == device.name) {
            Log.i("BLUE", "找到设备======")
            // Scanning stops before connecting, so later results for the same device don't start a
            // second connection.
            this@FragmentBluetoothPair.helper.stopScan()
            this@FragmentBluetoothPair.helper.connect(device.address)
        }
    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_wifi_bluetooth_pair
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        Log.i("CYC","onEnterAnimationEnd====")
        // Starting here rather than in onViewCreated begins the scan only after the transition has
        // finished.
        this.helper.startScan()
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.deviceId = this.arguments?.getString("deviceId") ?: ""

        // Requires this fragment to be a child of FragmentSetNetGuide; otherwise the cast throws.
        this.helper = (parentFragment as FragmentSetNetGuide).bluetoothHelper
        this.helper?.setBluetoothListener(this)

        this.helper?.setConnectionListener(this)

        view.findViewById<AppCompatImageButton>(R.id.btn_Back).setOnClickListener {
            // Finishes the activity when the parent has no previous fragment, otherwise pops back
            // inside the parent.
            if ((parentFragment as FragmentSetNetGuide).getPreFragment() == null) {
                activity?.finish()
            } else {
                (parentFragment as FragmentSetNetGuide).pop()
            }
        }

        view.findViewById<AppCompatButton>(R.id.btn_Bluetooth).setOnClickListener {
            // A null adapter means the phone has no Bluetooth; when it is switched off, only a
            // dialog asks the user to turn it on manually, and no scan starts.
            var bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled) {
                    AlertDialog.Builder(requireContext())
                        .setMessage(getString(R.string.Bluetooth_manually_title))
                        .setPositiveButton(R.string.i_known, null).show()
                } else {
                    this.helper.startScan()
                }
            } else {
                ToastUtil.showToast(getString(R.string.not_support_bluetooth), true)
            }
        }
    }

    fun showPairingState(scanning: Boolean) {
        // Returns early once the fragment is detached, because view!! below would throw on a null
        // view.
        if (!isAdded)
            return

        val llPairing = view!!.findViewById<LinearLayoutCompat>(R.id.ll_pairing)
        // The two panels are mutually exclusive: scanning true shows ll_pairing and hides
        // ll_pair_error, and false does the reverse.
        llPairing.visibility = if (scanning) View.VISIBLE else View.GONE

        val llScanError = view!!.findViewById<LinearLayoutCompat>(R.id.ll_pair_error)
        llScanError.visibility = if (scanning) View.GONE else View.VISIBLE
    }

}
