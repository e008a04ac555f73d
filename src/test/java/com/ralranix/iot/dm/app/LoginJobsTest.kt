/*
 * Runs each way of logging in through the real login screens against the server that Screens
 * starts, and checks the outcome where the app keeps it: LoginHelper's account and session,
 * PreferenceStore, and the next activity started. The WeChat reply is injected with weChatReplies,
 * and the texted code is fetched from the server by a direct HTTP call. Timing rules are checked
 * by moving the main looper's clock forward or by seeding PreferenceStore.
 */
package com.ralranix.iot.dm.app

import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.login.domain.LoginHelper
import app.prefs.PreferenceStore
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.login.ui.LoginAccountFragment
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.ralranix.iot.dm.app.login.ui.LoginPhone2Fragment
import com.ralranix.iot.dm.app.login.ui.LoginPhoneFragment
import com.ralranix.iot.dm.app.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest : Screens() {

    @Test
    fun weChatSignInLogsInWithTheCodeWeChatSendsBack() {
        val login = open(LoginActivity::class.java)
        ShadowLooper.idleMainLooper()
        // Delivers a SendAuth reply carrying a code to WXEntryActivity; errCode 0 is the SDK's
        // success code.
        weChatReplies(SendAuth.Resp().apply { code = "wx-code-alice"; state = "com_ralranix_iot_dm_app"; errCode = 0 }, WXEntryActivity::class.java)

        waitFor { login.isFinishing }
        // Success shows as the login activity finishing; the -1 default makes a missing way
        // preference fail the check.
        assertEquals(0, PreferenceStore.getInt("way", -1))
        assertEquals("alice", LoginHelper.getAccount())
    }

    @Test
    fun accountLoginOpensTheFirstTab() {
        val login = LoginAccountFragment()
        openLogin(login)
        login.requireView().findViewById<TextInputLayout>(R.id.loginTilAccount).editText!!.setText("bob")
        login.requireView().findViewById<TextInputLayout>(R.id.loginTilPassword).editText!!.setText("bob-pass")
        login.requireView().findViewById<View>(R.id.loginButton).performClick()

        var main: Intent? = null
        // nextStartedActivity removes each start it returns, so the first MainActivity intent is
        // kept in main instead of being fetched again; starts of other activities are dropped
        // along the way.
        waitFor { main = main ?: startedActivity(MainActivity::class.java); main != null }
        assertEquals(0, main!!.getIntExtra("POSITION", -1))
        assertEquals("bob", LoginHelper.getAccount())
    }

    @Test
    fun aRestartedAppLogsInAgainWithTheSavedPermitAndFetchesTheUser() {
        login("alice")
        // The session lives in memory only: a restart loses it, the saved permit stays.
        LoginHelper.session = null
        open(MainActivity::class.java)
        // Opening the main screen is what logs in again; the wait holds once a new session is set
        // and the user fetched for alice.
        waitFor { !LoginHelper.session.isNullOrBlank() && LoginHelper.iotUser?.account == "alice" }
    }

    @Test
    fun phoneLoginWithTheTextedCode() {
        val phone = LoginPhoneFragment()
        val activity = openLogin(phone)
        phone.requireView().findViewById<EditText>(R.id.et_phone).setText("13900000002")
        phone.requireView().findViewById<View>(R.id.btn_get_code).performClick()
        // Asking for a code moves the login screen to the code entry page once the request
        // answers.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fl_container) is LoginPhone2Fragment }
        val second = activity.supportFragmentManager.findFragmentById(R.id.fl_container) as LoginPhone2Fragment
        // Away to read the text and back: the resend countdown still ends after its minute.
        opened.last().pause().resume()
        // Runs the looper 61 seconds ahead, just past the minute, after which the resend button
        // must be enabled again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertTrue(second.requireView().findViewById<TextView>(R.id.tv_again_send).isEnabled)

        // The stand-in texts the code; the test asks for a fresh one as the phone's owner would.
        val body = RequestBody.create(MediaType.parse("application/json"), "{\"number\":\"13900000002\",\"international\":false}")
        // POSTs the number as JSON to the server named by the iot.server system property and reads
        // verification_code from the reply.
        val sent = OkHttpClient().newCall(Request.Builder().url(System.getProperty("iot.server") + "/api/login/telephone/code").post(body).build()).execute()
        val code = JSONObject(sent.body()!!.string()).getString("verification_code")

        second.requireView().findViewById<EditText>(R.id.et_authCode).setText(code)
        second.requireView().findViewById<View>(R.id.btn_login).performClick()
        var main: Intent? = null
        waitFor { main = main ?: startedActivity(MainActivity::class.java); main != null }
        // The assertion expects this number's account to be bob.
        assertEquals("bob", LoginHelper.getAccount())
    }

    @Test
    fun aSecondCodeForTheSameNumberWithinAMinuteIsRefused() {
        // Records a code request for this number as made just now, so the app treats the next
        // request as falling within the minute.
        PreferenceStore.putLong("13800000001", System.currentTimeMillis())
        val phone = LoginPhoneFragment()
        val activity = openLogin(phone)
        phone.requireView().findViewById<EditText>(R.id.et_phone).setText("13800000001")
        phone.requireView().findViewById<View>(R.id.btn_get_code).performClick()
        ShadowLooper.idleMainLooper()
        // Compares only the first five characters of the formatted warning, since the seconds the
        // app puts in may differ from 6; the formatted string must be at least five characters
        // long.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.request_too_frequent, "6").substring(0, 5)))
        // Once refused, the screen stays on the number entry page.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_container) is LoginPhoneFragment)
    }
}
