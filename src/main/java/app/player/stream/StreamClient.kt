/*
 * Runs a live-video session with a device. A subclass supplies the transport through
 * startConnection and sendCommand and passes each reply to handleResponse. If the authentication
 * reply is "ok", the client starts a UDP sender and a UDP receiver that share one socket, plus a
 * keep-alive heartbeat posted on a Handler. Base64 body replies then move it from standby to
 * playing and deliver the stream URL once. Failed authentications and retries reconnect up to five
 * times before reporting a status code. Plain fields carry the state between the Handler thread
 * and the executor threads.
 */
package app.player.stream

import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.login.domain.LoginHelper
import app.util.JsonUtil
import com.ralranix.iot.dm.app.data.net.request.ActionCommand
import com.ralranix.iot.dm.app.data.net.request.Authentication
import com.ralranix.iot.dm.app.data.net.request.BodyJson
import com.ralranix.iot.dm.app.data.net.request.ToBean
import com.ralranix.iot.dm.app.data.net.response.LiveBean
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.Executors

/**
 * Description:
 * 视频流直播客户端
 */
abstract class StreamClient(val deviceId: String, val gatewayId: String) {

    /**
     * Created in startUdpSender, and closed and nulled by closeConnection.
     */
    private var socket: DatagramSocket? = null

    /**
     * Both UDP loops poll this flag. closeConnection clears it, and so do the sender when it
     * finishes and the receiver on a reply.
     */
    private var udpRunning = false
    /**
     * Counts reconnect attempts. It returns to zero only after five attempts, not after a
     * successful authentication.
     */
    private var errorCount = 0
    /**
     * Counts the standby heartbeats sent by keepAliveTask, with a limit of 60.
     */
    private var keepAliveCount = 0
    /**
     * Makes sure the URL is reported only once per session, and decides whether stopStreaming
     * sends "stop".
     */
    private var playStarted = false
    private var sendCount = 0
    /**
     * Starts at -1 so the first pre-increment gives request index 0. A successful authentication
     * resets it.
     */
    private var commandIndex = -1

    /**
     * A value of 1000 marks the standby phase. Any recognised body status sets it to 6000, which
     * moves keepAliveTask into its playing branch.
     */
    private var heartbeatInterval = 1000L

    private val executor = Executors.newCachedThreadPool()

    var callback: StatusListener? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this client, so
     * keepAliveTask runs on that thread.
     */
    private val handler = Handler()


    /**
     * In standby, the task sends up to 60 standby keep-alives one second apart: counts 0 to 59
     * each send, and at 60 it reports -1 and stops. After the interval becomes 6000, it sends
     * "playing" keep-alives every six seconds until closeConnection removes it.
     */
    private val keepAliveTask = object : Runnable {
        override fun run() {
            if (heartbeatInterval == 1000L) {
                if (keepAliveCount < 60) {
                    sendCommand(buildActionCommand("keep-alive", "standby"))
                    keepAliveCount++
                    handler.postDelayed(this, heartbeatInterval)
                } else {
                    callback?.onStatusCode(-1)
                    stopStreaming()
                }
            } else {
                sendCommand(buildActionCommand("keep-alive", "playing"))
                handler.postDelayed(this, heartbeatInterval)
            }
        }

    }

    /**
     * Opens the transport. The failed-authentication path and retryConnection call it again.
     */
    abstract fun startConnection()
    abstract fun sendCommand(command: String)

    /**
     * The {action,state} body is Base64-encoded with NO_WRAP, so no line breaks land inside the
     * JSON string. Each call uses the next request index.
     */
    private fun buildActionCommand(action: String, state: String): String {
        val requestIndex = ++commandIndex
        val timeStamp = System.currentTimeMillis() / 1000
        val commandTo = arrayOf(ToBean(deviceId, gatewayId))
        val bodyJson = JsonUtil.gson.toJson(BodyJson(action, state))
        val bodyBase64 = Base64.encodeToString(bodyJson.toByteArray(), Base64.NO_WRAP)
        val command =
            ActionCommand("v2", requestIndex, timeStamp, "XSCAM", commandTo, bodyBase64)
        val commandJson = JsonUtil.gson.toJson(command)
        Log.d("TAG", "Command-->$commandJson")
        return commandJson
    }

