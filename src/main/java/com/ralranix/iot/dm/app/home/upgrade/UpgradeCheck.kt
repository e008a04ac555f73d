package com.ralranix.iot.dm.app.home.upgrade

import android.content.Context
import app.net.api.ServiceFactory
import app.net.api.UpgradeApi
import app.util.AppUtils
import com.ralranix.iot.dm.app.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The app's version check, run as the main screen opens: asks the server for the latest version
 * and keeps it in App.upgrade when it is newer than the installed one, for the me tab to offer.
 */
object UpgradeCheck {
    fun run(context: Context) {
        // Fire and forget. Any failure is only logged, and App.upgrade keeps its earlier value.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val latest = withContext(Dispatchers.IO) {
                    ServiceFactory.instance.createService("https://app.iot.example/", UpgradeApi::class.java)
                        .getUpgradeVersion().execute().body()
                }
                // A null body, or a version_code not above the installed one, leaves App.upgrade
                // unchanged. For example, 12 against an installed 12 is not an upgrade.
                if (latest != null && latest.version_code > AppUtils.getVersionCode(context)) {
                    App.instance.upgrade = latest
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
