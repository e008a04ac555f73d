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
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.util.JsonUtil
import com.ralranix.iot.dm.app.base.dialogs.BottomSheetShare
import com.ralranix.iot.dm.app.data.SensorWarnBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.device.alarm.AlarmFragment
import com.ralranix.iot.dm.app.device.info.FragmentClearData
import com.ralranix.iot.dm.app.device.info.FragmentLabelSetting
import com.ralranix.iot.dm.app.device.info.FragmentModifyName
import com.ralranix.iot.dm.app.device.info.FragmentNo
import com.ralranix.iot.dm.app.device.info.FragmentSoftwareVersion
import com.ralranix.iot.dm.app.device.setting.FragmentRemindSetting
import com.ralranix.iot.dm.app.device.setting.FragmentSettingFM1
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.login.data.ReqAccount
import com.ralranix.iot.dm.app.wxapi.WX
import kotlinx.coroutines.runBlocking
import me.yokeyword.fragmentation.SupportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Alarm thresholds, reminders, device settings and the device info screens, each opened from the
 * app's first screen the way the device info screen opens it, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    @Before
    fun startServer() = StandIn.start()

    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    private fun login(account: String) {
        runBlocking { LoginHelper.loginByPassword(JsonUtil.gson.toJson(ReqAccount(account, "$account-pass"))) }
        ConfigRepository.loadConfig()
    }

    private fun device(id: String): DeviceBean = CloudApiClient.instance.getApi().getDevice(id).execute().body()!!

    /** Opens the app's first screen and starts the screen on it, as its opener would. */
    private fun <T : SupportFragment> show(screen: T): T {
        val controller = Robolectric.buildActivity(MainActivity::class.java).also { opened.add(it) }.setup()
        ShadowLooper.idleMainLooper()
        (controller.get().supportFragmentManager.findFragmentById(R.id.fl_container) as SupportFragment).start(screen)
        ShadowLooper.idleMainLooper()
        return screen
    }

    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), what())
    }

    private fun SupportFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    private fun alarmScreen(id: String, external: Boolean) = show(AlarmFragment().apply {
        device = device(id)
        this.external = external
    })

    private fun row(screen: AlarmFragment, position: Int): View {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rv_alarm)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aTemperatureAlarmSetOnTheScreenReachesTheServerAndShowsWhenItReopens() {
        login("alice")
        val screen = alarmScreen("FM1-0001", false)
        row(screen, 0).findViewById<View>(R.id.sw_topic1).performClick()
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }

        assertEquals(mapOf("min" to -10.0, "max" to 40.0), device("FM1-0001").config.custom["temp_warn"])
        val again = alarmScreen("FM1-0001", false)
        val temperature = row(again, 0)
        assertTrue(temperature.findViewById<SwitchCompat>(R.id.sw_topic1).isChecked)
        assertEquals(View.VISIBLE, temperature.findViewById<View>(R.id.layout_range1).visibility)
        assertTrue(temperature.findViewById<TextView>(R.id.tv_range1_desc).text.contains("-10℃ - 40℃"))
        assertFalse(row(again, 1).findViewById<SwitchCompat>(R.id.sw_topic1).isChecked)
    }

    @Test
    fun externalModuleThresholdsGoToTheSensorAlarmOfTheHub() {
        login("alice")
        val screen = alarmScreen("HUB-0003", true)
        row(screen, 2).findViewById<View>(R.id.sw_topic1).performClick()
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }

        @Suppress("UNCHECKED_CAST")
        val alarm = device("HUB-0003").config.custom["sensor_alarm"] as Map<String, List<Map<String, Any>>>
        assertEquals(listOf(mapOf("key" to "ext-h1", "min" to 0.0, "max" to 100.0)), alarm["external"])
        assertTrue(row(alarmScreen("HUB-0003", true), 2).findViewById<SwitchCompat>(R.id.sw_topic1).isChecked)
    }

    @Test
    fun aSoilReminderIsSavedWithItsDepthAndShowsAgain() {
        login("bob")
        fun open() = show(FragmentRemindSetting().apply {
            val bean = device("SOIL-0005")
            setDevice(bean)
            setConfigSetting(DeviceHelper.createDeviceItem(bean.id, bean.config))
        })
        val screen = open()
        assertEquals("30cm", screen.requireView().findViewById<TextView>(R.id.tv_deep).text.toString())
        screen.click(R.id.sw_moisture)
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }

        val debug = device("SOIL-0005").config.debug
        assertEquals(mapOf("min" to 0.0, "max" to 100.0), debug["soil_mois_warn"])
        assertEquals("30", debug["soil_warn_depth"])
        val again = open().requireView()
        assertTrue(again.findViewById<SwitchCompat>(R.id.sw_moisture).isChecked)
        assertTrue(again.findViewById<SwitchCompat>(R.id.sw_temperature).isChecked)
    }

    @Test
    fun conductivityIsOnlyRemindedAt20cmSoOtherDepthsDropIt() {
        login("bob")
        val bean = device("SOIL-0005")
        val config = DeviceHelper.createDeviceItem(bean.id, bean.config)
        config.put("soil_EC_warn", mapOf("min" to 100, "max" to 900))
        val view = show(FragmentRemindSetting().apply { setDevice(bean); setConfigSetting(config) }).requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_conductivity).visibility)
        assertFalse(view.findViewById<SwitchCompat>(R.id.sw_conduction).isChecked)
    }

    @Test
    fun fm1CameraSettingsAreCommittedAndReadBack() {
        login("alice")
        fun open() = show(FragmentSettingFM1().apply {
            val bean = device("FM1-0001")
            device = bean
            configSetting = DeviceHelper.createDeviceItem(bean.id, bean.config)
        })
        val screen = open()
        screen.click(R.id.rb_continuous)
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }

        val custom = device("FM1-0001").config.custom
        assertEquals(1.0, (custom["camcfg"] as Map<*, *>)["reStitch"])
        assertEquals(900.0, custom["sleep"])
        assertEquals(R.id.rb_continuous, open().requireView().findViewById<android.widget.RadioGroup>(R.id.rg).checkedRadioButtonId)
    }

    @Test
    fun renamingTheDeviceReachesTheServer() {
        login("bob")
        val screen = show(FragmentModifyName().apply { device = device("SOIL-0005") })
        screen.requireView().findViewById<TextView>(R.id.et_Name).text = "Pear probe"
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }
        assertEquals("Pear probe", device("SOIL-0005").name)
    }

    @Test
    fun aNameIsCutTo15Characters() {
        login("bob")
        val name = show(FragmentModifyName().apply { device = device("SOIL-0005") }).requireView().findViewById<TextView>(R.id.et_Name)
        name.text = "Pear orchard probe"
        assertEquals("Pear orchard pr", name.text.toString())
    }

    @Test
    fun aTagTypedOnTheLabelScreenPutsTheDeviceInANewGroup() {
        login("bob")
        val screen = show(FragmentLabelSetting().apply { deviceInfo = device("SOIL-0005") })
        val selected = screen.requireView().findViewById<android.view.ViewGroup>(R.id.flowSelected)
        (0 until selected.childCount).map { selected.getChildAt(it) }.filterIsInstance<android.widget.EditText>().single().setText("Orchard")
        screen.click(R.id.btn_Right)
        waitFor { !screen.isAdded }
        assertEquals(listOf("Orchard"), device("SOIL-0005").groups!!.map { it.name })
    }

    @Test
    fun theDeviceQrCodeCarriesItsNumber() {
        login("alice")
        val view = show(FragmentNo().apply { device = device("FM1-0001") }).requireView()
        assertEquals("FM1-0001", view.findViewById<TextView>(R.id.tv_No).text.toString())
        assertNotNull(view.findViewById<ImageView>(R.id.iv_QrCode).drawable)
    }

    @Test
    fun autoUpgradeIsSwitchedOnTheServer() {
        login("bob")
        val screen = show(FragmentSoftwareVersion().apply { deviceBean = device("SOIL-0005") })
        screen.click(R.id.sw_update)
        waitFor { device("SOIL-0005").config.auto_upgrade == 1 }
    }

    @Test
    fun clearingTheDataNeedsTheConfirmationFirst() {
        login("bob")
        val screen = show(FragmentClearData.newInstance("SOIL-0005"))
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
        val card = show(FragmentNo().apply { device = device("FM1-0001") }).requireView()
        var sent: Boolean? = null
        val sheet = BottomSheetShare()
        sheet.setCallback { sent = WX.shareByMiniProgram("FM1-0001", "North weather station", WX.drawWXMiniBitmap(WX.viewShot(card))) }
        sheet.show((opened.last().get() as MainActivity).supportFragmentManager, "SHARE")
        ShadowLooper.idleMainLooper()
        sheet.view!!.findViewById<View>(R.id.iv_share_first).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(false, sent)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun externalAlarmItemsLeaveOutVariablesThatAreNoSensorOrHaveNoBounds() {
        login("alice")
        val variables = listOf(
            mapOf("key" to "a", "name" to "A", "type" to 1, "min" to -40, "max" to 80),
            mapOf("key" to "b", "name" to "B", "type" to 2),
            mapOf("key" to "c", "name" to "C", "type" to 100, "min" to 0, "max" to 1)
        )
        val items = AlarmItemBuilder.parseExternalSensorItems(variables, listOf(SensorWarnBean("a", 5, 30)))
        assertEquals(listOf("a"), items.map { it.key })
        assertEquals(5, items[0].warnMin)
    }

    @Test
    fun aThresholdForADeviceTheServerDoesNotKnowIsRefusedAndTheScreenStays() {
        login("alice")
        val screen = show(AlarmFragment().apply {
            device = device("HUB-0003").copy(id = "NO-SUCH-DEVICE")
            external = true
        })
        row(screen, 2).findViewById<View>(R.id.sw_topic1).performClick()
        screen.click(R.id.btn_Right)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(screen.isAdded)
    }
}
