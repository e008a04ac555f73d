/*
 * Keeps the logged-in user's state: the session string and IotUser in memory, and the account,
 * permit and login way in PreferenceStore. The WeChat, phone-code and password logins each run a
 * blocking Retrofit call on Dispatchers.IO. Each then passes the RespUser to finishLogin, which
 * stores the state, posts operate event 1 and registers the push token. loginWithPermit replays a
 * stored permit through the call chosen by the saved way, and clearLoginState resets everything
 * and posts event 0. sendVerifyCode, fetchWeChatUser and loginWithPermit call execute() on the
 * caller's thread, so they block it.
 */
package app.login.domain

import app.net.api.CloudApiClient
import app.net.api.ServiceFactory
import app.net.api.WxUserApi
import app.prefs.PreferenceStore
import app.util.EventBusHelper
import app.util.JsonUtil
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.login.data.IotUser
import com.ralranix.iot.dm.app.login.data.ReqPhone
import com.ralranix.iot.dm.app.login.data.ReqVerifyCode
import com.ralranix.iot.dm.app.login.data.ReqWeChat
import com.ralranix.iot.dm.app.login.data.RespUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import java.util.Locale

object LoginHelper {
    /**
     * Set from the server response on every login and by loginWithPermit; clearLoginState sets it
     * to an empty string, not null.
     */
    var session: String? = null

    /**
     * Filled asynchronously by getIotUserInfo, so it stays at its previous value until that
     * request returns, and becomes null if the response has no body.
     */
    var iotUser: IotUser? = null
        private set

    fun getAccount(): String {
        return PreferenceStore.getString("account", "")
    }

    fun getPermit(): String? {
        return PreferenceStore.getString("Permit", null)
    }

    /**
     * -1 means no way is saved; finishLogin stores 1 for phone or password and 0 for WeChat.
     */
    fun getLoginWay(): Int {
        return PreferenceStore.getInt("way", -1)
    }

    /**
     * Stores the WeChat profile as JSON under "WX" plus the account, so account "abc" gives the
     * key "WXabc"; body()!! throws if the response has no body.
     */
    fun fetchWeChatUser(accessToken: String, openId: String, account: String) {
        val respWXUser = ServiceFactory.instance
            .createService("https://api.weixin.qq.com/", WxUserApi::class.java)
            .getWxUserInfo(accessToken, openId)
            .execute().body()!!
        val json = JsonUtil.gson.toJson(respWXUser)
        PreferenceStore.putString("WX" + account, json)
    }

    /**
     * 获取返回用户的账号
     */
    private fun getUserAccount(respUser: RespUser): String {
        //目前账号直接返回
        return respUser.account;
    }

    private fun registrationIdToService() {
        val registrationId = PreferenceStore.getString("registrationId", null)
        // Nothing is sent when no registration id is stored or it is empty.
        if (!registrationId.isNullOrEmpty()) {
            // 英文为0，其余语言为1
            val language = if (Locale.getDefault().language == "en") {
                0
            } else {
                1
            }
            // The registerPushToken response is never read; the caller does not wait for or see
            // the result.
            GlobalScope.launch(Dispatchers.IO) {
                CloudApiClient.instance.getApi().registerPushToken("android", language, registrationId).execute()
            }
        }
    }

    private fun saveAccount(account: String?) {
        PreferenceStore.putString("account", account)
    }

    private fun saveMasterAccount(masterAccount: String?) {

    }

    private fun savePermit(permit: String?) {
        PreferenceStore.putString("Permit", permit)
    }

    private fun saveLoginWay(way: Int) {
        PreferenceStore.putInt("way", way)
    }

    private fun postOperateNotify(operate: Int) {
        EventBusHelper.postEvent(EventOperateNotify(operate, null))
    }

    /**
     * A null respUser changes nothing; the IotUser fetch is launched, not awaited, so iotUser may
     * still be stale when this returns.
     */
    fun handleLoginResult(respUser: RespUser?, isSetSession: Boolean) {
        respUser?.let {
            if (isSetSession) {
                getIotUserInfo()
            }
            saveLoginUser(it)
        }
    }

