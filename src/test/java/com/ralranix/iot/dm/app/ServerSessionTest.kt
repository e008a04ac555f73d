/*
 * Robolectric tests over the app's cloud client and login screen, using helpers inherited from
 * Screens. The first overwrites the stored session after a login, then checks that a session
 * request still succeeds for the same account and leaves a new session value behind. The second
 * types a wrong password and checks the toast text.
 */
package com.ralranix.iot.dm.app

import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import android.support.design.widget.TextInputLayout
import com.ralranix.iot.dm.app.login.ui.LoginAccountFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerSessionTest : Screens() {

    @Test
    fun expiredSessionLogsInAgainWithThePermitAndIsRetried() {
        login("alice")
        LoginHelper.session = "expired"

        val response = CloudApiClient.instance.getApi().iotSession.execute()

        assertTrue(response.isSuccessful)
        assertEquals("alice", response.body()!!.account)
        // Passes only if the client stored a fresh session rather than keeping the value
        // overwritten above.
        assertNotEquals("expired", LoginHelper.session)
    }

    @Test
    fun aRefusedLoginShowsTheTextForItsStatusCode() {
        val login = LoginAccountFragment()
        val activity = openLogin(login)
        login.requireView().findViewById<TextInputLayout>(R.id.loginTilAccount).editText!!.setText("alice")
        login.requireView().findViewById<TextInputLayout>(R.id.loginTilPassword).editText!!.setText("wrong")
        login.requireView().findViewById<android.view.View>(R.id.loginButton).performClick()

        val expected = activity.getString(R.string.password_error)
        waitFor { ShadowToast.getTextOfLatestToast() == expected }
        assertEquals(expected, ShadowToast.getTextOfLatestToast())
    }
}
