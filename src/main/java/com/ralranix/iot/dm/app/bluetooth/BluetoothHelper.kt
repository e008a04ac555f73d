package com.ralranix.iot.dm.app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import app.bluetooth.BluetoothListener
import app.bluetooth.ConnectionListener
import app.bluetooth.DataListener
import app.bluetooth.ScanListener
import java.io.IOException
import java.util.UUID

/**
 * The Bluetooth link to a device being paired: discovery of nearby devices, a serial (RFCOMM)
 * connection to the one chosen, and JSON messages both ways. Each message from the device is
 * handed on whole (a complete JSON object) to the data listener, on the reading thread.
 */
class BluetoothHelper(private val context: Context) {

    companion object {
        /** The serial port profile, which the device offers for the exchange. */
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    /**
     * Null where the device has no Bluetooth; scanning and connecting then do nothing.
     */
    private val adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var scanListener: ScanListener? = null
    private var bluetoothListener: BluetoothListener? = null
    private var connectionListener: ConnectionListener? = null
    private var dataListener: DataListener? = null

    /**
     * Unregistering a receiver that isn't registered throws, so this is tracked.
     */
    private var registered = false
    /**
     * Set by stopScan so the discovery-finished broadcast its cancel causes isn't reported as a
     * finished scan.
     */
    private var stoppedByUser = false
    /**
     * Written on the connect thread, read on the reading and writing threads.
     */
    @Volatile
    private var socket: BluetoothSocket? = null
    private var writer: HandlerThread? = null
    private var writerHandler: Handler? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (device != null) bluetoothListener?.onDeviceFound(device)
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> if (!stoppedByUser) {
                    bluetoothListener?.onScanStopped()
                    scanListener?.onScanFinished()
                }
                BluetoothAdapter.ACTION_STATE_CHANGED ->
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                        bluetoothListener?.onBluetoothOff()
                    }
            }
        }
    }

    fun setScanListener(listener: ScanListener?) {
        scanListener = listener
    }

    fun setBluetoothListener(listener: BluetoothListener?) {
        bluetoothListener = listener
    }

    fun setConnectionListener(listener: ConnectionListener?) {
        connectionListener = listener
    }

    fun setDataListener(listener: DataListener?) {
        dataListener = listener
    }

    /** Starts discovering devices; each one found goes to the Bluetooth listener. */
    fun startScan() {
        val adapter = adapter ?: return
        // Registered on the first scan and kept until release.
        if (!registered) {
            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            context.registerReceiver(receiver, filter)
            registered = true
        }
        if (!adapter.isEnabled) {
            bluetoothListener?.onBluetoothOff()
            return
        }
        stoppedByUser = false
        if (adapter.isDiscovering) adapter.cancelDiscovery()
        adapter.startDiscovery()
    }

    /** Ends discovery without reporting it as finished. */
    fun stopScan() {
        stoppedByUser = true
        adapter?.cancelDiscovery()
    }

    /**
     * Connects to the device at the address on a thread of its own; the connection listener hears
     * of it, and messages are read until the link breaks.
     */
    fun connect(address: String) {
        val adapter = adapter ?: return
        Thread {
            try {
                val device = adapter.getRemoteDevice(address)
                val newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                // Blocks until connected or failed, which is why this runs on its own thread.
                newSocket.connect()
                socket = newSocket
                // One thread per connection runs writes in order, so messages never interleave on
                // the stream.
                val thread = HandlerThread("bluetooth-writer")
                thread.start()
                writer = thread
                writerHandler = Handler(thread.looper)
                connectionListener?.onConnected()
                // Reads on this thread until the stream ends or fails.
                read(newSocket)
            } catch (e: IOException) {
                Log.e("BLUE", "connect failed: $e")
                connectionListener?.onDisconnected()
            }
        }.apply { isDaemon = true }.start()
    }

    /** Hands the message to the device, on the writing thread. */
    fun send(json: String) {
        // Before a connection, or after release, the message is dropped.
        val handler = writerHandler ?: return
        handler.post {
            try {
                // The socket may have been released since this was posted; then nothing is
                // written.
                val out = socket?.outputStream ?: return@post
                out.write(json.toByteArray(Charsets.UTF_8))
                out.flush()
            } catch (e: IOException) {
                Log.e("BLUE", "send failed: $e")
                connectionListener?.onDisconnected()
            }
        }
    }

    /** Collects bytes into whole JSON objects (braces balanced outside strings). */
    private fun read(from: BluetoothSocket) {
        val input = from.inputStream
        val message = StringBuilder()
        var depth = 0
        var inString = false
        var escaped = false
        try {
            while (true) {
                val b = input.read()
                // -1 is end of stream: the link was closed.
                if (b < 0) break
                // One byte becomes one char (0 to 255); UTF-8 is rebuilt once the object is
                // complete.
                val c = b.toChar()
                // Bytes between objects, such as newlines, are skipped until an opening brace.
                if (depth == 0 && c != '{') continue
                message.append(c)
                if (inString) {
                    // A backslash escapes the next char, so \" doesn't end the string and braces
                    // inside strings don't count.
                    if (escaped) escaped = false
                    else if (c == '\\') escaped = true
                    else if (c == '"') inString = false
                } else if (c == '"') {
                    inString = true
                } else if (c == '{') {
                    depth++
                } else if (c == '}') {
                    depth--
                    if (depth == 0) {
                        // Each char holds one byte, so ISO-8859-1 gives back the exact bytes to
                        // decode as UTF-8. E.g. é arrives as 0xC3 0xA9, two chars, and decodes to
                        // one.
                        val text = String(message.toString().toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
                        message.setLength(0)
                        dataListener?.onDataReceived(text)
                    }
                }
            }
        } catch (e: IOException) {
            Log.e("BLUE", "read failed: $e")
        }
        // Only the current socket reports a disconnect; after release socket is null, so the read
        // failing on close stays silent.
        if (socket === from) connectionListener?.onDisconnected()
    }

    /** Stops discovery, closes the link and the writing thread. */
    fun release() {
        stopScan()
        if (registered) {
            context.unregisterReceiver(receiver)
            registered = false
        }
        val old = socket
        // Cleared before close so the reading thread doesn't report this as a disconnect.
        socket = null
        try {
            old?.close()
        } catch (e: IOException) {
        }
        // Writes already queued still run, but they find socket null and write nothing.
        writer?.quitSafely()
        writer = null
        writerHandler = null
    }
}
