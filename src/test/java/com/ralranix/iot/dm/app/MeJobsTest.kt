/*
 * These Robolectric tests drive the me tab of MainActivity and the screens it leads to: logout,
 * account deletion, personal info and its QR code, language, about, upgrade, sub-accounts and
 * device rights. Each outcome is checked on screen and again through CloudApiClient against the
 * server. The @Before hook logs in as alice. Helpers open the tab, read text by view id, click and
 * then drain the main looper, and look up dialogs by tag in a fragment's child manager. Tests that
 * change server data, such as the nickname or bob's sub-account and rights, put it back in a
 * finally block so later tests start from the same example data.
 */
package com.ralranix.iot.dm.app

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.home.WebFragment
import com.ralranix.iot.dm.app.home.upgrade.DownloadService
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.google.android.gms.common.util.Base64Utils
import com.ralranix.iot.dm.app.data.AuthorizedDeviceBean
import com.ralranix.iot.dm.app.data.AuthorizedDeviceBody
import com.ralranix.iot.dm.app.me.FragmentAbout
import com.ralranix.iot.dm.app.me.FragmentAccountAuthorized
import com.ralranix.iot.dm.app.me.FragmentAccountAuthorizedEdit
import com.ralranix.iot.dm.app.me.FragmentAccountScanAdd
import com.ralranix.iot.dm.app.me.FragmentAccountSearch
import com.ralranix.iot.dm.app.me.FragmentAuthorizedAddDevice
import com.ralranix.iot.dm.app.me.FragmentAuthorizedDevices
import com.ralranix.scannerlibrary.activity.CaptureActivity
import com.ralranix.iot.dm.app.me.FragmentLanguage
import com.ralranix.iot.dm.app.me.FragmentLogout
import com.ralranix.iot.dm.app.me.FragmentLogoutSucceed
import com.ralranix.iot.dm.app.me.FragmentMeV2
import com.ralranix.iot.dm.app.me.FragmentPersonalInfo
import com.ralranix.iot.dm.app.me.FragmentPersonalQRCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeJobsTest : Screens() {

    /**
     * Runs before every test, so each one starts logged in as alice. A test that needs another
     * account logs in again on top of that.
     */
    @Before
    fun logIn() = login("alice")

    /** Starts the app on the me tab, as the language screen and the tab bar do. */
    private fun openMeTab(): MainActivity {
        // POSITION 3 selects the me tab. The language test checks that the restarted activity
        // carries this same extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("POSITION", 3)
        val activity = open(MainActivity::class.java, intent)
        // The nickname fills in only after the account has loaded. Waiting for it means the tab's
        // rows exist before any click.
        waitFor { text(activity, R.id.tv_nickName).isNotEmpty() }
        return activity
    }

    /**
     * Gives "" when the view is missing and also when its text is null. Callers can therefore
     * compare with "", as the logout test does once the tab is cleared.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString() ?: ""

    private fun click(activity: Activity, id: Int) {
        // The click may post fragment transactions or dialogs to the main looper. Idling the
        // looper runs that work, so the next lookup finds the new screen.
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The cast throws if no fragment carries the tag, so the dialog must already be shown when
     * this is called.
     */
    private fun dialogIn(fragment: Fragment, tag: String) =
        fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment

    @Test
    fun logOutFromTheMeTabOpensTheLoginScreen() {
        val activity = openMeTab()
        assertEquals("Alice", text(activity, R.id.tv_nickName))
        click(activity, R.id.btn_logout)
        // FragmentMeV2 is nested inside a top-level fragment, so it is searched for among the
        // children of every fragment in the activity's manager. Its YesNo dialog lives in its own
        // child manager.
        val me = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .first { it is FragmentMeV2 }
        dialogIn(me, "YesNo").view!!.findViewById<View>(R.id.csbtn_Ok).performClick()

        var login: Intent? = null
        // Keeps the first intent found so that a later null does not overwrite it. The wait ends
        // once LoginActivity has been started.
        waitFor { login = login ?: startedActivity(LoginActivity::class.java); login != null }
        // A login way of -1 is what LoginHelper reports once no login is kept.
        assertEquals(-1, LoginHelper.getLoginWay())
        assertEquals("", text(activity, R.id.tv_nickName))
    }

    @Test
    fun cancelTheAccountAfterTheCountdown() {
        // Carol, bob's sub-account, is the account deleted.
        login("carol")
        val activity = openMeTab()
        click(activity, R.id.tv_nickName)
        // Opens the personal info screen through the nickname, then the logout row inside it.
        click(activity, R.id.fl_Logout)
        val logout = activity.shown<FragmentLogout>()!!
        val done = logout.view!!.findViewById<View>(R.id.btn_Done)
        // Done starts out disabled because of a countdown. Idling six seconds of looper time runs
        // the countdown out without any real waiting.
        assertTrue(!done.isEnabled)
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(done.isEnabled)
        done.performClick()
        ShadowLooper.idleMainLooper()
        // The dialog's left button, labelled Delete, deletes; the right one, Cancel, only closes.
        val dialog = dialogIn(logout, "DialogYesNoV2")
        // The button with the cancel id carries the confirm text, so clicking it below is the
        // deleting choice.
        assertEquals(activity.getString(R.string.logout_Confirm), (dialog.view!!.findViewById<TextView>(R.id.csbtn_cancel)).text)
        dialog.view!!.findViewById<View>(R.id.csbtn_cancel).performClick()

        waitFor { activity.shown<FragmentLogoutSucceed>() != null }
        assertEquals(-1, LoginHelper.getLoginWay())
        assertEquals("", LoginHelper.getAccount())
        // The account is gone: a login is refused as unknown, and bob's sub-accounts no longer list it.
        val refused = runCatching { login("carol") }.exceptionOrNull()
        // The refused login's exception is turned into user text by ErrorMessages and compared
        // with account_no_exist. If the login had succeeded, refused would be null and this
        // comparison would fail.
        assertEquals(activity.getString(R.string.account_no_exist), refused?.let { ErrorMessages.instance.describeError(it) })
        // Logs in as bob because the sub-account list is asked for as the parent account.
        login("bob")
        assertTrue(CloudApiClient.api.getSubAccounts().execute().body()!!.sub_accounts.none { it.account == "carol" })
    }

    @Test
    fun changeTheNicknameAndItShowsWhenTheTabReopens() {
        val activity = openMeTab()
        click(activity, R.id.tv_nickName)
        val info = activity.shown<FragmentPersonalInfo>()!!
        // Personal info shows the account id in lower case, unlike the nickname.
        assertEquals("alice", text(activity, R.id.tv_account))
        click(activity, R.id.fl_nickname)
        val input = dialogIn(info, "DialogInput")
        val field = input.view!!.findViewById<EditText>(R.id.et_input)

        // An empty nickname is refused in the dialog: it stays open with its hint as the reason.
        field.setText("  ")
        input.view!!.findViewById<View>(R.id.btn_Right).performClick()
        assertEquals(activity.getString(R.string.hint_Enter_Name), ShadowToast.getTextOfLatestToast())
        // isAdded still being true is how the dialog is seen to have stayed open.
        assertTrue(input.isAdded)

        field.setText("Alice Farm")
        input.view!!.findViewById<View>(R.id.btn_Right).performClick()
        // tv_nickname with a lower-case n is the personal info row, not the me tab's tv_nickName.
        waitFor { text(activity, R.id.tv_nickname) == "Alice Farm" }
        try {
            assertEquals("Alice Farm", CloudApiClient.api.getAccount().execute().body()!!.nickname)
            // Closing every screen and clearing opened forces openMeTab to build a fresh activity.
            // The nickname is then reloaded from the server instead of being left over on screen.
            closeScreens()
            opened.clear()
            assertEquals("Alice Farm", text(openMeTab(), R.id.tv_nickName))
        } finally {
            // Puts the example nickname back even when an assertion above has failed.
            CloudApiClient.api.updateAccount(mapOf("nickname" to "Alice")).execute()
        }
    }

    @Test
    fun personalQrCodeCarriesTheAccount() {
        val activity = openMeTab()
        click(activity, R.id.tv_nickName)
        click(activity, R.id.fl_QRCode)
        val qr = activity.shown<FragmentPersonalQRCode>()!!
        // tv_No shows the account name that the code is made from.
        assertEquals("alice", qr.view!!.findViewById<TextView>(R.id.tv_No).text.toString())
        assertNotNull(qr.view!!.findViewById<ImageView>(R.id.iv_QrCode).drawable)
    }

    @Test
    fun changeTheLanguageTellsTheServerAndReopensTheMeTab() {
        val activity = openMeTab()
        click(activity, R.id.fl_language_setting)
        val language = activity.shown<FragmentLanguage>()!!
        // Picks Japanese, then confirms with the right-hand button.
        click(activity, R.id.btn_Ja)
        language.view!!.findViewById<View>(R.id.btn_Right).performClick()

        var main: Intent? = null
        // The new language restarts MainActivity, and the intent is caught the same way the logout
        // test catches its intent.
        waitFor { main = main ?: startedActivity(MainActivity::class.java); main != null }
        assertEquals(3, main!!.getIntExtra("POSITION", -1))
        assertEquals("ja", PreferenceStore.getString("app_language", ""))
        // The restarted me tab shows its rows in Japanese.
        val restarted = open(MainActivity::class.java, main)
        waitFor { text(restarted, R.id.tv_nickName).isNotEmpty() }
        // The restarted tab must show this exact text in the bill record row.
        assertEquals("請求書", text(restarted, R.id.tv_bill_record))
    }

    @Test
    fun aboutOpensTheAgreementPage() {
        val activity = openMeTab()
        click(activity, R.id.tv_contact_us)
        assertNotNull(activity.shown<FragmentAbout>())
        click(activity, R.id.tv_user_services_agreement)
        // A non-empty url shows that the agreement page was given an address to load.
        assertTrue(activity.shown<WebFragment>()!!.url.isNotEmpty())
    }

    @Test
    fun theManifestsVersionShowsAndANewerOneIsOfferedAndDownloaded() {
        val activity = openMeTab()
        // The version text comes from the manifest.
        assertEquals("V1.0", text(activity, R.id.tv_version))
        // The upgrade offer is fetched in the background. Tapping the version before it arrives
        // would show no UPGRADE dialog.
        waitFor { App.instance.upgrade != null }
        click(activity, R.id.tv_version)
        val me = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .first { it is FragmentMeV2 }
        val dialog = dialogIn(me, "UPGRADE")
        dialog.view!!.findViewById<View>(R.id.btn_update_confirm).performClick()
        // Robolectric records started services instead of running them. The download service must
        // be started with the upgrade url as its data.
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(DownloadService::class.java.name, service.component!!.className)
        assertEquals(App.instance.upgrade!!.url, service.dataString)
    }

    /** The sub-accounts screen, opened from the me tab. */
    private fun openSubAccounts(): Pair<MainActivity, FragmentAccountAuthorized> {
        val activity = openMeTab()
        click(activity, R.id.tv_platform)
        val screen = activity.shown<FragmentAccountAuthorized>()!!
        // && binds tighter than ||, so the wait ends on a non-empty list, or on a visible empty
        // text that has content.
        waitFor { screen.view!!.findViewById<RecyclerView>(R.id.rv_account).adapter!!.itemCount > 0 || text(activity, R.id.tv_empty).isNotEmpty() && activity.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        return activity to screen
    }

    private fun row(list: RecyclerView, position: Int): View {
        // A RecyclerView makes view holders only after it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null. A 1000 by 2000 box is large enough for
        // the first rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Bob is alice's sub-account in the example data, with FM1-0001 and rights 48. */
    private fun restoreBob() {
        val api = CloudApiClient.api
        // Deleting first means the add below never meets an existing bob, whatever state the test
        // left behind.
        api.deleteSubAccount("bob").execute()
        api.addSubAccount(mapOf("account" to "bob")).execute()
        // 48 is the sum of the two rights 16 and 32. The rights test unticks 16 from this.
        api.addAuthorizedDevices("bob", AuthorizedDeviceBody().apply { items.add(AuthorizedDeviceBody.Item("FM1-0001", 48)) }).execute()
    }

    @Test
    fun addASubAccountBySearchAndGrantItADevice() {
        // With bob removed, alice has no sub-accounts, and the empty view checked below must show.
        CloudApiClient.api.deleteSubAccount("bob").execute()
        try {
            val (activity, _) = openSubAccounts()
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_empty).visibility)
            click(activity, R.id.account_search)
            val search = activity.shown<FragmentAccountSearch>()!!
            val field = search.view!!.findViewById<EditText>(R.id.et_search)
            field.setText("bob")
            // Sends the keyboard's search action, which is what starts the search here.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitFor { text(activity, R.id.tv_account) == "Bob" }
            click(activity, R.id.btn_add)

            // Elvis binds tighter than >, so a missing screen, view or adapter counts as zero
            // rows.
            waitFor { activity.shown<FragmentAuthorizedAddDevice>()?.view?.findViewById<RecyclerView>(R.id.rv_devices)?.adapter?.itemCount ?: 0 > 0 }
            val add = activity.shown<FragmentAuthorizedAddDevice>()!!
            val list = add.view!!.findViewById<RecyclerView>(R.id.rv_devices)
            val first = row(list, 0)
            val deviceName = first.findViewById<TextView>(R.id.item_device_name).text.toString()
            first.findViewById<View>(R.id.item_icon_selected).performClick()
            add.view!!.findViewById<View>(R.id.btn_Right).performClick()
            var granted = emptyList<AuthorizedDeviceBean>()
            // Polls the server until the grant shows up, because the grant is saved
            // asynchronously.
            waitFor { granted = CloudApiClient.api.getAuthorizedDevices("bob", 0, 20).execute().body()!!.items; granted.isNotEmpty() }
            assertEquals(1, granted.size)
            // A row may show the device's name or its id, so either is accepted.
            assertTrue(deviceName == granted[0].name || deviceName == granted[0].id)
            // 2032 is the rights value the server is expected to hold for a device granted from
            // this screen.
            assertEquals(2032, granted[0].rules)
        } finally {
            restoreBob()
        }
    }

    @Test
    fun scanningAnAccountQrCodeFindsTheAccount() {
        val (activity, _) = openSubAccounts()
        // With the camera permission granted, the scan click starts the scanner directly instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        click(activity, R.id.scan)
        val scanner = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scanner.intent.component!!.className)

        // Something else than an account code is refused.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("QR_CODE", "https://example.org/"))
        assertEquals(activity.getString(R.string.invalid_account_QR), ShadowToast.getTextOfLatestToast())
        // So is an account code whose account is not Base64.
        ShadowToast.reset()
        // Each earlier request has been answered, so every new code needs its own scan click.
        click(activity, R.id.scan)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("QR_CODE", "https://devices.example/qrcode?account=bobby"))
        assertEquals(activity.getString(R.string.invalid_account_QR), ShadowToast.getTextOfLatestToast())

        // Bob's own personal QR code, as his me tab shows it; he is already alice's sub-account.
        val code = "https://devices.example/qrcode?account=" + Base64Utils.encodeUrlSafe("bob".toByteArray())
        click(activity, R.id.scan)
        scan(activity, shadowOf(activity).nextStartedActivityForResult.intent, code)
        val scanAdd = activity.shown<FragmentAccountScanAdd>()!!.view!!
        waitFor { scanAdd.findViewById<TextView>(R.id.tv_account).text.toString() == "Bob" }
        val add = scanAdd.findViewById<TextView>(R.id.btn_add)
        // bob is already alice's sub-account, so the add button reads as added and cannot be
        // pressed.
        assertEquals(activity.getString(R.string.txt_added), add.text.toString())
        assertTrue(!add.isEnabled)
    }

    @Test
    fun changeTheRightsOfAGrantedDevice() {
        try {
            val (activity, screen) = openSubAccounts()
            // The swipe list wraps each row in its menu layout; the tap lands on the row itself.
            row(screen.view!!.findViewById(R.id.rv_account), 0).findViewById<View>(R.id.tv_account).performClick()
            ShadowLooper.idleMainLooper()
            waitFor { activity.shown<FragmentAuthorizedDevices>()?.view?.findViewById<RecyclerView>(R.id.rv_devices)?.adapter?.itemCount ?: 0 > 0 }
            val devices = activity.shown<FragmentAuthorizedDevices>()!!
            (row(devices.view!!.findViewById(R.id.rv_devices), 0).findViewById<View>(R.id.item_device_name).parent as View).performClick()
            ShadowLooper.idleMainLooper()
            val edit = activity.shown<FragmentAccountAuthorizedEdit>()!!
            val rights = edit.view!!.findViewById<RecyclerView>(R.id.rv_Permission)
            waitFor { rights.adapter!!.itemCount > 0 }
            // The first right (edit device, 16) is granted; untick it by tapping its row.
            val ticked = row(rights, 0).findViewById<View>(R.id.iv_select)
            assertEquals(View.VISIBLE, ticked.visibility)
            // Tapping the row toggles the right, which clears the tick seen above.
            tap(rights, row(rights, 0))
            edit.view!!.findViewById<View>(R.id.btn_Right).performClick()

            waitFor { activity.shown<FragmentAccountAuthorizedEdit>() == null }
            // Unticking 16 from 48 leaves 32.
            assertEquals(32, CloudApiClient.api.getAuthorizedDevices("bob", 0, 20).execute().body()!!.items[0].rules)
        } finally {
            restoreBob()
        }
    }

    @Test
    fun theJPushRegistrationIdReachesTheAppAtItsStart() {
        // Runs the startup work that the app posted when it was created.
        ShadowLooper.idleMainLooper()
        val app = RuntimeEnvironment.getApplication()
        // The id is read from the jpush_stand_in preferences and must match the copy the app keeps
        // under registrationId.
        val id = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("registration_id", null)
        assertNotNull(id)
        assertEquals(id, PreferenceStore.getString("registrationId", null))
    }
}