    /**
     * Same envelope as buildActionCommand, but the body holds only the action and the command is
     * not logged.
     */
    private fun buildSingleActionCommand(action: String): String {
        val requestIndex = ++commandIndex
        val timeStamp = System.currentTimeMillis() / 1000
        val commandTo = arrayOf(ToBean(deviceId, gatewayId))
        val bodyJson = "{\"action\":\"$action\"}"
        val bodyBase64 = Base64.encodeToString(bodyJson.toByteArray(), Base64.NO_WRAP)
        val command =
            ActionCommand("v2", requestIndex, timeStamp, "XSCAM", commandTo, bodyBase64)
        return JsonUtil.gson.toJson(command)
    }

    /**
     * The body is Base64-decoded and parsed as a LiveBean. Code 10001 is checked only when status
     * is non-empty, and it wins over the status. For example, a "playing" reply with an empty url
     * sends "play" again; one with a url reports 2 and the url if playStarted is false, and later
     * ones are ignored.
     */
    private fun handleBodyMessage(body: String?) {
        if (body == null) {
            return
        }
        val decodeBodyJson = String(Base64.decode(body.toByteArray(), Base64.DEFAULT))
        Log.d("TAG", "bodyJson -->$decodeBodyJson")
        val bodyBean = JsonUtil.gson.fromJson<LiveBean>(decodeBodyJson, LiveBean::class.java)
        if (!TextUtils.isEmpty(bodyBean.status)) {
            if (bodyBean.code == 10001) {
                callback?.onStatusCode(10001)
                return
            }
            when (bodyBean.status) {
                "standby" -> {
                    sendCommand(buildSingleActionCommand("play"))
                    heartbeatInterval = 6000L
                }
                "playing" -> {
                    heartbeatInterval = 6000L
                    val url = bodyBean.url
                    if (TextUtils.isEmpty(url)) {
                        sendCommand(buildSingleActionCommand("play"))
                    } else if (!playStarted) {
                        callback?.onStatusCode(2)
                        callback?.onMessage(url)
                        playStarted = true
                    }
                }
                "keep-alive" -> {
                    sendCommand(buildSingleActionCommand("play"))
                    heartbeatInterval = 6000L
                }
            }
        }
    }

    /**
     * The parameter shadows the deviceId property. The !! calls throw if no user is logged in.
     */
    fun buildAuthenticationCommand(deviceId: String): String {
        val account = LoginHelper.iotUser!!.account
        val iotSession = LoginHelper.iotUser!!.iot_session
        val account_type = arrayOf("XSCAM")
        val deviceIds = arrayOf(deviceId)
        val authentication = Authentication("v2", account, iotSession, account_type, deviceIds)
        val authenticationCommand = JsonUtil.gson.toJson(authentication)
        Log.d("TAG", "authenticationCommand ->$authenticationCommand")
        return authenticationCommand

    }

    /**
     * Any authentication reply clears playStarted, so the next session can deliver its URL again.
     */
    private fun handleAuthResult(result: String?) {
        playStarted = false
        if (result == "ok") {
            keepAliveCount = 0
            commandIndex = -1
            heartbeatInterval = 1000L
            callback?.onStatusCode(1)
            // The sender must start first, because it creates the socket and sets udpRunning.
            // Without that, the receiver would stop at once.
            startUdpSender()
            startUdpReceiver()
            sendCommand(buildActionCommand("keep-alive", "standby"))
            // The first queued heartbeat runs one second after the initial standby keep-alive sent
            // on the line above.
            handler.postDelayed(keepAliveTask, heartbeatInterval)
        } else {
            closeConnection()
            // With errorCount going from 0 to 4, five reconnects are tried. At 5 it resets and
            // reports -1.
            if (errorCount < 5) {
                startConnection()
                errorCount++
            } else {
                errorCount = 0
                callback?.onStatusCode(-1)
            }
        }
    }

