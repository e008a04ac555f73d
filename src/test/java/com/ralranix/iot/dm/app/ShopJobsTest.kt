/*
 * Walks the paid services (SIM data, vouchers, cloud storage and the bill list) from the first
 * screen through their order and pay dialogs, then checks the orders the server holds for the
 * logged-in user. Screens are started on the main fragment's manager and found by their class name
 * tag once their view exists. Dialogs are child fragments found by their own tags. A WeChat
 * payment is played back by handing the pay entry activity a PayResp, with the app paused around
 * it. Clicks go through a helper that first advances the clock by 600 ms.
 */
package com.ralranix.iot.dm.app

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.util.JsonUtil
import com.ralranix.iot.dm.app.base.dialogs.ConfirmPayDialog
import com.ralranix.iot.dm.app.data.net.response.OrderBean
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.home.MainFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNoCheckBox
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNoV2
import com.ralranix.iot.dm.app.base.dialogs.DialogSetYearMoth
import com.ralranix.iot.dm.app.data.net.request.ReqOrderVoucherBean
import com.ralranix.iot.dm.app.me.FlowFragment
import com.ralranix.iot.dm.app.me.FlowGoodsFragment
import com.ralranix.iot.dm.app.me.StorageDeviceUsedDetailFragment
import com.ralranix.iot.dm.app.me.StorageFragment
import com.ralranix.iot.dm.app.me.StorageManagerFragment
import com.ralranix.iot.dm.app.me.StorageRenewalFragment
import com.ralranix.iot.dm.app.me.VoucherFragment
import com.ralranix.iot.dm.app.order.FragmentBillRecord
import com.ralranix.iot.dm.app.order.FragmentBillRecordList
import com.ralranix.iot.dm.app.order.FragmentOrderDetail
import com.ralranix.iot.dm.app.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ShopJobsTest : Screens() {

    /** Logs in as the user and opens the app's first screen; returns its top fragment. */
    private fun loggedInMain(account: String = "alice"): MainFragment {
        // Waits for the user details fetch before handing back the top fragment, so screens that
        // read LoginHelper.iotUser find this account.
        login(account)
        val activity = open(MainActivity::class.java)
        // MainActivity fetches the user's details after the login.
        waitFor { LoginHelper.iotUser?.account == account }
        return activity.top()
    }

    private inline fun <reified T : Fragment> screen(fm: FragmentManager): T {
        // Polls until the fragment with the class name tag exists and has a view; a screen that
        // never shows makes waitFor fail.
        waitFor { (fm.findFragmentByTag(T::class.java.name) as T?)?.view != null }
        return fm.findFragmentByTag(T::class.java.name) as T
    }

    /** A click a moment after the last, so the throttled click helpers take it. */
    private fun click(view: View) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        view.performClick()
        // Idling afterwards runs whatever the click posted before the next step.
        ShadowLooper.idleMainLooper()
    }

    /** The pay dialog once it has loaded the voucher balance (its loading dialog covers it till then). */
    private fun payDialog(fm: FragmentManager): ConfirmPayDialog {
        // Waits for the dialog's view first, then for its LOADING child to go; only then are the
        // pay options ready.
        waitFor { (fm.findFragmentByTag("ConfirmPayDialog") as ConfirmPayDialog?)?.view != null }
        val dialog = fm.findFragmentByTag("ConfirmPayDialog") as ConfirmPayDialog
        ShadowLooper.idleMainLooper()
        waitFor { dialog.childFragmentManager.findFragmentByTag("LOADING") == null }
        return dialog
    }

    /** WeChat calling the app back with the payment's outcome, as only this test can make it. */
    private fun weChatReplies(errCode: Int) =
        weChatReplies(PayResp().apply { this.errCode = errCode; prepayId = "prepay" }, WXPayEntryActivity::class.java)

    /** The orders of the type that the server stand-in now holds for the logged-in user, paid or not, newest first. */
    private fun orders(type: String): List<OrderBean> =
        JsonUtil.gson.fromJson(StandIn.server!!.orders(LoginHelper.getAccount()), Array<OrderBean>::class.java).filter { it.type == type }

    /** Opens the SIM data screen from the first screen, as the me tab does, with its list loaded. */
    private fun openFlow(main: MainFragment): FlowFragment {
        main.startForResult(FlowFragment(), 999)
        val flow = screen<FlowFragment>(main.requireFragmentManager())
        val list = flow.requireView().findViewById<RecyclerView>(R.id.rv_device)
        // Both of the account's devices are expected as rows.
        waitFor { list.childCount == 2 }
        // The screen asks for its list twice (as its refresh starts and as it first shows), and each
        // answer clears the ticks. The stand-in answers one call at a time, so once a call of the
        // test's own is answered, the screen's second answer is on its way in.
        CloudApiClient.instance.getApi().getDevicesFlowList().execute()
        // The short sleep and the looper idle let the screen's second answer arrive and be
        // delivered, so it cannot clear ticks made after this returns.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        return flow
    }

    @Test
    fun simDataForTheTickedDevicesIsOrderedAndPaidThroughWeChat() {
        val main = loggedInMain()
        val fm = main.requireFragmentManager()
        val flow = openFlow(main)
        val list = flow.requireView().findViewById<RecyclerView>(R.id.rv_device)
        val before = orders("SIM").size

        // Buying with no device ticked is refused.
        click(flow.requireView().findViewById(R.id.btn_buy))
        assertEquals("未选择设备", ShadowToast.getTextOfLatestToast())
        // Both rows are ticked, so the order covers two devices.
        click(list.getChildAt(0))
        click(list.getChildAt(1))
        click(flow.requireView().findViewById(R.id.btn_buy))

        val goods = screen<FlowGoodsFragment>(fm)
        val price = goods.requireView().findViewById<TextView>(R.id.tv_price)
        // Two devices are priced 19.8 here; the one-device tests below see 9.9.
        waitFor { price.text.toString() == "19.8" }
        click(goods.requireView().findViewById(R.id.btn_pay))
        val dialog = payDialog(goods.childFragmentManager)
        assertEquals("19.8", dialog.view!!.findViewById<TextView>(R.id.tv_price).text.toString())
        click(dialog.view!!.findViewById(R.id.btn_confirm_pay))

        // Confirming creates the order on the server before any payment. The list is newest first,
        // so first() is the new one: status 0, pay method 5, both devices and 19.8.
        waitFor { orders("SIM").size == before + 1 }
        val order = orders("SIM").first()
        assertEquals(0, order.status)
        assertEquals(5, order.pay_method)
        assertEquals(setOf("FM2-0002", "HUB-0003"), order.sim_detail!!.map { it.device_id }.toSet())
        assertEquals(19.8, order.money, 0.001)

        // WeChat comes to the front to take the payment, and the app is back once it has replied.
        val app = opened.single().pause()
        weChatReplies(BaseResp.ErrCode.ERR_OK)
        app.resume()
        waitFor { goods.isRemoving || !goods.isAdded }
        assertEquals(flow.getString(R.string.pay_ok), ShadowToast.getTextOfLatestToast())
        assertFalse(flow.isHidden)
    }

    @Test
    fun vouchersAreBoughtThroughWeChatAsACashOrder() {
        val main = loggedInMain()
        main.startForResult(VoucherFragment(), 999)
        val voucher = screen<VoucherFragment>(main.requireFragmentManager())
        val price = voucher.requireView().findViewById<TextView>(R.id.tv_price)
        // The voucher screen loads a price of 100 and a count of 120 before the test goes on.
        waitFor { price.text.toString() == "100" }
        waitFor { voucher.requireView().findViewById<TextView>(R.id.tv_count).text.toString() == "120" }
        val before = orders("CASH").size

        click(voucher.requireView().findViewById(R.id.btn_pay))
        val dialog = payDialog(voucher.childFragmentManager)
        // Vouchers can't be paid for with vouchers.
        assertEquals(View.GONE, dialog.view!!.findViewById<View>(R.id.rb_voucher).visibility)
        click(dialog.view!!.findViewById(R.id.btn_confirm_pay))

        waitFor { orders("CASH").size == before + 1 }
        val order = orders("CASH").first()
        // The new CASH order holds one voucher in its cash detail and stays unpaid.
        assertEquals(1L, order.cash_detail!!.first().count.toLong())
        assertEquals(0, order.status)
    }

    @Test
    fun payingWithVouchersNeedsABalanceThatCoversTheTotalAndSkipsWeChat() {
        val main = loggedInMain()
        val fm = main.requireFragmentManager()
        val flow = openFlow(main)
        // Only the second row is ticked, so the total is 9.9.
        click(flow.requireView().findViewById<RecyclerView>(R.id.rv_device).getChildAt(1))
        click(flow.requireView().findViewById(R.id.btn_buy))
        val goods = screen<FlowGoodsFragment>(fm)
        waitFor { goods.requireView().findViewById<TextView>(R.id.tv_price).text.toString() == "9.9" }
        click(goods.requireView().findViewById(R.id.btn_pay))
        val dialog = payDialog(goods.childFragmentManager)
        val byVoucher = dialog.view!!.findViewById<RadioButton>(R.id.rb_voucher)
        // The voucher option shows once the balance has loaded, and it is enabled because that
        // balance covers 9.9.
        waitFor { byVoucher.visibility == View.VISIBLE }
        assertTrue(byVoucher.isEnabled)
        val before = orders("SIM").size

        click(byVoucher)
        click(dialog.view!!.findViewById(R.id.btn_confirm_pay))

        // Paying by voucher closes the goods screen with no WeChat reply; the order records pay
        // method 2 and HUB-0003 alone.
        waitFor { !goods.isAdded }
        val order = orders("SIM").first()
        assertEquals(before + 1, orders("SIM").size)
        assertEquals(2, order.pay_method)
        assertEquals(listOf("HUB-0003"), order.sim_detail!!.map { it.device_id })
    }

    @Test
    fun aFailedWeChatPaymentKeepsThePayDialogOpenToTryAgain() {
        val main = loggedInMain()
        val fm = main.requireFragmentManager()
        val flow = openFlow(main)
        click(flow.requireView().findViewById<RecyclerView>(R.id.rv_device).getChildAt(0))
        click(flow.requireView().findViewById(R.id.btn_buy))
        val goods = screen<FlowGoodsFragment>(fm)
        waitFor { goods.requireView().findViewById<TextView>(R.id.tv_price).text.toString() == "9.9" }
        click(goods.requireView().findViewById(R.id.btn_pay))
        val dialog = payDialog(goods.childFragmentManager)
        click(dialog.view!!.findViewById(R.id.btn_confirm_pay))
        // A second of looper time lets the order request finish before WeChat's reply comes in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // A cancel reply toasts pay_failed, and the dialog, the goods screen and the confirm
        // button all stay usable for another try.
        weChatReplies(BaseResp.ErrCode.ERR_USER_CANCEL)

        assertEquals(flow.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)
        assertTrue(goods.isAdded)
        assertTrue(dialog.view!!.findViewById<View>(R.id.btn_confirm_pay).isEnabled)
    }

    /** Opens the cloud storage screen from the first screen, as the me tab does, with the account's storage shown. */
    private fun openStorage(main: MainFragment): StorageFragment {
        main.startForResult(StorageFragment(), 999)
        val storage = screen<StorageFragment>(main.requireFragmentManager())
        // The storage screen is ready once its cl_normal block is showing.
        waitFor { storage.requireView().findViewById<View>(R.id.cl_normal).visibility == View.VISIBLE }
        return storage
    }

    @Test
    fun cloudStorageIsRenewedFromTheStorageScreen() {
        val main = loggedInMain()
        val storage = openStorage(main)
        // The total shows 10GB, formatted through storage_total_txt.
        assertEquals(storage.getString(R.string.storage_total_txt, "10GB"),
            storage.requireView().findViewById<TextView>(R.id.tv_storage_total).text.toString())
        val before = orders("DISK").size

        click(storage.requireView().findViewById(R.id.btn_renewal))
        val renewal = screen<StorageRenewalFragment>(main.requireFragmentManager())
        waitFor { renewal.requireView().findViewById<View>(R.id.cl_renewal).visibility == View.VISIBLE }
        // Renewal shows a price of 45, and its order names product 3 and the account alice.
        assertEquals("45", renewal.requireView().findViewById<TextView>(R.id.tv_price).text.toString())
        click(renewal.requireView().findViewById(R.id.btn_pay))
        click(payDialog(renewal.childFragmentManager).view!!.findViewById(R.id.btn_confirm_pay))

        waitFor { orders("DISK").size == before + 1 }
        val detail = orders("DISK").first().disk_detail!!.single()
        assertEquals("3", detail.product_id)
        assertEquals("alice", detail.account)
    }

    @Test
    fun changingTheStoragePlanAsksFirstThenOrdersTheCheapestPlan() {
        val main = loggedInMain()
        val storage = openStorage(main)
        // The current plan's price of 49 must be shown before the change is tried.
        waitFor { storage.requireView().findViewById<TextView>(R.id.tv_price).text.toString() == "49" }
        val before = orders("DISK").size

        click(storage.requireView().findViewById(R.id.btn_replace))
        waitFor { (storage.childFragmentManager.findFragmentByTag("DialogYesNoV2") as DialogYesNoV2?)?.view != null }
        // The change asks first in DialogYesNoV2; only after OK does the pay dialog open.
        click(storage.childFragmentManager.findFragmentByTag("DialogYesNoV2")!!.view!!.findViewById(R.id.csbtn_Ok))
        click(payDialog(storage.childFragmentManager).view!!.findViewById(R.id.btn_confirm_pay))

        waitFor { orders("DISK").size == before + 1 }
        // The new order is for product 2.
        assertEquals("2", orders("DISK").first().disk_detail!!.single().product_id)
    }

    @Test
    fun aDevicesStoredDataIsDeletedOnlyOnceItIsPickedAndTheLossConfirmed() {
        val main = loggedInMain()
        val storage = openStorage(main)
        click(storage.requireView().findViewById(R.id.tv_manager_space))
        val manager = screen<StorageManagerFragment>(main.requireFragmentManager())
        val devices = manager.requireView().findViewById<RecyclerView>(R.id.rv_device)
        // Finds the hub's row by its name rather than by position, and returns null until the list
        // has loaded it.
        val hub = { (0 until devices.childCount).map { devices.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.item_device_name).text.toString() == "Greenhouse hub" } }
        waitFor { hub() != null }
        click(hub()!!)
        val detail = screen<StorageDeviceUsedDetailFragment>(main.requireFragmentManager())
        val periods = detail.requireView().findViewById<RecyclerView>(R.id.rv_time)
        // The hub has two stored periods; the detail screen is ready once both rows show.
        waitFor { periods.childCount == 2 }
        val delete = detail.requireView().findViewById<View>(R.id.btn_Right)
        // Nothing picked yet: delete can't be pressed.
        assertFalse(delete.isEnabled)

        // The older of its two stored days.
        click(periods.getChildAt(0))
        click(delete)
        waitFor { (detail.childFragmentManager.findFragmentByTag("DialogYesNoCheckBox") as DialogYesNoCheckBox?)?.view != null }
        val confirm = detail.childFragmentManager.findFragmentByTag("DialogYesNoCheckBox")!!.view!!
        // The confirm dialog needs its checkbox ticked before OK deletes anything.
        click(confirm.findViewById(R.id.checkbox))
        click(confirm.findViewById(R.id.csbtn_Ok))

        waitFor { periods.childCount == 1 }
        val left = CloudApiClient.instance.getApi().getStorageUsedTime("HUB-0003").execute().body()!!.items!!
        // Both the list and the server are left with one period for HUB-0003.
        assertEquals(1, left.size)
    }

    /** Buys a voucher at the server (left unpaid), then opens the bills from the first screen as the me tab does. */
    private fun orderAndOpenBills(main: MainFragment): FragmentBillRecordList {
        // The voucher order is placed through the API directly and left unpaid.
        CloudApiClient.instance.getApi().orderVoucher(ReqOrderVoucherBean(4, 1, "APP")).execute()
        main.start(FragmentBillRecord())
        val all = screen<FragmentBillRecord>(main.requireFragmentManager()).fragments[0]
        // The first page of the bill screen is the all-bills list, ready once it shows at least
        // three rows.
        waitFor { all.view?.findViewById<RecyclerView>(R.id.rc_bill_record)?.childCount ?: 0 >= 3 }
        return all
    }

    @Test
    fun onlyPaidOrdersShowInTheBillsAndOneOpensItsDetails() {
        val main = loggedInMain()
        val list = orderAndOpenBills(main).requireView().findViewById<RecyclerView>(R.id.rc_bill_record)
        // Each month heads its bills by their pay time; the unpaid order (paid at 0, in 1970) is left out.
        val months = (list.adapter as FragmentBillRecordList.BillAdapter).getItems().filterIsInstance<FragmentBillRecordList.GroupItem>()
        // Every month header has a date after 0, so the unpaid order never heads a month of its
        // own.
        assertTrue(months.all { it.date > 0 })

        // The newest bill, a SIM order of the example data paid through WeChat, follows its month's header.
        tap(list, 1)
        val detail = screen<FragmentOrderDetail>(main.requireFragmentManager())
        assertEquals("SO1700000001", detail.requireView().findViewById<TextView>(R.id.tv_orderNo).text.toString())
        assertEquals(detail.getString(R.string.weChat), detail.requireView().findViewById<TextView>(R.id.tv_pay_way).text.toString())
    }

    @Test
    fun pickingAMonthWithNoBillsSaysSo() {
        val all = orderAndOpenBills(loggedInMain())

        click(all.requireView().findViewById(R.id.tv_current_date))
        waitFor { (all.childFragmentManager.findFragmentByTag("DialogSetYearMoth") as DialogSetYearMoth?)?.view != null }
        // Accepting the month picker without changing anything picks a month with no bills, so
        // bill_moth_empty is toasted.
        click(all.childFragmentManager.findFragmentByTag("DialogSetYearMoth")!!.view!!.findViewById(R.id.btn_ok))

        assertEquals(all.getString(R.string.bill_moth_empty), ShadowToast.getTextOfLatestToast())
    }
}
