/*
 * Builds the account tab: a header with nickname and avatar, a horizontal strip of three cards
 * (storage, data service, voucher balance) kept in step with a tab bar, and a menu of navigation
 * rows, version upgrade and logout. onViewCreated registers with EventBus, may call loadContent,
 * then wires the views. loadContent starts two coroutines: one fetches the account and then loads
 * the avatar, the other fetches balance data that bindCardData turns into card items. Sub-screens
 * opened on the parent fragment return request codes 666 or 999, and onFragmentResult uses these
 * to refetch. One lazily built DownloadService intent is shared by the upgrade dialog, the
 * progress handler and onDestroy.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.adapter.OnItemClickListener
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import app.util.AppUtils
import app.util.EventBusHelper
import app.util.ImageLoader
import app.util.JsonUtil
import app.util.ToastUtil
import app.view.ViewClickHelper
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.App
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.DialogAppUpdate
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo
import com.ralranix.iot.dm.app.data.ItemCardData
import com.ralranix.iot.dm.app.data.PropertyBean
import com.ralranix.iot.dm.app.data.net.response.RespAccountBean
import com.ralranix.iot.dm.app.home.TabBaseFragment
import com.ralranix.iot.dm.app.home.WebFragment
import com.ralranix.iot.dm.app.home.upgrade.DownloadService
import com.ralranix.iot.dm.app.login.data.RespWXUser
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.ralranix.iot.dm.app.order.FragmentBillRecord
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentMeV2 : TabBaseFragment() {


    /**
     * Created once per fragment. bindCardData replaces its items, and the click listener reads
     * them back by position.
     */
    private val cardAdapter = CardAdapter()
    /**
     * Built lazily so the Intent is only made on first use, after the fragment has a context. The
     * same Intent object is then reused for startService and stopService.
     */
    private val serviceIntentLazy = lazy { Intent(context, DownloadService::class.java) }
    private val serviceIntent by serviceIntentLazy


    /**
     * The last account fetched by getAuthorizedPlatform. It is null until the first fetch succeeds
     * and is handed to FragmentPersonalInfo.
     */
    private var accountBean: RespAccountBean? = null

    /**
     * The counter is local to this call and captured by the listener. Taps 1–4 do nothing, tap 5
     * flips the DEBUG preference (default true), and every later tap only shows a toast, so the
     * flag flips once per setup.
     */
    private fun setupAvatarClick(){
        var count = 0
        requireView().findViewById<AppCompatImageView>(R.id.iv_avatar).setOnClickListener {
            count++
            if(count>5) {
                ToastUtil.showToast("环境已切换了，请重启App")
                return@setOnClickListener
            }
            if(count==5){
                //切换环境
               val isDebug =  PreferenceStore.getBoolean("DEBUG", true)
                PreferenceStore.putBoolean("DEBUG", !isDebug)
                ToastUtil.showToast("已切换为" + (if(isDebug) "生产库" else "开发库") + "，请重启App试试")
            }

        }
    }

    private fun setupTabs() {
        // The order must match the DISK, SIM, CASH card order in bindCardData, so that a tab
        // position equals a card position.
        val titles = arrayOf(R.string.space, R.string.flow,R.string.voucher)
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        titles.forEachIndexed { index, resId ->
            tabLayout.addTab(tabLayout.newTab().setText(resId))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selecting tab n scrolls the card list to card n.
                requireView().findViewById<RecyclerView>(R.id.rv_card).scrollToPosition(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun setupCardList() {
        val layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val cardRecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_card)
        cardRecyclerView.apply {
            this.layoutManager = layoutManager
            this.addItemDecoration( MarginItemDecoration(AppUtils.instance.dp2px(14), 0))
            this.adapter = cardAdapter
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
                    // The reverse link moves the tab indicator to the last card that is completely
                    // visible.
                    val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    tabLayout.setScrollPosition(lastVisibleItemPosition, 0f, true)
                }
            })
        }
        cardAdapter.setListener(object : OnItemClickListener{
            override fun onItemChildClick(view: View, position: Int) {
            }

            override fun onItemClick(view: View, position: Int) {
                // The type strings come from bindCardData. A null item or an unknown type does
                // nothing. All three screens use request code 999, so an OK result reloads the
                // cards.
                val item = cardAdapter.getItem(position)
                when(item?.type){
                    "DISK"->{
                        (parentFragment as SupportFragment).startForResult(StorageFragment(),999)
                    }
                    "SIM"->{
                        (parentFragment as SupportFragment).startForResult(FlowFragment(),999)
                    }
                    "CASH"->{
                        (parentFragment as SupportFragment).startForResult(VoucherFragment(),999)
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                 return false
            }
        })
    }

    /**
     * Shows loading and fetches the balance on the IO dispatcher. An exception is reported and
     * turned into a null result. Loading is dismissed before the isAdded check, so it closes even
     * when the fragment has been detached. A null result still binds three cards with default
     * values.
     */
    private fun loadCardData(){
        showLoading()
        GlobalScope.launch (Dispatchers.Main){
            val result = try {
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getBalance(LoginHelper.getAccount()).execute().body()
                }
            }catch (e:Exception){
                ErrorMessages.instance.showError(e)
                null
            }
            dismissLoading()
            if (!isAdded) return@launch
            bindCardData(result)
        }

    }


    private fun setupMenuItems() {
        val languageKey = "app_language"
        // The stored code defaults to "en". Any code other than "ja" or "en" shows the Chinese
        // label.
        val currentLanguageCode = PreferenceStore.getString(languageKey, "en")
        (requireView().findViewById<TextView>(R.id.tv_language)).text = when (currentLanguageCode) {
            "ja" -> {
                getString(R.string.japan)
            }
            "en" -> {
                getString(R.string.english)
            }
            else -> {
                getString(R.string.chinese)
            }
        }


        (requireView().findViewById<AppCompatTextView>(R.id.tv_nickName)).apply {
            ViewClickHelper.setOnClick(this) {
                // Passes the current accountBean, which may still be null if the fetch has not
                // finished. An OK result for 666 refetches the account.
                FragmentPersonalInfo().apply {
                    accountBean = this@FragmentMeV2.accountBean
                    (this@FragmentMeV2.parentFragment as SupportFragment).startForResult(this, 666)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_version).text = AppUtils.instance.getVersionName(requireContext())
        // The red point is added only when an upgrade record exists at setup time. The click
        // handler below checks again.
        if(App.instance.upgrade!=null){
            requireView().findViewById<TextView>(R.id.tv_version_title).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.my_icon_version,0,R.mipmap.my_icon_point,0)
        }

        ViewClickHelper.setOnClick(requireView().findViewById(R.id.tv_bill_record)) {
            (parentFragment as SupportFragment).start(FragmentBillRecord())
        }
        ViewClickHelper.setOnClick(requireView().findViewById(R.id.tv_platform)) {
            (parentFragment as SupportFragment).start(FragmentAccountAuthorized())
        }

        ViewClickHelper.setOnClick(requireView().findViewById<FrameLayout>(R.id.fl_language_setting)) {
            (parentFragment as SupportFragment).start(FragmentLanguage())
        }

        ViewClickHelper.setOnClick(requireView().findViewById(R.id.tv_help)) {
            WebFragment().apply {
                onUrlLoaded(this@FragmentMeV2.getString(R.string.help))
                url = "https://docs.example/community/blogdetail/4956"
                (this@FragmentMeV2.parentFragment as SupportFragment).start(this)
            }
        }

        ViewClickHelper.setOnClick(requireView().findViewById(R.id.tv_contact_us)) {
            (parentFragment as SupportFragment).start(FragmentAbout())
        }


        ViewClickHelper.setOnClick(requireView().findViewById<TextView>(R.id.tv_version)) {
            // Upgrade is read at click time. With no upgrade the user gets a newest-version toast.
            // Otherwise the confirm action sets the download URL as the intent data and starts
            // DownloadService, and progress then arrives through onUpgrade.
            val upgrade = App.instance.upgrade
            if (upgrade == null) {
                ToastUtil.showToastRes(R.string.newest_version, true)
            } else {
                val dialogAppUpgrade = DialogAppUpdate().apply {
                    version = upgrade.version_name
                    confirmListener = {
                        serviceIntent.data = Uri.parse(upgrade.url)
                        this@FragmentMeV2.activity!!.startService(serviceIntent)
                    }
                }
                dialogAppUpgrade.show(childFragmentManager, "UPGRADE")
            }


        }
        ViewClickHelper.setOnClick(requireView().findViewById(R.id.btn_logout)) {
            showExitDialog()
        }

    }



    private fun loadAvatar() {
        val account = LoginHelper.getAccount()
        val loginWay = LoginHelper.getLoginWay()
        // An avatar URL is used only when loginWay is 0 and the account is not blank. It is read
        // from JSON stored under "WX" plus the account (for example "WXabc" for account "abc") and
        // parsed into RespWXUser. Every other case yields an empty URL.
        val imgUrl = if (loginWay == 0){
            if(!account.isNullOrBlank()) {
                val config = PreferenceStore.getString("WX$account", "")
                if (TextUtils.isEmpty(config)) ""
                else { //需要我们自己处理微信头像
                    JsonUtil.gson
                        .fromJson(config, RespWXUser::class.java).headimgurl
                }
            }else {
                ""
            }
        } else ""

        // The placeholder resource is passed together with the possibly empty URL.
        ImageLoader.loadCircleImage(requireContext(),
            imgUrl,
            R.mipmap.my_img_userface,
            requireView().findViewById(R.id.iv_avatar)
        )
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, and request codes other than 666 and 999, are ignored.
        if(resultCode==Activity.RESULT_OK){
            when(requestCode){
                666-> {
                    getAuthorizedPlatform()
                }
                999->{
                    loadCardData()
                }
            }
        }
    }

    /**
     * The two fetches run in separate coroutines and are not ordered relative to each other.
     */
    override fun loadContent() {
        getAuthorizedPlatform()
        loadCardData()
    }

    override fun getLayoutId() = R.layout.fragment_main_me_v2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBusHelper.registerSubscriber(this)

        // Content loads here only when tabIndex is -1. For tabIndex 1, 2, 3 or 6, onSupportVisible
        // loads it instead.
        if(tabIndex == -1) loadContent()
        setupAvatarClick()
        setupTabs()
        setupCardList()
        setupMenuItems()


    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if(tabIndex==1||tabIndex==2||tabIndex==3||tabIndex==6){
            loadContent()
        }
        // The reset means later visibility changes do not reload until tabIndex is set again.
        tabIndex=-1
    }

    /**
     * The progress string must parse as an Int. A value of 1 disables the version row and shows
     * the updating text. Any other value is treated as failure: the service is stopped, the row is
     * re-enabled with the version name, and a failure toast appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgrade(progress: String) {
        val p = progress.toInt()
        if (p != 1) {
            activity!!.stopService(serviceIntent)
            requireView().findViewById<TextView>(R.id.tv_version).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_version).text = AppUtils.instance.getVersionName(requireContext())
            ToastUtil.showToastRes(R.string.update_fail, true)
        } else {
            requireView().findViewById<TextView>(R.id.tv_version).text = getString(R.string.update_ing)
            requireView().findViewById<TextView>(R.id.tv_version).isEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the service here ends a download still running when the fragment is destroyed.
        // Unregistering stops onUpgrade from receiving events afterwards.
        activity!!.stopService(serviceIntent)
        EventBusHelper.unregisterSubscriber(this)
    }


    /**
     * Confirm dismisses the dialog before starting logout.
     */
    private fun showExitDialog() {
        DialogYesNo().apply {
            message = this@FragmentMeV2.getString(R.string.confirm_Exit)
            onConfirm = {
                dismiss()
                logout()
            }
            show(this@FragmentMeV2.childFragmentManager, "YesNo")
        }
    }


    /**
     * The server call's response is not inspected, so any call that completes without throwing
     * counts as success. Only then are the views reset, the login state cleared and LoginActivity
     * started. On an exception the error is shown and the login state is kept.
     */
    private fun logout(){
        GlobalScope.launch(Dispatchers.Main){
            showLoading()
            try {
                withContext(Dispatchers.IO){
                    CloudApiClient.instance.api.getOfflineDevToken().execute()
                }
                dismissLoading()
                resetProfileViews()
                LoginHelper.clearLoginState()
                requireActivity().startActivity(Intent(requireContext(), LoginActivity::class.java))
            }catch (e:Exception){
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }


    /**
     * Clears the nickname and passes an empty URL so the avatar falls back to the placeholder.
     */
    private fun resetProfileViews() {
        val accountTextView = requireView().findViewById<AppCompatTextView>(R.id.tv_nickName)
        accountTextView.text = ""
        val avatarImageView = requireView().findViewById<AppCompatImageView>(R.id.iv_avatar)
        ImageLoader.loadCircleImage(requireContext(),
            "",
            R.mipmap.my_img_userface,
            avatarImageView
        )
    }



    private fun getAuthorizedPlatform() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val accountBean = withContext(Dispatchers.IO) {
                    // The !! turns a null body into an exception. That exception is caught below,
                    // so accountBean and the nickname keep their previous values.
                    CloudApiClient.instance.api.getAccount().execute().body()!!
                }
                this@FragmentMeV2.accountBean = accountBean
                requireView().findViewById<AppCompatTextView>(R.id.tv_nickName).text = accountBean.nickname
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The avatar is reloaded whether or not the fetch succeeded, as long as the fragment
            // still has a view.
            if (view != null) loadAvatar()

        }
    }





    /**
     * A null property or null fields give no alarm icons and a balance of 0. For example, with
     * storage isAlarm true and balance 12, the DISK card gets the tip icon and the CASH
     * description formats T_desc with 12.
     */
    private fun bindCardData(property: PropertyBean?) {
        val storageAlarm = property?.data_storage?.isAlarm?:false
        val serviceAlarm = property?.data_service?.isAlarm?:false
        val balance = property?.balance?:0
        val data = arrayOf(
            ItemCardData("DISK", R.drawable.my_bg_datastorage,
                R.drawable.my_icon_datastorage,
                if(storageAlarm) R.drawable.my_icon_tip else 0,
                R.string.space,
                getString(R.string.manager_storage)),
            ItemCardData("SIM", R.drawable.my_bg_dataservice,
                R.drawable.my_icon_dataservice,
                if(serviceAlarm) R.drawable.my_icon_tip else 0,
                R.string.flow,
                getString(R.string.flow)),
            ItemCardData("CASH", R.drawable.my_bg_coupon, R.drawable.my_icon_coupon, 0,
                R.string.voucher,
                getString(R.string.T_desc, balance)),
        )
        cardAdapter.replaceItems(data.asList())

    }


    /**
     * A nested class, so it holds no reference to the fragment. Each card's text, icons and
     * background come from its ItemCardData.
     */
    class CardAdapter : XAdapter<ItemCardData, RVHolder>(R.layout.item_card) {
        override fun onBindItem(holder: RVHolder, position: Int, item: ItemCardData?) {
            item?.let {
                val tvTitle = holder.getView<AppCompatTextView>(R.id.item_card_title)
                val tvDesc = holder.getView<AppCompatTextView>(R.id.item_card_desc)
                tvDesc.text = it.desc
                tvTitle.setText(it.titleRes)
                tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    it.iconStartRes, 0, it.iconEndRes, 0
                )
                val lp = holder.containerView.layoutParams
                // Each card is 60% of the screen width, truncated; for example, a screen width of
                // 1080 gives 648.
                lp.width = (AppUtils.instance.screenWidth * 0.6).toInt()
                holder.containerView.setBackgroundResource(it.bgRes)
                holder.containerView.layoutParams = lp
            }
        }

    }




}
