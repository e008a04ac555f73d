/*
 * Drives the device settings screens under Robolectric. Each test logs in and opens a device's
 * dashboard from the first screen, then its info screen, then a sub-screen for alarms, reminders,
 * settings, name, tags or info. It changes something and saves with the right-hand button, then
 * reads the device back from the server through the API client to check what was stored. The
 * helpers run in that order (dashboard, info, open), and each waits for the previous screen to
 * finish loading before the next click. Several tests reopen a screen to check the saved state
 * shows again. A few start one screen directly with a hand-built device, or call the alarm item
 * builders with no screen at all.
 */
package com.ralranix.iot.dm.app

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.alarm.config.AlarmItemBuilder
import app.config.ConfigRepository
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import com.ralranix.iot.dm.app.base.dialogs.BottomSheetShare
import com.ralranix.iot.dm.app.data.AlarmItemData
import com.ralranix.iot.dm.app.data.SensorWarnBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.device.alarm.AlarmFragment
import com.ralranix.iot.dm.app.device.info.FragmentClearData
import com.ralranix.iot.dm.app.device.info.FragmentDeviceInfo
import com.ralranix.iot.dm.app.device.detail.FragmentDetailDevice
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.ralranix.iot.dm.app.device.info.FragmentLabelSetting
import com.ralranix.iot.dm.app.device.info.FragmentModifyName
import com.ralranix.iot.dm.app.device.info.FragmentNo
import com.ralranix.iot.dm.app.device.info.FragmentSoftwareVersion
import com.ralranix.iot.dm.app.device.setting.FragmentRemindSetting
import com.ralranix.iot.dm.app.device.setting.FragmentSettingFM1
import com.ralranix.iot.dm.app.wxapi.WX
import me.yokeyword.fragmentation.SupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Alarm thresholds, reminders, device settings and the device info screens, each opened from the
 * app's first screen the way the device info screen opens it, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : Screens() {

    /**
     * Every test's login runs the base class's login first, then loads the config repository, so
     * the screens opened later find it loaded.
     */
    override fun login(account: String, password: String) {
        super.login(account, password)
        ConfigRepository.loadConfig()
    }

    /**
     * Fetches the device synchronously from the server, so checks read what the server holds
     * rather than a screen's copy; a reply with no body fails at the !!.
     */
    private fun device(id: String): DeviceBean = CloudApiClient.instance.getApi().getDevice(id).execute().body()!!

    /**
     * requireView throws if the fragment has no view yet, so this only works on a screen that has
     * been created.
     */
    private fun SupportFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /** Opens the device's dashboard from the app's first screen, as the home list does. */
    private fun dashboard(id: String): FragmentDetailDevice {
        val screen = openFromHome(id)
        // The dashboard counts as ready once its name label shows the name the server holds; the
        // device is fetched again on each poll.
        waitFor { screen.requireView().findViewById<TextView>(R.id.device_base_info_name).text.toString() == device(id).name }
        return screen
    }

    /** Opens the device's info screen from its dashboard's top right button (through its menu on a hub). */
    private fun info(id: String): FragmentDeviceInfo {
        val dashboard = dashboard(id)
        // On a device whose top right button shows a menu, the next lines click the menu's info
        // item. When no popup is showing, the null checks skip that step, and the button itself
        // must have opened the info screen.
        dashboard.click(R.id.topRight)
        ShadowLooper.idleMainLooper()
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.findViewById<View>(R.id.tv_info)?.performClick()
        ShadowLooper.idleMainLooper()
        // Screens are looked up with their class name as the tag, so this cast fails if the info
        // screen was never started.
        val screen = dashboard.requireFragmentManager().findFragmentByTag(FragmentDeviceInfo::class.java.name) as FragmentDeviceInfo
        // The info screen is ready once no loading dialog is showing and the mode label has text.
        waitFor { screen.loadingDialog == null && screen.requireView().findViewById<TextView>(R.id.tv_mode).text.isNotEmpty() }
        return screen
    }

    /** Clicks a row of the device info screen and returns the screen it opens. */
    private inline fun <reified T : android.support.v4.app.Fragment> open(info: FragmentDeviceInfo, row: Int): T {
        info.click(row)
        // Idling the looper commits the started fragment before the lookup; a missing screen or
        // one of another type makes the cast throw.
        ShadowLooper.idleMainLooper()
        return info.requireFragmentManager().findFragmentByTag(T::class.java.name) as T
    }

    /**
     * The same tv_alarm row opens FragmentRemindSetting on SOIL-0005, so this helper only suits
     * devices whose row opens AlarmFragment.
     */
    private fun alarmScreen(id: String) = open<AlarmFragment>(info(id), R.id.tv_alarm)

    private fun row(screen: AlarmFragment, position: Int): View {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rv_alarm)
        // Measuring and laying out the list by hand, 480 wide and at most 2000 tall, makes it bind
        // view holders for the rows that fit. A position with no bound holder returns null, and
        // the !! then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Switches on the first alarm of the device's alarm screen and saves it; returns the device's settings after. */
    private fun switchOnFirstAlarm(id: String): Map<String, Any?> {
        val screen = alarmScreen(id)
        // The first switch of row 0 turns that alarm on.
        row(screen, 0).findViewById<View>(R.id.sw_topic1).performClick()
        screen.click(R.id.btn_Right)
        // The test reads the server only after the screen is no longer added, that is once saving
        // has closed it.
        waitFor { !screen.isAdded }
        return device(id).config.custom
    }

    @Test
    fun aTemperatureAlarmSetOnTheScreenReachesTheServerAndShowsWhenItReopensTillItIsTurnedOff() {
        login("alice")
        // Worked example: switching on FM1-0001's first alarm stores temp_warn with min -10.0 and
        // max 40.0, compared as the Doubles the parsed reply holds.
        assertEquals(mapOf("min" to -10.0, "max" to 40.0), switchOnFirstAlarm("FM1-0001")["temp_warn"])
        val again = alarmScreen("FM1-0001")
        val temperature = row(again, 0)
        assertTrue(temperature.findViewById<SwitchCompat>(R.id.sw_topic1).isChecked)
        assertEquals(View.VISIBLE, temperature.findViewById<View>(R.id.layout_range1).visibility)
        // Reopened, row 0 shows its switch checked, its range visible and its text -10℃ - 40℃; row
        // 1 was never switched on and stays unchecked.
        assertTrue(temperature.findViewById<TextView>(R.id.tv_range1_desc).text.contains("-10℃ - 40℃"))
        assertFalse(row(again, 1).findViewById<SwitchCompat>(R.id.sw_topic1).isChecked)

        // Turned off, the alarm's threshold leaves the server.
        temperature.findViewById<View>(R.id.sw_topic1).performClick()
        again.click(R.id.btn_Right)
        waitFor { !again.isAdded }
        // Switching off removes the key from custom altogether, and a third opening shows the
        // switch off again.
        assertFalse(device("FM1-0001").config.custom.containsKey("temp_warn"))
        assertFalse(row(alarmScreen("FM1-0001"), 0).findViewById<SwitchCompat>(R.id.sw_topic1).isChecked)
    }

    @Test
    fun aRainfallAlarmIsKeptUnderItsOwnKeyNotUnderIllumination() {
        login("alice")
        val custom = switchOnFirstAlarm("FM2-0002")
        // FM2-0002's first alarm is stored as rain_warn with 0.0 to 15.0, and no illum_warn key is
        // written beside it.
        assertEquals(mapOf("min" to 0.0, "max" to 15.0), custom["rain_warn"])
        assertFalse(custom.containsKey("illum_warn"))

        // A weather station's rainfall and illumination bounds are two alarms, not one.
        val config = DeviceHelper.createDeviceItem("IWS7-0001", device("FM2-0002").config.copy(custom = hashMapOf("illum_warn" to mapOf("min" to 100, "max" to 90000))))
        // The builder returns a pair; its second part holds the rows, and only the AlarmItemData
        // among them are kept.
        val items = AlarmItemBuilder.getWeatherStationItems(config, emptyList()).second.filterIsInstance<AlarmItemData>()
        val rain = items.single { it.type == 1004 }
        // The type 1004 item, taken here as rainfall, gets no bounds from illum_warn, while the
        // type 1003 item takes its min of 100.
        assertEquals(listOf(null, null), listOf(rain.warnMin, rain.warnMax))
        assertEquals(100, items.single { it.type == 1003 }.warnMin)
    }

    @Test
    fun externalModuleThresholdsGoToTheSensorAlarmOfTheHub() {
        login("alice")
        val screen = alarmScreen("HUB-0003")
        // Row 2 of the hub's alarm screen is an external module item; switching it on takes its
        // default range.
        row(screen, 2).findViewById<View>(R.id.sw_topic1).performClick()
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }

        @Suppress("UNCHECKED_CAST")
        val alarm = device("HUB-0003").config.custom["sensor_alarm"] as Map<String, List<Map<String, Any>>>
        assertEquals(listOf(mapOf("key" to "ext-h1", "min" to 0.0, "max" to 100.0)), alarm["external"])
        assertTrue(row(alarmScreen("HUB-0003"), 2).findViewById<SwitchCompat>(R.id.sw_topic1).isChecked)
    }

    @Test
    fun aSoilReminderIsSavedWithItsDepthAndShowsAgain() {
        login("bob")
        // A local function, so each call goes through info again and reopens a fresh reminder
        // screen.
        fun reminders() = open<FragmentRemindSetting>(info("SOIL-0005"), R.id.tv_alarm)
        val screen = reminders()
        // The depth label starts at 30cm, and the depth is later stored as the bare string "30".
        assertEquals("30cm", screen.requireView().findViewById<TextView>(R.id.tv_deep).text.toString())
        screen.click(R.id.sw_moisture)
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }

        // Reminders are kept in config.debug, not in custom as the alarms are.
        val debug = device("SOIL-0005").config.debug
        assertEquals(mapOf("min" to 0.0, "max" to 100.0), debug["soil_mois_warn"])
        assertEquals("30", debug["soil_warn_depth"])
        val again = reminders().requireView()
        assertTrue(again.findViewById<SwitchCompat>(R.id.sw_moisture).isChecked)
        // On reopening, the temperature switch also shows checked, though this test never clicked
        // it.
        assertTrue(again.findViewById<SwitchCompat>(R.id.sw_temperature).isChecked)
    }

    @Test
    fun conductivityIsOnlyRemindedAt20cmSoOtherDepthsDropIt() {
        login("bob")
        val bean = device("SOIL-0005")
        val config = DeviceHelper.createDeviceItem(bean.id, bean.config)
        // A conductivity bound of 100 to 900 is added by hand. The screen is then started straight
        // from the first screen with this config, at the device's 30cm depth.
        config.put("soil_EC_warn", mapOf("min" to 100, "max" to 900))
        val view = startFromMain(FragmentRemindSetting().apply { setDevice(bean); setConfigSetting(config) }).requireView()
        // At 30cm the conductivity row is hidden, and its switch stays off despite the bound in
        // the config.
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_conductivity).visibility)
        assertFalse(view.findViewById<SwitchCompat>(R.id.sw_conduction).isChecked)
    }

    @Test
    fun fm1CameraSettingsAreCommittedAndReadBack() {
        login("alice")
        fun settings() = open<FragmentSettingFM1>(info("FM1-0001"), R.id.tv_config_setting)
        val screen = settings()
        // Picking continuous and saving writes camcfg.reStitch 1.0 and sleep 900.0 into custom;
        // reopening shows rb_continuous checked.
        screen.click(R.id.rb_continuous)
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }

        val custom = device("FM1-0001").config.custom
        assertEquals(1.0, (custom["camcfg"] as Map<*, *>)["reStitch"])
        assertEquals(900.0, custom["sleep"])
        assertEquals(R.id.rb_continuous, settings().requireView().findViewById<android.widget.RadioGroup>(R.id.rg).checkedRadioButtonId)
    }

    @Test
    fun aDeviceHandedOnInABundleCanBeWrittenOutWithTheAppsState() {
        login("alice")
        // The dashboard hands the edited device back this way; Android writes it out when it keeps the app's state.
        val bundle = android.os.Bundle().apply { putSerializable("DATA", device("FM1-0001")) }
        android.os.Parcel.obtain().writeBundle(bundle)
    }

    @Test
    fun renamingTheDeviceReachesTheServer() {
        login("bob")
        val info = info("SOIL-0005")
        // The rename screen opens from the modify icon on the info screen.
        val screen = open<FragmentModifyName>(info, R.id.iv_modify)
        screen.requireView().findViewById<TextView>(R.id.et_Name).text = "Pear probe"
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }
        assertEquals("Pear probe", device("SOIL-0005").name)
        // The info screen still on the stack shows the new name without being reopened.
        assertEquals("Pear probe", info.requireView().findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun aNameIsCutTo15Characters() {
        login("bob")
        val name = startFromMain(FragmentModifyName().apply { device = device("SOIL-0005") }).requireView().findViewById<TextView>(R.id.et_Name)
        // Setting 18 characters leaves the first 15, "Pear orchard pr", so the cut happens as the
        // text is set, before any save.
        name.text = "Pear orchard probe"
        assertEquals("Pear orchard pr", name.text.toString())
    }

    @Test
    fun aTagTypedOnTheLabelScreenPutsTheDeviceInANewGroup() {
        login("bob")
        val info = info("SOIL-0005")
        val screen = open<FragmentLabelSetting>(info, R.id.layout_label)
        val selected = screen.requireView().findViewById<android.view.ViewGroup>(R.id.flowSelected)
        (0 until selected.childCount).map { selected.getChildAt(it) }.filterIsInstance<android.widget.EditText>().single().setText("Orchard")
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }
        // The server then lists the device in one group only, named Orchard.
        assertEquals(listOf("Orchard"), device("SOIL-0005").groups!!.map { it.name })
        // The info screen's label updates after the screen closes, hence the wait rather than a
        // direct check.
        waitFor { info.requireView().findViewById<TextView>(R.id.tv_label).text.toString() == "Orchard" }
    }

    @Test
    fun hubSleepTimeIsCommittedFromItsSettings() {
        login("alice")
        // On the hub, the settings row opens FragmentSettingOther, with its energy block shown.
        val screen = open<com.ralranix.iot.dm.app.device.setting.FragmentSettingOther>(info("HUB-0003"), R.id.tv_config_setting)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.fl_energy).visibility)
        // A slider value of 3.0 is saved as sleep 1800.0.
        screen.requireView().findViewById<com.ralranix.iot.dm.app.widget.SeekBarAdvanceView>(R.id.sb_sleep).setValue(3.0)
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }
        assertEquals(1800.0, device("HUB-0003").config.custom["sleep"])
    }

    @Test
    fun aParallelCountOutside0To250IsRefusedAndOneInsideIsSaved() {
        login("alice")
        val screen = open<com.ralranix.iot.dm.app.device.setting.FragmentSettingOther>(info("HUB-0003"), R.id.tv_config_setting)
        val before = screen.requireView().findViewById<TextView>(R.id.tv_parallel).text.toString()
        screen.click(R.id.ll_parallel)
        ShadowLooper.idleMainLooper()
        // The input dialog is a child fragment of the settings screen, tagged DialogInput.
        val input = screen.childFragmentManager.findFragmentByTag("DialogInput")!!.view!!
        input.findViewById<android.widget.EditText>(R.id.et_input).setText("300")
        input.findViewById<View>(R.id.btn_Right).performClick()
        ShadowLooper.idleMainLooper()
        // 300 lies outside 0 to 250, so a toast with those bounds appears; the expected text is
        // formatted with 0L and 250L, and the label keeps its old value.
        assertEquals(screen.getString(R.string.input_error_number, 0L, 250L), ShadowToast.getTextOfLatestToast())
        assertEquals(before, screen.requireView().findViewById<TextView>(R.id.tv_parallel).text.toString())
        input.findViewById<android.widget.EditText>(R.id.et_input).setText("4")
        input.findViewById<View>(R.id.btn_Right).performClick()
        ShadowLooper.idleMainLooper()
        // 4 is accepted and shown at once, but it reaches the server only after the screen's own
        // save, stored as 4.0.
        assertEquals("4", screen.requireView().findViewById<TextView>(R.id.tv_parallel).text.toString())
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }
        assertEquals(4.0, device("HUB-0003").config.custom["parallel"])
    }

    @Test
    fun publicSharingAndAlarmMessagesAreSwitchedOnTheServer() {
        login("bob")
        val info = info("SOIL-0005")
        info.click(R.id.sw_open)
        // Each switch here sends its change at once, with no save button. Waiting for the loading
        // dialog to go keeps the next click from landing while the first request runs.
        waitFor { info.loadingDialog == null && device("SOIL-0005").isShareEnable }
        info.click(R.id.sw_message)
        // Turning alarm messages off stores notify as 0.0.
        waitFor { info.loadingDialog == null && device("SOIL-0005").config.custom["notify"] == 0.0 }
        val again = info("SOIL-0005").requireView()
        assertTrue(again.findViewById<SwitchCompat>(R.id.sw_open).isChecked)
        assertFalse(again.findViewById<SwitchCompat>(R.id.sw_message).isChecked)
    }

    @Test
    fun unfollowingAfterTheWarningRemovesTheDevice() {
        login("bob")
        val info = info("FM2-0002")
        info.click(R.id.btn_delete)
        ShadowLooper.idleMainLooper()
        // Delete asks first in a YN_DIALOG child dialog; confirming unfollows the device and
        // closes the info screen.
        info.childFragmentManager.findFragmentByTag("YN_DIALOG")!!.view!!.findViewById<View>(R.id.csbtn_Ok).performClick()
        waitFor { !info.isAdded }
        assertFalse(device("FM2-0002").isFollow)
        // Following the device again afterwards undoes the change on the server.
        CloudApiClient.instance.getApi().followDevice(mapOf("device_id" to "FM2-0002")).execute()
    }

    @Test
    fun theDeviceQrCodeCarriesItsNumber() {
        login("alice")
        val view = open<FragmentNo>(info("FM1-0001"), R.id.iv_serial_surfix).requireView()
        assertEquals("FM1-0001", view.findViewById<TextView>(R.id.tv_No).text.toString())
        // Only the presence of a drawable is checked, not what the QR code holds.
        assertNotNull(view.findViewById<ImageView>(R.id.iv_QrCode).drawable)
    }

    @Test
    fun autoUpgradeIsSwitchedOnTheServer() {
        login("bob")
        val screen = open<FragmentSoftwareVersion>(info("SOIL-0005"), R.id.fl_software_version)
        // The switch sends its change at once; the test waits until the server's auto_upgrade
        // reads 1.
        screen.click(R.id.sw_update)
        waitFor { device("SOIL-0005").config.auto_upgrade == 1 }
    }

    @Test
    fun clearingTheDataNeedsTheConfirmationFirst() {
        login("bob")
        val screen = open<FragmentClearData>(info("SOIL-0005"), R.id.btn_clear_data)
        // The clear button starts disabled, and only ticking the confirm checkbox enables it;
        // clearing then asks again in a YN_DIALOG.
        assertFalse(screen.requireView().findViewById<View>(R.id.btn_clear).isEnabled)
        screen.click(R.id.cb_confirm)
        screen.click(R.id.btn_clear)
        ShadowLooper.idleMainLooper()
        val dialog = screen.childFragmentManager.findFragmentByTag("YN_DIALOG")!!
        dialog.view!!.findViewById<View>(R.id.csbtn_Ok).performClick()
        waitFor { !screen.isAdded }
    }

    @Test
    fun sharingTheDeviceCardHandsTheRequestToWeChatWhichIsAbsent() {
        login("alice")
        val dashboard = dashboard("FM2-0002")
        val real = WX.api
        val answers = mutableListOf<Pair<BaseReq, Boolean>>()
        // Wraps the real API by delegation, so each sendReq still reaches it while the request and
        // its answer are recorded. The real API is put back in finally, so later tests get it even
        // if an assertion fails.
        WX.api = object : IWXAPI by real {
            override fun sendReq(req: BaseReq): Boolean = real.sendReq(req).also { answers += req to it }
        }
        try {
            dashboard.click(R.id.btn_show_header)
            ShadowLooper.idleMainLooper()
            val sheet = dashboard.childFragmentManager.findFragmentByTag("SHARE") as BottomSheetShare
            sheet.view!!.findViewById<View>(R.id.iv_share_first).performClick()
            ShadowLooper.idleMainLooper()
            // The share sheet's first icon sends exactly one request: a mini program card titled
            // with the device's name, with a path ending in deviceId=FM2-0002.
            val (req, answer) = answers.single()
            val card = (req as SendMessageToWX.Req).message
            assertEquals("South soil station", card.title)
            assertTrue((card.mediaObject as WXMiniProgramObject).path.endsWith("deviceId=FM2-0002"))
            // With WeChat absent the send returns false, yet the sheet still closes.
            assertFalse(answer)
            assertFalse(sheet.isAdded)
        } finally {
            WX.api = real
        }
    }

    @Test
    fun externalAlarmItemsLeaveOutVariablesThatAreNoSensorOrHaveNoBounds() {
        login("alice")
        val variables = listOf(
            mapOf("key" to "a", "name" to "A", "type" to 1, "min" to -40, "max" to 80),
            mapOf("key" to "b", "name" to "B", "type" to 2),
            mapOf("key" to "c", "name" to "C", "type" to 100, "min" to 0, "max" to 1)
        )
        // Variable b has no min or max, and c, typed 100, is left out, so only a remains. Its
        // warnMin of 5 comes from the SensorWarnBean, not from its own range of -40.
        val items = AlarmItemBuilder.parseExternalSensorItems(variables, listOf(SensorWarnBean("a", 5, 30)))
        assertEquals(listOf("a"), items.map { it.key })
        assertEquals(5, items[0].warnMin)
    }

    @Test
    fun aThresholdForADeviceTheServerDoesNotKnowIsRefusedAndTheScreenStays() {
        login("alice")
        val screen = startFromMain(AlarmFragment().apply {
            // The hub's data is copied under an id the server does not know, with external set, so
            // row 2 is an external item as on the hub.
            device = device("HUB-0003").copy(id = "NO-SUCH-DEVICE")
            external = true
        })
        row(screen, 2).findViewById<View>(R.id.sw_topic1).performClick()
        screen.click(R.id.btn_Right)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // Saving fails at the server and shows a toast, and the screen stays added rather than
        // closing.
        assertTrue(screen.isAdded)
    }
}