    /**
     * "stop" goes out only after a URL was delivered, and it is sent before the connection closes.
     */
    open fun stopStreaming() {
        if (playStarted) {
            sendCommand(buildSingleActionCommand("stop"))
        }
        playStarted = false
        closeConnection()
    }

    /**
     * The whole reply is parsed as a map, and "result" is checked first, so a reply holding both
     * keys is treated as an authentication result.
     */
    fun handleResponse(result: String) {
        Log.d("TAG", "result---->$result")
        val resultMap: HashMap<String, String?> =
            JsonUtil.gson.fromJson(result, HashMap::class.java) as HashMap<String, String?>
        if (resultMap.containsKey("result")) {
            handleAuthResult(resultMap["result"])
        } else if (resultMap.containsKey("body")) {
            handleBodyMessage(resultMap["body"])
        }
    }

    /**
     * Blocks the calling thread for one second before each reconnect. After five attempts it
     * reports -4.
     */
    fun retryConnection() {
        closeConnection()
        if (errorCount < 5) {
            SystemClock.sleep(1000)
            startConnection()
            errorCount++
        } else {
            errorCount = 0
            callback?.onStatusCode(-4)
        }
    }


    /**
     * Removes any pending heartbeat and stops both loops. Closing the socket also makes a receive
     * that is blocked fail with an exception.
     */
    open fun closeConnection() {
        handler.removeCallbacks(keepAliveTask)
        udpRunning = false
        socket?.close()
        socket = null
    }


    /**
     * Sends the deviceId bytes to port 10001 every 100 ms. Because the test is sendCount <= 50, at
     * most 51 packets go out, over about 5.1 seconds.
     */
    private fun startUdpSender() {
        val address = deviceId
        val data = address.toByteArray()
        try {
            val inetAddress = InetAddress.getByName("video.iot.example")
            socket = DatagramSocket()
            sendCount = 0
            // Set before either thread starts, so the receiver started right after sees it.
            udpRunning = true
            executor.execute(object : Runnable {
                override fun run() {
                    val packet =
                        DatagramPacket(data, data.size, inetAddress, 10001)
                    try {
                        while (sendCount <= 50 && udpRunning) {
                            socket?.send(packet)
                            Log.d("TAG", "UDP发送--》" + packet.data)
                            sendCount++
                            SystemClock.sleep(100)
                        }
                        // Ending the send loop also stops the receiver, but only at its next flag
                        // check after a packet arrives.
                        udpRunning = false
                        Log.d("TAG", "UDP发送结束----")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Log.e("TAG", "UDPerror----$e")
                    }
                }
            })
        } catch (e: UnknownHostException) {
            // If the host cannot be resolved, no socket is made and udpRunning is not set, so the
            // receiver exits right away.
            e.printStackTrace()
        }

    }

    /**
     * One 512-byte buffer is reused, and each packet length reflects only the last receive. While
     * the flag stays set and the socket is null, the loop keeps spinning on continue.
     */
    private fun startUdpReceiver() {
        val buffer = ByteArray(512)
        val packet = DatagramPacket(buffer, buffer.size)
        executor.execute(object : Runnable {
            override fun run() {
                try {
                    while (true) {
                        if (!udpRunning) {
                            break
                        }
                        if (socket == null || socket!!.isClosed) {
                            continue
                        }
                        socket?.receive(packet)
                        val data = String(packet.data, 0, packet.length)
                        // Any reply containing ':' ends the UDP phase: the connection closes and
                        // then status 0 is reported.
                        if (data.contains(":")) {
                            udpRunning = false
                            closeConnection()
                            callback?.onStatusCode(0)
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }
}
