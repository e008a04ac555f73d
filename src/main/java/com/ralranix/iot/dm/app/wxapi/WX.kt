package com.ralranix.iot.dm.app.wxapi

import android.content.Context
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
}
