package com.ralranix.iot.dm.app.wxapi

import android.content.Context
import com.ralranix.iot.dm.app.data.net.response.RespWxPayBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The app's handle on the WeChat OpenSDK: registered once at start, then used to send requests to
 * the WeChat app.
 */
object WX {

    const val APP_ID = "YOUR_WECHAT_APP_ID"

    lateinit var api: IWXAPI

    fun register(context: Context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        api.registerApp(APP_ID)
    }

    /**
     * Hands the order the server prepared to the WeChat app for payment; WeChat answers through
     * WXPayEntryActivity.
     */
    fun pay(order: RespWxPayBean) {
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
}
