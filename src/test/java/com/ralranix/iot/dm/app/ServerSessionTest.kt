package com.ralranix.iot.dm.app

import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.util.JsonUtil
import android.support.design.widget.TextInputLayout
import com.ralranix.iot.dm.app.login.data.ReqAccount
import com.ralranix.iot.dm.app.login.ui.LoginAccountFragment
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerSessionTest {

    @Before
    fun startServer() = StandIn.start()

    @Test
    fun expiredSessionLogsInAgainWithThePermitAndIsRetried() {
        runBlocking { LoginHelper.loginByPassword(JsonUtil.gson.toJson(ReqAccount("alice", "alice-pass"))) }
        LoginHelper.session = "expired"

        val response = CloudApiClient.instance.getApi().iotSession.execute()

        assertTrue(response.isSuccessful)
        assertEquals("alice", response.body()!!.account)
        assertNotEquals("expired", LoginHelper.session)
    }

    @Test
    fun aRefusedLoginShowsTheTextForItsStatusCode() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java)
        val activity = controller.setup().get()
        val login = LoginAccountFragment()
        activity.loadRootFragment(R.id.fl_container, login)
        ShadowLooper.idleMainLooper()
        login.requireView().findViewById<TextInputLayout>(R.id.loginTilAccount).editText!!.setText("alice")
        login.requireView().findViewById<TextInputLayout>(R.id.loginTilPassword).editText!!.setText("wrong")
        login.requireView().findViewById<android.view.View>(R.id.loginButton).performClick()

        val expected = activity.getString(R.string.password_error)
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast())
        controller.pause().stop().destroy()
    }
}
