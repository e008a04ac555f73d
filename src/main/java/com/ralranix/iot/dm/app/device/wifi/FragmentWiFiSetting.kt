/*
 * Takes a Wi-Fi password for a network name passed in the arguments and sends both to a device
 * over the Bluetooth helper borrowed from the parent FragmentSetNetGuide. It then polls the device
 * for its connection status and, once the device reports success, stores the credentials on the
 * cloud device record. The confirm button calls writeWifi, and every device reply arrives in
 * onDataReceived. A successful write starts a status read, and reads repeat while retryCount
 * lasts. save ends the flow by leaving the guide, while onConnectFail resets the counter and
 * reports failure.
 */
package com.ralranix.iot.dm.app.device.wifi

import android.os.Bundle
import android.os.SystemClock
import android.support.v7.widget.AppCompatButton
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.bluetooth.DataListener
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.JsonUtil
import app.util.ToastUtil
import com.google.gson.JsonObject
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.bluetooth.BluetoothHelper
import com.ralranix.iot.dm.app.data.WiFiData
import com.ralranix.iot.dm.app.data.WifiResponse
import com.ralranix.iot.dm.app.widget.WatcherClearEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

class FragmentWiFiSetting : BaseBackFragment(), DataListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_wifi_setting
    }

    override fun getTitle(): String {
        return "Wi-Fi"
    }

    /**
     * Remaining status reads; both success and failure reset it to 15 so the next attempt starts
     * fresh.
     */
    private var retryCount: Int = 15
    private lateinit var mHelper: BluetoothHelper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws unless this fragment is hosted in a FragmentSetNetGuide; registering as
        // listener routes device replies to onDataReceived.
        mHelper = (parentFragment as FragmentSetNetGuide).bluetoothHelper
        mHelper.setDataListener(this)

        requireView().findViewById<AppCompatButton>(R.id.btn_Right).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.btn_Right).setText(R.string.confirm)
        // Stays disabled until the password listener below reports a length above zero.
        requireView().findViewById<AppCompatButton>(R.id.btn_Right).isEnabled = false
        requireView().findViewById<AppCompatButton>(R.id.btn_Right).setOnClickListener {
            writeWifi()

        }

        requireView().findViewById<TextView>(R.id.tv_wifi_name).text = arguments?.getString("wifi")
        requireView().findViewById<WatcherClearEditText>(R.id.et_wifi_password).setOnEnterCharLengthListener { i ->
            requireView().findViewById<Button>(R.id.btn_Right).isEnabled = i > 0
        }
    }

    /**
     * Does nothing without a "wifi" argument; the loading shown here is dismissed only by save or
     * onConnectFail.
     */
    fun writeWifi() {
        arguments?.getString("wifi")?.let {
            val pass = requireView().findViewById<WatcherClearEditText>(R.id.et_wifi_password).text.toString().trim()
            val wifi = WiFiData(it, pass)
            val mapOf = mapOf("version" to "1.0.0", "service" to "wifi", "action" to "write", "content" to wifi)
            val json = JsonUtil.toJson(mapOf)
            showLoading()
            mHelper.send(json)
        }
    }

    /**
     * Runs only when both "deviceId" and "wifi" arguments exist, writing the credentials under
     * custom.wificfg.
     */
    fun save() {
        arguments?.getString("deviceId")?.let { deviceId ->
            arguments?.getString("wifi")?.let { ssid ->
                val editText = requireView().findViewById<WatcherClearEditText>(R.id.et_wifi_password)
                val pass = editText.text.toString().trim()
                val mapOf = mapOf("custom" to mapOf("wificfg" to mapOf("ssid" to ssid, "password" to pass)))

                // The request runs on the IO dispatcher, so the dismissal, toast and navigation
                // after it run on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        withContext(Dispatchers.IO) {
                            CloudApiClient.api.updateDevice(deviceId, mapOf).execute()
                        }
                        dismissLoading()
                        ToastUtil.showToast(getString(R.string.connect_success), true)
                        (parentFragment as FragmentSetNetGuide).setFragmentResult(-1, null)
                        if ((parentFragment as FragmentSetNetGuide).preFragment == null) {
                            activity?.finish()
                        } else {
                            (parentFragment as FragmentSetNetGuide).pop()
                        }
                    } catch (e: Exception) {
                        dismissLoading()
                        ErrorMessages.instance.showError(e)
                    }
                }
            }
        }
    }

    /**
     * Any code other than 200 fails the flow; replies with code 200 and an action other than write
     * or read are ignored.
     */
    override fun onDataReceived(string: String) {
        try {
            val responseMessage = JsonUtil.getGsonDefault().fromJson(string, WifiResponse::class.java)

            if (responseMessage.code != 200) {
                onConnectFail()
            } else if ("write" == responseMessage.action) {
                requestStatus()
            } else if ("read" == responseMessage.action) {
                val content = responseMessage.content
                if (content is JsonObject) {
                    val status = content["status"]
                    // A status of 0 counts as connected; any other value spends one retry.
                    if (status.asInt == 0) {
                        retryCount = 15
                        save()
                    } else {
                        // Poll the status again until the retries run out
                        retryCount--
                        if (retryCount == 0) {
                            // Starting from 15, the fifteenth non-zero reply brings the count to
                            // 0, so at most fourteen re-reads follow the first read.
                            onConnectFail()
                        } else {
                            // Waits one second before each re-read, so a full run of retries spans
                            // about fourteen seconds of waiting.
                            SystemClock.sleep(1000)
                            requestStatus()
                        }
                    }
                } else {
                    onConnectFail()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("BLUE", "解析出错")
            // A reply that can't be read fails the flow like a refused one.
            onConnectFail()
        }
    }

    fun onConnectFail() {
        retryCount = 15
        // Posts the dismissal and toast to the UI thread, so this can be called from any thread.
        requireActivity().runOnUiThread {
            dismissLoading()
            ToastUtil.showToast(getString(R.string.connect_fail), true)
        }
    }

    /**
     * The reply comes back through onDataReceived with action "read" and a status in its content.
     */
    fun requestStatus() {
        val data: Map<String, String> = mapOf("version" to "1.0.0", "service" to "wifi", "action" to "read",
                "content" to "status")
        val json: String = JsonUtil.toJson(data)
        mHelper.send(json)
    }

    companion object {

        /**
         * Stores the "deviceId" and "wifi" keys that save and writeWifi read back.
         */
        fun newInstance(deviceId: String, wifi: String): FragmentWiFiSetting {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            args.putString("wifi", wifi)
            val fragment = FragmentWiFiSetting()
            fragment.arguments = args
            return fragment
        }
    }
}
