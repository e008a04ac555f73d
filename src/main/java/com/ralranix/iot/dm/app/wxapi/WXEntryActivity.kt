package com.ralranix.iot.dm.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * The activity the WeChat app calls back after a sign-in request: an accepted one hands its auth
 * code and state on to the login screen as {code, state}.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WX.api.handleIntent(intent, this)
        // Finishes at once. It shows nothing, and results leave through EventBus.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent current for this new call from WeChat.
        setIntent(intent)
        WX.api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Cancelled, denied or failed sign-ins, and every other reply, post nothing.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Posted as an Array of String, so subscribers must take that type.
            EventBus.getDefault().post(arrayOf(resp.code, resp.state))
        }
    }
}
