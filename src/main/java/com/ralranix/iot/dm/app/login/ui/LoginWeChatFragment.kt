/*
 * Shows the WeChat login screen. A required agreement checkbox gates the WeChat, phone and account
 * buttons, and the WeChat button sends an auth request through WX.api. The result comes back as an
 * EventBus post to onWeChatLogin, which calls login to exchange the code through LoginHelper and
 * then finishes the activity with RESULT_OK. The fragment registers on the bus in
 * onActivityCreated and unregisters in onDestroy, so events reach it only between those calls.
 * Back press and the back button both restart MainActivity at position 0 in a fresh task, and the
 * agreement and policy links open in WebFragment.
 */
package com.ralranix.iot.dm.app.login.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageButton
import android.view.View
import android.widget.TextView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.home.WebFragment
import com.ralranix.iot.dm.app.login.data.ReqWeChat
import app.login.domain.LoginHelper
import app.net.api.ErrorMessages
import app.util.ToastUtil
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import com.ralranix.iot.dm.app.wxapi.WX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginWeChatFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_login_wechat

    override fun onBackPressedSupport(): Boolean {
        // NEW_TASK combined with CLEAR_TASK wipes the current task, so MainActivity becomes its
        // only activity, and returning true marks the back press as handled.
        var intent = Intent(requireContext(), MainActivity::class.java).apply { this.putExtra("POSITION", 0) }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        requireActivity().finish()
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onClick(v: View) {
        // The checkbox test runs before the when, so the phone and account links are blocked too
        // until the user agrees, not just WeChat.
        if (!requireView().findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked) {
            ToastUtil.showToastRes(R.string.toast_agree, true)
            return
        }
        when (v.id) {
            R.id.login_btn_WeChat -> loginWithWeChat()
            R.id.login_tv_Account -> start(LoginAccountFragment())
            R.id.login_tv_Phone -> start(LoginPhoneFragment())
        }
    }

    fun loginWithWeChat() {
        if (WX.api.isWXAppInstalled) {
            val req = SendAuth.Req()
            // The state value set here arrives back with the auth code and is forwarded to login
            // as args[1].
            req.scope = "snsapi_userinfo"
            req.state = "com_ralranix_iot_dm_app"
            WX.api.sendReq(req)
        } else {
            ToastUtil.showToast("尚未安装微信")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CommonShapeButton>(R.id.login_btn_WeChat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.login_tv_Phone).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.login_tv_Account).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener {
            var intent = Intent(requireContext(), MainActivity::class.java).apply { this.putExtra("POSITION", 0) }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            requireActivity().finish()
        }
        requireView().findViewById<TextView>(R.id.tv_agreement).apply {
            // Assigning flags replaces all existing paint flags, which is why anti-aliasing has to
            // be turned back on on the next line.
            this.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            this.paint.isAntiAlias = true
        }.setOnClickListener { openWebPage(getString(R.string.agreement_url)) }

        requireView().findViewById<TextView>(R.id.tv_policy).apply {
            this.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            this.paint.isAntiAlias = true
        }.setOnClickListener { openWebPage(getString(R.string.policy_url)) }
    }

    fun openWebPage(url: String) {
        val webFragment = WebFragment().apply { setUrl(url) }
        this.start(webFragment)
    }

    // Posted after WeChat authorization: args[0] is the auth code, args[1] the state
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeChatLogin(args: Array<String>) {
        // This expects at least two elements, and a shorter array throws an index exception before
        // login runs.
        login(args[0], args[1])
    }

    fun login(code: String, state: String) {
        // The coroutine runs on Main so the loading dialog and activity calls touch the UI on the
        // main thread. GlobalScope is not tied to the fragment, so activity may be gone by the
        // time it resumes, which the safe calls tolerate.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val reqWeChat = ReqWeChat(code, state, "")
                LoginHelper.loginByWeChat(reqWeChat, false)
                dismissLoading()
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            } catch (e: Exception) {
                // dismissLoading is called on both the success and failure paths, so the loading
                // indicator is cleared whether or not login throws.
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }
}
