/*
 * Robolectric tests that drive the device dashboard, the controller dialog and the external module
 * screens for a hub, a soil station and an unknown id. Results are checked through direct
 * CloudApiClient calls. Each test logs in first, opens screens through Screens helpers and uses
 * waitFor for asynchronous answers, while ShadowLooper.idleMainLooper runs the posted work that
 * fragment transactions and dialogs need. fanSwitch and openModuleManager both start from the home
 * list, and closeTheAppAndTakeItsAnswers ends tests whose request is still in flight. Because the
 * tests change the hub on the server, closeScreens puts its fan, module name, order and module set
 * back after each test.
 */
package com.ralranix.iot.dm.app

import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.net.api.CloudApiClient
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.ralranix.iot.dm.app.device.detail.DialogControllerSetting
import com.ralranix.iot.dm.app.device.detail.FragmentDetailDevice
import com.ralranix.iot.dm.app.device.ext.FragmentExtModuleManager
import com.ralranix.iot.dm.app.device.ext.FragmentExtModuleEdit
import com.ralranix.iot.dm.app.device.ext.FragmentExtModuleReplace
import com.ralranix.iot.dm.app.home.MainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailJobsTest : Screens() {

    /** Closes this test's screens, and gives the hub back its fan state, module names, order and set. */
    @After
    override fun closeScreens() {
        // The screens close first. The reset calls below run synchronously through execute, so
        // they finish before this method returns.
        super.closeScreens()
        val api = CloudApiClient.instance.getApi()
        // Restored values: fan ext-sw1 off (0), ext-t1 named Air sensor at index 0, and ext-sw1 at
        // index 1, which is the order the module-move test swaps.
        api.setControllersState("HUB-0003", com.ralranix.iot.dm.app.data.net.request.ReqControllersStateBody(listOf(mapOf("ext-sw1" to 0)))).execute()
        api.updateExtModule("HUB-0003", "ext-t1", mapOf("name" to "Air sensor")).execute()
        api.updateIndex("HUB-0003", mapOf("ext-t1" to mapOf("index" to 0), "ext-sw1" to mapOf("index" to 1))).execute()
        // Modules added by the scan test are found by their name and deleted by the key of their
        // first variable.
        api.getExternalData("HUB-0003").execute().body()!!.ext_sensor!!
            .filter { it.name == "Bed 3 probe" }
            .forEach { api.deleteExtModule("HUB-0003", it.variable[0]["key"].toString()).execute() }
    }

    /** Logs alice in before each test; each opens the app's first screen. */
    @Before
    fun logIn() = login("alice")

    /**
     * Reads the hub's set_controller list from its config and returns the value under key from the
     * first entry that has it. For example, [{ext-sw1=1}] gives 1, and the result is null when no
     * entry holds the key.
     */
    private fun hubController(key: String): Number? {
        val device = CloudApiClient.instance.getApi().getDeviceDetail("HUB-0003").execute().body()!!
        val states = device.config.custom!!["set_controller"] as List<Map<String, Any?>>
        return states.firstOrNull { it.containsKey(key) }?.get(key) as Number?
    }

    /**
     * Picks the module whose first variable has the given key; first throws if the hub has no such
     * module.
     */
    private fun hubModule(key: String): ExternalSensorBeanV2 =
        CloudApiClient.instance.getApi().getExternalData("HUB-0003").execute().body()!!.ext_sensor!!
            .first { it.variable[0]["key"] == key }

    @Test
    fun aKeypadValueOutsideTheRangeIsRefused() {
        val main = openMain()
        // Type 3 with range 0 to 10 and starting value 0. The two keypad taps below build 12,
        // which is past the top of the range.
        val dialog = DialogControllerSetting.ControllerBuilder().setType(3).setTitle("Timer")
            .setKey("ext-sw1").setValue(0).setRange(0, 10).setDeviceId("HUB-0003").build()
        dialog.show(main.supportFragmentManager, "DialogControllerCustomSetting")
        ShadowLooper.idleMainLooper()
        val view = dialog.requireView()
        view.findViewById<View>(R.id.btn_txt_1).performClick()
        view.findViewById<View>(R.id.btn_txt_2).performClick()
        assertEquals("12", view.findViewById<TextView>(R.id.dialog_controller_custom_value).text.toString())
        view.findViewById<View>(R.id.btn_setting_confirm).performClick()
        // Confirming 12 must leave the dialog added and toast input_error_number filled with the
        // range ends 0 and 10.
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isAdded)
        assertEquals(main.getString(R.string.input_error_number, 0, 10), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun renamingAModuleIsKeptByTheServer() {
        val main = openMain()
        // The edit screen is pushed from the MainFragment found under its class name as tag, and
        // is given the hub's current ext-t1 data.
        val top = main.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        val module = hubModule("ext-t1")
        val edit = FragmentExtModuleEdit().apply {
            deviceId = "HUB-0003"
            deviceType = "IHub1"
            externalData = module
        }
        top.start(edit)
        ShadowLooper.idleMainLooper()
        // Tapping the name row opens a DialogInput child dialog, and its right button confirms the
        // typed name.
        edit.requireView().findViewById<View>(R.id.fl_module_name).performClick()
        ShadowLooper.idleMainLooper()
        val input = edit.childFragmentManager.findFragmentByTag("DialogInput")!!.view!!
        input.findViewById<EditText>(R.id.et_input).setText("Greenhouse air")
        input.findViewById<View>(R.id.btn_Right).performClick()
        // Waiting for the label first means the app has handled the answer before the server is
        // read back.
        waitFor { edit.requireView().findViewById<TextView>(R.id.tv_module_name).text.toString() == "Greenhouse air" }
        assertEquals("Greenhouse air", hubModule("ext-t1").name)
    }

    /** Opens the dashboard of a device from the app's first screen, as the home list does. */

    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        // Depth-first search over the view tree that returns the first TextView, in child order,
        // whose text equals the given text exactly, or null if there is none.
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Opens the hub's dashboard from the home list and taps its fan: the fan's switch dialog. */
    private fun fanSwitch(): DialogControllerSetting {
        val dashboard = openFromHome("HUB-0003")
        val root = dashboard.requireView()
        // The name shows once the hub's detail has arrived, and a visible detailPanel means the
        // device loaded rather than the error panel.
        waitFor { root.findViewById<TextView>(R.id.device_base_info_name).text.toString() == "Greenhouse hub" }
        assertEquals(View.VISIBLE, root.findViewById<LinearLayout>(R.id.detailPanel).visibility)
        // Waits until both labels are in the tree, then taps the Fan label's parent, which is the
        // whole row.
        waitFor { findText(root, "Air humidity") != null && findText(root, "Fan") != null }
        (findText(root, "Fan")!!.parent as View).performClick()
        ShadowLooper.idleMainLooper()
        // The dialog belongs to the child fragment in fl_detail, not to the dashboard, so it is
        // looked up one fragment manager deeper.
        val child = dashboard.childFragmentManager.findFragmentById(R.id.fl_detail)!!
        return child.childFragmentManager.findFragmentByTag("DialogControllerCustomSetting") as DialogControllerSetting
    }

    @Test
    fun theHubDashboardShowsItsModulesAndSwitchesTheFan() {
        // The fan state before the tap, 0 or 1, so the check below works whichever state the
        // previous run left.
        val before = hubController("ext-sw1")!!.toInt()
        val dialog = fanSwitch()
        dialog.requireView().findViewById<AppCompatImageView>(R.id.dialog_controller_setting_state).performClick()
        // The app goes to the background while the switch is sent.
        val app = opened.single().pause().stop()
        // With the app stopped, waits until the dialog has gone, then brings the app back to the
        // front.
        waitFor { !dialog.isAdded }
        app.restart().resume()
        // The fan must have flipped: 0 becomes 1 and 1 becomes 0.
        assertEquals(1 - before, hubController("ext-sw1")!!.toInt())
    }

    /**
     * Closes the app while a request it sent is on its way, waits till serverDone holds, then lets
     * the answer reach the closed screens: it must not bring the app down.
     */
    private fun closeTheAppAndTakeItsAnswers(serverDone: () -> Boolean) {
        // The activity is destroyed outright, so any later answer lands on screens that no longer
        // exist.
        opened.single().pause().stop().destroy()
        waitFor(serverDone)
        // 25 rounds of a 20 ms sleep plus a main looper run give late callbacks about half a
        // second to be delivered. The test passes if none of them throws.
        repeat(25) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
    }

    @Test
    fun aSwitchAnsweredAfterTheAppClosedEndsQuietly() {
        val before = hubController("ext-sw1")!!.toInt()
        fanSwitch().requireView().findViewById<AppCompatImageView>(R.id.dialog_controller_setting_state).performClick()
        ShadowLooper.idleMainLooper()
        // The server has acted once the fan state differs from its value before the tap.
        closeTheAppAndTakeItsAnswers { hubController("ext-sw1")!!.toInt() != before }
    }

    @Test
    fun theSoilStationDashboardShowsItsReadings() {
        val dashboard = openFromHome("FM2-0002")
        val root = dashboard.requireView()
        waitFor { root.findViewById<TextView>(R.id.device_base_info_name).text.toString() == "South soil station" }
        // The soil temperature view is looked up as nullable and waited for, since it only enters
        // the tree after the name has loaded.
        waitFor { root.findViewById<TextView?>(R.id.detail_fm2_soil_temp) != null }
        assertTrue(root.findViewById<TextView>(R.id.detail_fm2_soil_temp).text.isNotEmpty())
    }

    @Test
    fun anUnknownDeviceShowsTheNetworkErrorPanel() {
        val dashboard = startFromMain(FragmentDetailDevice.newInstance("NO-SUCH-DEVICE"))
        val root = dashboard.requireView()
        waitFor { root.findViewById<LinearLayout>(R.id.netErrorPanel).visibility == View.VISIBLE }
        // Beside the error panel, the detail panel is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, root.findViewById<LinearLayout>(R.id.detailPanel).visibility)
    }

    /** Opens the hub's module manager from its dashboard's top right menu. */
    private fun openModuleManager(): FragmentExtModuleManager {
        val dashboard = openFromHome("HUB-0003")
        val root = dashboard.requireView()
        waitFor { root.findViewById<TextView>(R.id.device_base_info_name).text.toString() == "Greenhouse hub" }
        // The top right button opens a popup menu, and Robolectric's latestPopupWindow gives
        // access to its content so tv_manage can be tapped.
        root.findViewById<AppCompatImageButton>(R.id.topRight).performClick()
        ShadowLooper.idleMainLooper()
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.tv_manage).performClick()
        ShadowLooper.idleMainLooper()
        // The manager is started beside the dashboard, so it is found in the dashboard's own
        // fragment manager.
        return dashboard.fragmentManager!!.fragments.filterIsInstance<FragmentExtModuleManager>().single()
    }

    @Test
    fun modulesMovedInTheManagerKeepTheirNewOrder() {
        val manager = openModuleManager()
        val list = manager.requireView().findViewById<RecyclerView>(R.id.rv_more)
        // Two rows, one per hub module, must be both counted and attached before the test acts on
        // them.
        waitFor { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        val first = hubModule("ext-t1").index
        manager.requireView().findViewById<View>(R.id.btn_edit).performClick()
        ShadowLooper.idleMainLooper()
        // An exact 480 by 800 layout creates view holders for positions 0 and 1, which onMove and
        // the tap need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // The drag of the first row onto the second, as ItemTouchHelper reports it.
        val callbackField = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        val touchHelper = manager.javaClass.getDeclaredField("itemTouchHelper").apply { isAccessible = true }.get(manager)
        val callback = callbackField.get(touchHelper) as ItemTouchHelper.Callback
        callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        // The second tap on btn_edit leaves edit mode, and the wait below shows that this is what
        // sends the new order.
        manager.requireView().findViewById<View>(R.id.btn_edit).performClick()
        waitFor { hubModule("ext-t1").index != first }
        // The move swaps the indices of ext-t1 and ext-sw1 from 0 and 1 to 1 and 0.
        assertEquals(1, hubModule("ext-t1").index)
        assertEquals(0, hubModule("ext-sw1").index)
    }

    @Test
    fun aModuleUpdateAnsweredAfterTheAppClosedEndsQuietly() {
        val manager = openModuleManager()
        val list = manager.requireView().findViewById<RecyclerView>(R.id.rv_more)
        waitFor { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Tapping row 0 opens FragmentExtModuleEdit. Its update item and then btnUpdate lead to
        // the address dialog.
        tap(list, 0)
        val edit = manager.fragmentManager!!.fragments.filterIsInstance<FragmentExtModuleEdit>().single()
        edit.requireView().findViewById<View>(R.id.tv_module_update).performClick()
        ShadowLooper.idleMainLooper()
        val replace = manager.fragmentManager!!.fragments.filterIsInstance<FragmentExtModuleReplace>().single()
        replace.requireView().findViewById<View>(R.id.btnUpdate).performClick()
        ShadowLooper.idleMainLooper()
        val address = replace.childFragmentManager.findFragmentByTag("SetSlaveAddrDialog")!!.view!!
        // The module's current s_addr is entered again unchanged.
        address.findViewById<EditText>(R.id.dialog_input).setText(hubModule("ext-t1").s_addr.toString())
        address.findViewById<View>(R.id.dialog_confirm).performClick()
        ShadowLooper.idleMainLooper()
        // The module keeps its address, so the server shows no change to wait for.
        closeTheAppAndTakeItsAnswers { true }
    }

    @Test
    fun aScannedModuleAddedFromTheManagerReachesTheServer() {
        val manager = openModuleManager()
        // The module count before adding; the list must show that many rows before the add button
        // is tapped.
        val before = CloudApiClient.instance.getApi().getExternalData("HUB-0003").execute().body()!!.ext_sensor!!.size
        waitFor { manager.requireView().findViewById<RecyclerView>(R.id.rv_more).adapter!!.itemCount == before }
        manager.requireView().findViewById<View>(R.id.tv_add_module).performClick()
        ShadowLooper.idleMainLooper()
        val add = manager.fragmentManager!!.fragments.filterIsInstance<com.ralranix.iot.dm.app.device.ext.ExtModuleAddFragment>().single()
        val way = add.childFragmentManager.fragments.filterIsInstance<com.ralranix.iot.dm.app.device.ext.ExtAddWayFragment>().single()
        val scanned = way.requireView().findViewById<RecyclerView>(R.id.rv_result)
        // Scan results arrive asynchronously, and the first result row is tapped once it is bound.
        waitFor { scanned.adapter!!.itemCount > 0 && scanned.childCount > 0 }
        scanned.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val name = way.childFragmentManager.findFragmentByTag("SetNameDialog")!!.view!!
        name.findViewById<EditText>(R.id.dialog_input).setText("Bed 3 probe")
        name.findViewById<View>(R.id.dialog_confirm).performClick()
        // Passes once the server lists a module with the new name; closeScreens deletes it
        // afterwards.
        waitFor {
            CloudApiClient.instance.getApi().getExternalData("HUB-0003").execute().body()!!.ext_sensor!!.any { it.name == "Bed 3 probe" }
        }
    }
}
