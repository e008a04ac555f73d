package com.ralranix.iot.dm.app.wxapi

import com.ralranix.iot.dm.app.data.EventWXPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.greenrobot.eventbus.EventBus

/**
 * The activity the WeChat app calls back after a payment request: the result of the payment is
 * posted as EventWXPay, succeeded only when WeChat reports it paid.
 */
class WXPayEntryActivity : WXEntryActivity() {

    override fun onResp(resp: BaseResp) {
        // Sign-in replies are ignored here. Any errCode but ERR_OK, a cancel included, posts
        // false.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(EventWXPay(resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
    }
}
