/*
 * Shows the sub-accounts the cloud API reports for this user, lets each be deleted by swiping or
 * opened by tapping, and adds new ones from a search screen or a scanned QR code. The adapter is
 * the only store of loaded accounts, and the 20-entry limit is counted from it. Scanning checks
 * the camera permission, opens the capture activity under request code 112, takes the account out
 * of the QR text and starts an add screen. Any child fragment that returns RESULT_OK triggers a
 * reload. Network calls run on the IO dispatcher inside coroutines launched on Main, with the
 * loading indicator shown around them.
 */
package com.ralranix.iot.dm.app.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import app.util.PermissionUtil
import app.util.ToastUtil
import com.google.android.gms.common.util.Base64Utils
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.SubAccountData
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import com.ralranix.scannerlibrary.activity.CaptureActivity
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentAccountAuthorized : BaseBackFragment() {

    /**
     * Holds the rows the list shows, and its item count is what the add limit is checked against.
     */
    private val accountAdapter =
        AccountAdapter()

    /**
     * The first load happens here, once the lazy init runs, not when the view is created.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        loadAccounts()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)

        // The request code is not checked, so a RESULT_OK from the search screen or the add screen
        // both reload the list.
        if (resultCode == Activity.RESULT_OK)
            loadAccounts()
    }

    override fun getTitle(): String {
        return getString(R.string.account_authorize)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_authorized
    }

    /**
     * Uses the count that is loaded now, so it is only as current as the last loadAccounts call.
     */
    private fun runIfUnderLimit(action:()->Unit) {
        if(isUnderAccountLimit())
            action()
        else
            ToastUtil.showToastRes(R.string.support_most)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // 112 matches the code that startCaptureActivity passes.
            if (requestCode == 112) {
                if (data == null)
                    return

                val content = data.getStringExtra("QR_CODE") ?: ""
                if (content.startsWith("https://devices.example/qrcode?account=")) {
                    // the account follows the '=' as URL-safe Base64
                    val i = content.indexOf("=") + 1
                    // indexOf finds the first '=', which in the accepted prefix is the one after
                    // account. Everything after it is treated as the encoded account.
                    val accountBase64 = content.substring(i)
                    // A payload that is not URL-safe Base64 makes the code invalid too.
                    val account = try { String(Base64Utils.decodeUrlSafe(accountBase64)) } catch (e: IllegalArgumentException) {
                        ToastUtil.showToast(getString(R.string.invalid_account_QR))
                        return
                    }

                    // The decoded account goes to the add screen. Its RESULT_OK comes back through
                    // onFragmentResult and reloads the list.
                    startForResult(FragmentAccountScanAdd.newInstance(account), 99)
                } else
                    ToastUtil.showToast(getString(R.string.invalid_account_QR))
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 99 is the code that the scan button passes to requestPermissions. A denial shows a toast
        // and opens nothing.
        if (requestCode == 99) {
            if (PermissionUtil.allGranted(grantResults))
                startCaptureActivity()
            else
                ToastUtil.showToast(getString(R.string.prohibited_using_camera))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.account_search).setOnClickListener {
            runIfUnderLimit {
                startForResult(FragmentAccountSearch(), 99)
            }
        }

        view.findViewById<AppCompatImageButton>(R.id.scan).setOnClickListener {
            runIfUnderLimit {
                // The capture activity opens at once only when the camera permission is already
                // granted. Otherwise it opens from onRequestPermissionsResult.
                if (PermissionUtil.hasAllPermissions(
                        requireContext(),
                        arrayOf(Manifest.permission.CAMERA)
                    )
                )
                    startCaptureActivity()
                else
                    PermissionUtil.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        99
                    )
            }
        }

        with(view.findViewById<SwipeRecyclerView>(R.id.rv_account)) {
            layoutManager = LinearLayoutManager(this@FragmentAccountAuthorized.context, LinearLayoutManager.VERTICAL, false)

            // 1: vertical orientation
            val divider = DividerItemDecoration(
                requireContext(),
                1,
                this@FragmentAccountAuthorized.resources.getColor(R.color.divider_color),
                false
            )

            addItemDecoration(divider)
            // Every row gets one right-hand delete item, 67 dp wide. A height of -1 is Android's
            // MATCH_PARENT, so the item fills the row height.
            setSwipeMenuCreator { _, rightMenu, position ->
                val width = AppUtils.instance.dp2px(67)
                val deleteItem = SwipeMenuItem(this@FragmentAccountAuthorized.context)
                deleteItem.setBackgroundColorResource(R.color.red)
                deleteItem.setText(getString(R.string.delete_txt))
                deleteItem.setTextColorResource(R.color.white)
                deleteItem.setTextSize(17)
                deleteItem.setWidth(width)
                deleteItem.setHeight(-1)
                rightMenu.addMenuItem(deleteItem)
            }

            setOnItemMenuClickListener { menuBridge, pos ->
                menuBridge.closeMenu()
                // The menu closes before the delete starts, and pos is the row position used for
                // both the lookup and the removal.
                deleteAccount(pos)
            }

            setOnItemClickListener { _, pos ->
                accountAdapter.getItem(pos)?.let {
                    // Opens the device list for the tapped row's account. A null item from getItem
                    // is skipped.
                    start(FragmentAuthorizedDevices.create(it.account))
                }
            }

            setAdapter(accountAdapter)
        }
    }

    /**
     * The server call runs first, and the row is removed only if that call does not throw. If it
     * throws, the error is shown and the row stays. dismissLoading runs on both paths because it
     * sits after the try/catch.
     */
    private fun deleteAccount(pos: Int) {
        accountAdapter.getItem(pos)?.let {
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    showLoading()

                    withContext(Dispatchers.IO) {
                        CloudApiClient.instance.api.deleteSubAccount(it.account).execute()
                    }

                    accountAdapter.removeItem(pos)
                } catch (e: Exception) {
                    ErrorMessages.instance.showError(e)
                }

                dismissLoading()
            }
        }
    }

    private fun loadAccounts() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()

                val getSubAccountsResp = withContext(Dispatchers.IO) {
                    // A null body makes !! throw, and the catch below reports it like any other
                    // failure.
                    CloudApiClient.instance.api.getSubAccounts().execute().body()!!
                }

                // Clearing happens only after the response arrives, so a failed request keeps the
                // previous rows on screen.
                accountAdapter.clearItems()
                getSubAccountsResp.sub_accounts?.let {
                    if (it.isNotEmpty()) {
                        accountAdapter.appendItems(it)
                    }
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }

            dismissLoading()
            // Runs on success and on failure, so the list always redraws and matches the adapter's
            // current contents.
            accountAdapter.notifyDataSetChanged()

            // The coroutine is not tied to the fragment and can finish after it is detached.
            // requireView would throw then, so the empty-state toggle is skipped.
            if (isAdded) {
                requireView().findViewById<TextView>(R.id.tv_empty).visibility =
                    if (accountAdapter.itemCount > 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Each row shows only the nickname. A null item leaves the text the reused holder had before.
     */
    class AccountAdapter : XAdapter<SubAccountData, RVHolder>(
        R.layout.fragment_account_authorized_item) {

        override fun onBindItem(rvHolder: RVHolder, position: Int, data: SubAccountData?) {
            val accountView = rvHolder.getView<TextView>(R.id.tv_account)
            data?.let { accountView.text = it.nickname }
        }
    }

    private fun isUnderAccountLimit() : Boolean{
        // Adding stays allowed while fewer than 20 accounts are loaded, so with 19 shown one more
        // add is still possible.
        return accountAdapter.itemCount < 20
    }

    /**
     * 112 is the code that onActivityResult checks to read the QR_CODE extra.
     */
    private fun startCaptureActivity() {
        startActivityForResult(
            Intent(requireContext(), CaptureActivity::class.java),
            112
        )
    }
}
