package com.ralranix.iot.dm.app.wxapi

import android.content.Context
import com.ralranix.iot.dm.app.data.net.response.RespWxPayBean
import com.tencent.mm.opensdk.modelpay.PayReq
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.ByteArrayOutputStream
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The app's handle on the WeChat OpenSDK: registered once at start, then used to send requests to
 * the WeChat app.
 */
object WX {

    /**
     * register passes this id. pay sends the server's order.appid instead.
     */
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * Set only by register; any use before then throws UninitializedPropertyAccessException.
     */
    lateinit var api: IWXAPI

    fun register(context: Context) {
        // true makes the SDK check the signature of the installed WeChat app.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        api.registerApp(APP_ID)
    }

    /**
     * Hands the order the server prepared to the WeChat app for payment; WeChat answers through
     * WXPayEntryActivity.
     */
    fun pay(order: RespWxPayBean) {
        // Every field is passed on exactly as the server signed it; altering one makes WeChat
        // reject the sign.
        val req = PayReq()
        req.appId = order.appid
        req.partnerId = order.partnerid
        req.prepayId = order.prepayid
        req.packageValue = order.packageVal
        req.nonceStr = order.noncestr
        req.timeStamp = order.timestamp
        req.sign = order.sign
        api.sendReq(req)
    }

    /** The mini program that opens a shared device card, and the page it opens. */
    const val MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID"
    const val MINI_PROGRAM_WEB_URL = "https://devices.example"

    /** The view as drawn now, in a bitmap of its size. */
    fun viewShot(view: View): Bitmap {
        // At least 1×1, because createBitmap throws on a zero size, as with a view not yet laid
        // out.
        val bitmap = Bitmap.createBitmap(Math.max(1, view.width), Math.max(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** The card picture of a mini program share: 5:4 on white, the shot scaled to fill it, centred and cropped. */
    fun drawWXMiniBitmap(bitmap: Bitmap): Bitmap {
        val width = 500
        val height = 400
        val card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(card)
        // White shows only through transparent pixels of the shot.
        canvas.drawColor(Color.WHITE)
        // The larger ratio, so the shot covers the card in both directions. For a 1000×500 shot:
        // scale = max(0.5, 0.8) = 0.8, source 625×500, left 187, top 0.
        val scale = Math.max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val srcW = (width / scale).toInt()
        val srcH = (height / scale).toInt()
        val left = (bitmap.width - srcW) / 2
        val top = (bitmap.height - srcH) / 2
        canvas.drawBitmap(bitmap, Rect(left, top, left + srcW, top + srcH), Rect(0, 0, width, height), null)
        return card
    }

    /**
     * Shares the device as a mini program card to a WeChat chat. Returns what the SDK answers:
     * false when WeChat isn't installed or refuses the request.
     */
    fun shareByMiniProgram(deviceId: String, name: String?, bitmap: Bitmap): Boolean {
        val program = WXMiniProgramObject()
        program.webpageUrl = MINI_PROGRAM_WEB_URL
        program.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        program.userName = MINI_PROGRAM_ID
        program.path = "pages/index/index?deviceId=$deviceId"
        val message = WXMediaMessage(program)
        // A device without a name is titled by its id.
        message.title = name ?: deviceId
        val out = ByteArrayOutputStream()
        // JPEG keeps the thumbnail bytes small; the SDK checks their size before sending.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        message.thumbData = out.toByteArray()
        val req = SendMessageToWX.Req()
        // Unique per millisecond, so the reply can be matched to this request.
        req.transaction = "miniProgram" + System.currentTimeMillis()
        req.message = message
        // WXSceneSession sends to a chat, not to moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession
        return api.sendReq(req)
    }
}
