/*
 * Application subclass that sets up app-wide state once, in the main process only. Before the base
 * context is attached, it reads the saved language from PreferenceStore and wraps the context with
 * it. onCreate then returns early in any process whose name differs from the package name;
 * otherwise it stores the singleton, registers WeChat, reapplies the language, loads the carrier
 * table and starts push and crash reporting. The language is reapplied on every configuration
 * change. It also holds shared state: a lazily made video cache proxy, registered device ids, the
 * carrier cache and upgrade info.
 */
package com.ralranix.iot.dm.app

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Process
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import android.util.Log
import app.prefs.PreferenceStore
import app.util.AppUtils
import app.util.JsonUtil
import cn.jpush.android.api.JPushInterface
import com.tencent.bugly.crashreport.CrashReport
import com.ralranix.iot.dm.app.login.data.RespUpgrade
import com.ralranix.iot.dm.app.wxapi.WX
import com.danikula.videocache.HttpProxyCacheServer
import com.google.gson.internal.LinkedTreeMap
import java.util.Locale

class App: MultiDexApplication() {

  var videoProxy: HttpProxyCacheServer? = null

  /**
   * Ids accepted by registerDeviceId, kept in insertion order; that method never adds an id twice.
   */
  val deviceIds = ArrayList<String>()


  companion object {

    private const val DG_ID = "YOUR_BUGLY_APP_ID"

    // Assigned only in onCreate of the main process, so reading it in another process or before
    // onCreate throws, because it is lateinit.
    lateinit var instance: App

    // Uses the held video proxy when set; otherwise builds one with createVideoProxy.
    fun getVideoProxy(context: Context): HttpProxyCacheServer {
      // The cast requires the application class to be App.
      val app = context.applicationContext as App
      var videoProxy: HttpProxyCacheServer? = app.videoProxy

      if (videoProxy == null) {
        videoProxy = app.createVideoProxy()
        // Storing it back on the App means later calls from any Context reuse this one server.
        app.videoProxy = videoProxy
      }

      return videoProxy
    }
  }

  override fun attachBaseContext(base: Context) {
    // Must run before currentLanguage reads preferences, since attachBaseContext runs before
    // onCreate.
    PreferenceStore.init(base)
    val lang = currentLanguage(base)
    val newContext = AppUtils.wrapContext(base, lang)
    super.attachBaseContext(newContext)
  }


  /**
   * 获取最后一次设置的语言
   * @param context Context
   * @return String 语言代码
   */
  fun currentLanguage(context: Context): String  {
    // A null or blank saved value falls back to the device locale, e.g. nothing saved on a device
    // set to French gives "fr".
    return PreferenceStore.getString("app_language", null).let {
      if (it.isNullOrBlank()) {
        Locale.getDefault().language
      } else {
        it
      }
    }
  }

  fun currentProcessName(context: Context): String? {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Matches the running process by pid and gives null when no named entry matches.
    return activityManager.runningAppProcesses.find { it.pid == Process.myPid() && it.processName != null }?.processName
  }

  fun registerDeviceId(deviceId: String): Boolean {

    // Returns false without adding when the id is already present, so callers can tell a first
    // registration from a repeat.
    return if (deviceIds.indexOf(deviceId) > -1) {
      false
    } else {
      deviceIds.add(deviceId)
      true
    }

  }

  fun createVideoProxy(): HttpProxyCacheServer {
    return HttpProxyCacheServer(this)
  }

  /**
   * 应用程序首次启动时调用,注册微信
   */
  override fun onCreate() {
    super.onCreate()

    val processName = currentProcessName(this)
    // Any other process stops here, so instance stays unset there and the setup below runs only in
    // the main process.
    if (!TextUtils.equals(packageName, processName)) return

    instance = this


    // 将该app注册到微信
    WX.register(this)
    changeLanguage() //初始化获取语言


    appCache = JsonUtil.readMncTable()

    JPushInterface.setDebugMode(true)
    JPushInterface.init(this)

    CrashReport.initCrashReport(this, DG_ID, false)

  }


  /**
   * 本地缓存的公共数据，{运营商，{mnc，运营商名称}}
   */
  var appCache: LinkedTreeMap<String, LinkedTreeMap<String, String>>? = null


  /**
   * 版本升级信息
   */
  var upgrade: RespUpgrade? = null

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    Log.i("CYC","onConfigurationChanged  ->")
    // Keeps the saved language in effect after the system configuration changes.
    changeLanguage()
  }

  /**
   * 改变语言
   */
  fun changeLanguage() {
    // The saved or default code goes through getSupportedLanguage before it is applied.
    AppUtils.changeLanguage(this, AppUtils.getSupportedLanguage(currentLanguage(this)))

  }


}