    /**
     * 登录完成
     *
     * @param respUser 用户
     * @param permit   密钥
     * @param way      1为手机号登录，0为微信登录
     */
    private fun finishLogin(respUser: RespUser, permit: String, way: Int) {
        saveMasterAccount(respUser.master_account)
        // Session and preferences are written before postOperateNotify(1), so event listeners read
        // the new values.
        session = respUser.session
        saveAccount(getUserAccount(respUser))
        savePermit(permit)
        saveLoginWay(way)
        postOperateNotify(1)
        registrationIdToService()
    }

    fun getIotUserInfo() {
        // Launched without being awaited, so callers cannot know when iotUser has been replaced.
        GlobalScope.launch(Dispatchers.IO) {
            val response = CloudApiClient.instance.getApi().iotSession.execute()
            iotUser = response.body()
        }
    }

    fun sendVerifyCode(number: String, code: Int) {
        //海外手机号
        val isOverSea = code != 86
        val params = if (isOverSea) {
            JsonUtil.gson.toJson(ReqVerifyCode("$code$number", isOverSea))
        } else {
            JsonUtil.gson.toJson(ReqVerifyCode(number, isOverSea))
        }
        CloudApiClient.instance.getApi().verifyTelephone(
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), params
            )
        ).execute()
    }

    suspend fun loginByWeChat(bean: ReqWeChat, isSetSession: Boolean) {
        withContext(Dispatchers.IO) {
            val call = callWeChat(bean)
            val response = call.execute()
            val respUser = response.body()!!
            // The server's account_token is copied into the bean before serializing, so the stored
            // permit can replay callWeChat later.
            bean.account_token = respUser.account_token
            val permit = JsonUtil.gson.toJson(bean)
            finishLogin(respUser, permit, 0)
            // The WeChat profile is only fetched when isSetSession is false.
            if (!isSetSession) {
                fetchWeChatUser(respUser.access_token, respUser.openid, respUser.account)
            }
        }
    }

    suspend fun loginByPhone(phoneTelephone: String, phoneCode: String) {
        withContext(Dispatchers.IO) {
            val loginInfo = JsonUtil.gson.toJson(ReqPhone(phoneTelephone, phoneCode))
            val call =
                CloudApiClient.instance.getApi().loginByTelephone(
                    RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), loginInfo
                    )
                )
            val response = call.execute()
            val respUser = response.body()!!
            //记录密钥
            val permit = "{\"account\":\"" + phoneTelephone + "\"}"
            finishLogin(respUser, permit, 1)
        }
    }

    suspend fun loginByPassword(permitJson: String) {
        withContext(Dispatchers.IO) {
            val call = callPassword(permitJson)
            val response = call.execute()
            val respUser = response.body()!!//RespUser
            finishLogin(respUser, permitJson, 1)
        }
    }

    /**
     * Stores empty values instead of removing keys, so getPermit afterwards returns "" rather than
     * null.
     */
    fun clearLoginState() {
        saveMasterAccount(null)
        session = ""
        saveAccount("")
        savePermit("")
        saveLoginWay(-1)
        postOperateNotify(0)
    }

    private fun saveLoginUser(respUser: RespUser) {
        session = respUser.session
        saveMasterAccount(respUser.master_account)
        saveAccount(getUserAccount(respUser))
    }

    fun loginWithPermit(permitJson: String, isSetSession: Boolean) {
        // Any way other than 1, including -1 when nothing is saved, parses the permit as
        // ReqWeChat.
        val call: Call<RespUser> = if (getLoginWay() == 1) {
            callPassword(permitJson)
        } else {
            val bean = JsonUtil.gson.fromJson(permitJson, ReqWeChat::class.java)
            callWeChat(bean)
        }
        // Blocks the calling thread. A missing body is passed on as null, and finishLogin is not
        // called, so the permit, way and operate event stay unchanged while the push token is
        // still registered.
        val response = call.execute()
        val respUser = response.body()
        handleLoginResult(respUser, isSetSession)
        registrationIdToService()
    }

    /**
     * Only code, state and account_token are taken from the request bean.
     */
    private fun callWeChat(reqWeChat: ReqWeChat): Call<RespUser> {
        return CloudApiClient.instance.getApi()
            .wechatLogin(reqWeChat.code, reqWeChat.state, reqWeChat.account_token)
    }

    /**
     * The permit JSON is sent unchanged as the request body.
     */
    private fun callPassword(permit: String): Call<RespUser> {
        return CloudApiClient.instance.getApi().loginByPassword(
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), permit
            )
        )
    }
}
