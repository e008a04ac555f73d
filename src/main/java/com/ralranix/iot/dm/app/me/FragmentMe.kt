/*
 * Runs the account tab: it shows the avatar, nickname, language and app version, and routes taps
 * to sub-screens through the parent fragment. When the view is created, the avatar is read from a
 * stored WeChat user JSON and the nickname is fetched on an IO coroutine. The version item starts
 * DownloadService with the upgrade URL, and String events from EventBus then update the version
 * label. Logout calls the API, clears the views and login state, then opens LoginActivity. The bus
 * subscription starts in onViewCreated and ends in onDestroy, which also stops the download
 * service.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import app.util.AppUtils
import app.util.EventBusHelper
import app.util.ImageLoader
import app.util.JsonUtil
import app.util.ToastUtil
import com.ralranix.iot.dm.app.App
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.DialogAppUpdate
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo
import com.ralranix.iot.dm.app.data.net.response.RespAccountBean
import com.ralranix.iot.dm.app.home.ContainerActivity
import com.ralranix.iot.dm.app.home.TabBaseFragment
import com.ralranix.iot.dm.app.home.WebFragment
import com.ralranix.iot.dm.app.home.upgrade.DownloadService
import com.ralranix.iot.dm.app.login.data.RespWXUser
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.ralranix.iot.dm.app.order.FragmentBillRecord
import kotlinx.android.synthetic.main.fragment_main_me.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class FragmentMe : TabBaseFragment() {
    override fun getLayoutId(): Int =
        R.layout.fragment_main_me

    /**
     * Lazy, so the context is read only on first use, after attach; one Intent instance is used
     * for both start and stop, so stopService targets the same service.
     */
    private val serviceIntent by lazy { Intent(context, DownloadService::class.java) }
    private val fragments = ArrayList<SupportFragment>()
    /**
     * Null until loadAccountInfo succeeds; it is handed to FragmentPersonalInfo as is, so opening
     * that screen before the fetch ends passes null.
     */
    private var accountBean: RespAccountBean? = null
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // 666 is the request code used when starting FragmentPersonalInfo; an OK result refetches
        // the nickname.
        if (resultCode == Activity.RESULT_OK && requestCode == 666) loadAccountInfo()
    }

    override fun loadContent() {
        updateAvatar()
        loadAccountInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity!!.stopService(serviceIntent)
        EventBusHelper.unregisterSubscriber(this)
    }

    /**
     * Receives every String posted to the bus while registered and parses it as an integer: 1
     * marks a running download, and any other number is treated as a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgrade(event: String) {
        // With no view the label cannot be touched, but a failed download still stops the service.
        if (view == null) {
            if (event.toInt() != 1) activity!!.stopService(serviceIntent)
            return
        }
        tv_version.apply {
            // Example: "1" disables the label and shows the updating text; "0" stops the service,
            // re-enables the label, restores the version name and shows the failure toast.
            if (event.toInt() != 1) {
                activity!!.stopService(serviceIntent)
                isEnabled = true
                text = AppUtils.getVersionName(this@FragmentMe.context!!)
                ToastUtil.showToastRes(R.string.update_fail, true)
            } else {
                text = getString(R.string.update_ing)
                isEnabled = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContent()
        setupLanguageItem()
        setupVersionItem()
        setupClickListeners()
        EventBusHelper.registerSubscriber(this)
    }

    private fun showLogoutDialog() {
        DialogYesNo().apply {
            setMsg(getString(R.string.confirm_Exit))
            setOnConfirm {
                dismiss()
                logout()
            }
            show(childFragmentManager, "YesNo")
        }
    }

    private fun clearUserInfoViews() {
        me_tv_name.text = ""
        tv_owner_device.text = ""
        ImageLoader.loadCircleImage(context!!, "", R.mipmap.my_img_userface, iv_avater)
    }

    override fun onTabSelected() {
        super.onTabSelected()
        // Only tab indices 0, 1, 2, 3 and 6 reload; the reset to -1 means a later selection
        // reloads only if tabIndex is set again.
        if (tabIndex == 0 || tabIndex == 1 || tabIndex == 2 || tabIndex == 3 || tabIndex == 6) {
            loadContent()
        }
        tabIndex = -1
    }
    private fun loadAccountInfo() {
        // The request runs on IO and the label is set on Main; a null body makes !! throw, which
        // is caught, so the previous accountBean and name stay.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                accountBean = withContext(Dispatchers.IO) {
                    CloudApiClient.api.getAccountInfo().execute().body()!!
                }
                me_tv_name.text = accountBean!!.nickname
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupClickListeners() {
        // Tapping the avatar five times toggles the "DEBUG" preference
        var clickCount = 0
        iv_avater.setOnClickListener {
            if (++clickCount > 5) {
                ToastUtil.showToast("环境已切换了，请重启App"); return@setOnClickListener
            }
            // DEBUG is read with default true and its inverse is written; the message is picked
            // from the value before the toggle.
            if (clickCount == 5)
                (PreferenceStore.getBoolean("DEBUG", true).also {
                    PreferenceStore.putBoolean("DEBUG", !it)
                }.let { if (it) "已切换为生产库" else "已切换为开发库" } + "，请重启App试试")
                    .let { ToastUtil.showToast(it) }
        }
        // Each navigation casts parentFragment to SupportFragment, so this screen must sit inside
        // one.
        me_tv_name.setOnClickListener {
            (parentFragment as SupportFragment)
                .startForResult(FragmentPersonalInfo().also { it.accountBean = accountBean }, 666)
        }
        // Click is consumed without any action
        tv_account_security.setOnClickListener(object : View.OnClickListener { override fun onClick(view: View?) { } })
        tv_bill_record.setOnClickListener {
            (parentFragment as SupportFragment).start(FragmentBillRecord())
        }
        tv_help.setOnClickListener {
            (parentFragment as SupportFragment).start(WebFragment().also {
                it.onUrlLoaded(getString(R.string.help))
                it.url = "https://help.example/community/blogdetail/4956"
            })
        }
        tv_about.setOnClickListener { (parentFragment as SupportFragment).start(FragmentAbout()) }
        btn_logout.setOnClickListener { showLogoutDialog() }
        ll_account_manage.setOnClickListener {
            (parentFragment as SupportFragment).start(FragmentAccountAuthorized())
        }
    }

    private fun setupLanguageItem() {
        // The default is "en"; any stored code other than "en" or "ja" shows the Chinese label.
        when (PreferenceStore.getString("app_language", "en")) {
            "en" -> getString(R.string.english)
            "ja" -> getString(R.string.japan)
            else -> getString(R.string.chinese)
        }.also { tv_language.text = it }
        fl_language.setOnClickListener {
            startActivity(Intent(context, ContainerActivity::class.java).apply {
                putExtra("FRAGMENT", 2)
            })
        }
    }

    private fun setupVersionItem() {
        tv_version.apply {
            text = AppUtils.getVersionName(this@FragmentMe.context!!)
            // The red point is added only if an upgrade is known when the item is set up.
            if (App.instance.upgrade != null) tv_version_name
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.my_icon_version, 0, R.mipmap.my_icon_point, 0)
            setOnClickListener {
                // The upgrade is read again at click time, so one that appears after setup still
                // opens the dialog.
                val upgrade = App.instance.upgrade
                if (upgrade == null) ToastUtil.showToastRes(R.string.newest_version, true)
                else DialogAppUpdate().apply {
                    version = upgrade.version_name
                    setConfirmListener {
                        // The download URL travels as the Intent data, and progress comes back
                        // through onUpgrade.
                        serviceIntent.data = Uri.parse(upgrade.url)
                        this@FragmentMe.activity!!.startService(serviceIntent)
                    }
                    show(this@FragmentMe.childFragmentManager, "UPGRADE")
                }
            }
        }
    }

    private fun logout() {
        // The loading indicator is shown before the call and dismissed on both paths; only a
        // thrown exception reaches the catch, where login state is kept.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    // The response is not inspected, so any completed call counts as success.
                    CloudApiClient.api.logout().execute()
                }
                dismissLoading()
                clearUserInfoViews()
                // Login state is cleared only after the views are blanked, then the login screen
                // is started from the parent with request code 1001.
                LoginHelper.clearLoginState()
                parentFragment!!.startActivityForResult(Intent(context, LoginActivity::class.java), 1001)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateAvatar() {
        var imgUrl = ""
        val account = LoginHelper.getAccount()
        // An avatar URL is looked up only for login way 0 with a non-blank account, from the
        // preference keyed "WX" plus the account, which holds RespWXUser JSON.
        if (LoginHelper.getLoginWay() == 0 && !account.isNullOrBlank()) {
            val wxAcct = PreferenceStore.getString("WX$account", "")
            if (!TextUtils.isEmpty(wxAcct)) {
                val wxUser = JsonUtil.gson.fromJson(wxAcct, RespWXUser::class.java)
                imgUrl = wxUser.headimgurl
            }
        }
        // In other cases imgUrl stays empty and the placeholder resource is passed alongside it.
        ImageLoader.loadCircleImage(context!!, imgUrl, R.mipmap.my_img_userface, iv_avater)
    }
}
