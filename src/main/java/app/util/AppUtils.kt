/*
 * Handles app-wide language selection, pixel conversion, version lookup and screen metrics.
 * Language handling centres on getLocale, which turns a language code into a Locale using a
 * three-entry table. changeLanguage stores the chosen code and updates the current resources in
 * place, while wrapContext and createLocaleContext build a new context that carries the locale.
 * The metric and package helpers read through the App instance or a passed context and keep no
 * state of their own.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.ralranix.iot.dm.app.App;

import app.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Locale;

object AppUtils {

    @JvmField
    val instance = this

    /**
     * Holds the only language codes treated as supported; keys must match exactly, so "EN" or
     * "zh-CN" count as unsupported.
     */
    private val allLanguages = LocaleMap()

    private class LocaleMap : HashMap<String, Locale>(3) {
        init {
            put("zh", Locale.SIMPLIFIED_CHINESE)
            put("en", Locale.ENGLISH)
            put("ja", Locale.JAPAN)
        }
    }

    /**
     * Below API 24 the context comes back unchanged, so this method applies no locale there.
     */
    fun wrapContext(context: Context, language: String): Context {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language)
        }
        return context
    }

    /**
     * Stores the resolved locale's language code under "app_language", not the raw argument, so an
     * unsupported input saves the device default's code or "en".
     */
    fun changeLanguage(context: Context, newLanguage: String) {
        val resources = context.resources
        val configuration = resources.configuration
        val locale = getLocale(newLanguage)
        Log.d("TAG","locale -->"+locale.language)
        PreferenceStore.putString("app_language", locale.language)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale)
        } else {
            configuration.locale = locale
        }

        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5
     * + 0.5 = 28.
     */
    fun dp2px(dp: Int): Int {
        val scale = App.instance.resources.displayMetrics.density
        return (dp * scale + 0.5).toInt()
    }

    @TargetApi(Build.VERSION_CODES.N)
    fun createLocaleContext(context: Context, language: String): Context {
        var context = context
        val resources = context.resources
        val locale = getLocale(language)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        context = context.createConfigurationContext(configuration)
        return context
    }

    fun getVersionName(context: Context): String {
        val packageManager = context.packageManager
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            return "V" + packageInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return ""
        }

    }


    /**
     * Resolves in three steps. A supported code maps to its table entry. Otherwise the device
     * default locale is returned whole, region included, if its language matches any table entry.
     * Otherwise English is returned. Example: "fr" on a ja_JP device gives ja_JP, and on a de_DE
     * device gives English.
     */
    fun getLocale(language: String): Locale {
        if (isSupportLanguage(language)) {
            Log.d("TAG","isSupportLanguage----------------")
            return allLanguages[language]!!
        }
        val locale = Locale.getDefault()
        for (key in allLanguages.keys) {
            val safeLocale = allLanguages[key]!!
            if (TextUtils.equals(safeLocale.language, locale.language)) {
                return locale
            }
        }
        return Locale.ENGLISH
    }

    fun getStatusBarHeight(): Int {
        val resources = App.instance.resources
        val resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android")
        return resources.getDimensionPixelOffset(resourceId)
    }

    /**
     * Unlike getLocale, ignores the device default and falls straight back to "en".
     */
    fun getSupportedLanguage(language: String): String {
        if (isSupportLanguage(language)) {
            return language
        } else {
            return "en"
        }
    }

    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            versionCode = context.packageManager.getPackageInfo(
                    context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    fun isAppInstalled(packageName: String): Boolean {
        val packageInfos = App.instance.packageManager.getInstalledPackages(0)

        for (packageInfo in packageInfos) {
            if (packageInfo.packageName == packageName)
                return true
        }
        return false
    }

    fun isSupportLanguage(language: String): Boolean {
        return allLanguages.containsKey(language)
    }

    val screenWidth: Int
        get() {
            val displayMetrics = App.instance.resources.displayMetrics
            return displayMetrics.widthPixels
        }
}
