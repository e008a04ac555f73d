/*
 * Shows the account fields from accountBean and wires three rows: one opens the QR code screen,
 * one edits the nickname, one goes to logout. The caller must set accountBean before the view is
 * created, because onViewCreated reads it once. A nickname edit starts at the row click and goes
 * through showNicknameDialog's listener into modifyNickName. That method sends the update off the
 * main thread; if the call doesn't throw, it writes the new name into accountBean and the screen,
 * and sets the fragment result to RESULT_OK.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.RespAccountBean
import com.ralranix.iot.dm.app.device.detail.DialogInput
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.view.setOnClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentPersonalInfo : BaseBackFragment() {

    /**
     * If this is still null when the view is created, onViewCreated returns early: no field is
     * filled and no click handler is attached.
     */
    var accountBean: RespAccountBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_info
    }

    override fun getTitle(): String {
        return getString(R.string.personal_info)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val account = accountBean ?: return
        requireView().findViewById<TextView>(R.id.tv_nickname).text = account.nickname
        requireView().findViewById<TextView>(R.id.tv_account).text = account.account
        val contact = account.contact
        requireView().findViewById<TextView>(R.id.tv_Email).text = contact.email
        // A null or empty telephone shows the Unbound string instead of a blank field; the WeChat
        // nickname below follows the same rule.
        requireView().findViewById<TextView>(R.id.tv_phone).text = if (TextUtils.isEmpty(contact.telephone))
            getString(R.string.Unbound) else contact.telephone
        requireView().findViewById<TextView>(R.id.tv_weChat).text = if (TextUtils.isEmpty(contact.wx_nickname))
            getString(R.string.Unbound) else contact.wx_nickname

        requireView().findViewById<FrameLayout>(R.id.fl_QRCode).setOnClick {
            val fragment = FragmentPersonalQRCode()
            // The QR fragment declares accountStr as lateinit and reads it when it starts up, so
            // it must be assigned before start pushes that fragment.
            fragment.accountStr = account.account
            start(fragment)
        }

        requireView().findViewById<FrameLayout>(R.id.fl_nickname).setOnClick {
            showNicknameDialog {
                modifyNickName(it)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.fl_Logout).setOnClick {
            start(FragmentLogout())
        }
    }

    private fun modifyNickName(nickname: String) {
        // Runs on the main dispatcher so showLoading, the view updates and dismissLoading all
        // happen on the UI thread; only the request itself moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    val body = mapOf("nickname" to nickname)
                    CloudApiClient.instance.getApi().updateAccount(body).execute()
                }
                // Reached only when execute() did not throw, so a failed request leaves the stored
                // nickname and the label unchanged.
                accountBean?.nickname = nickname
                requireView().findViewById<TextView>(R.id.tv_nickname).text = nickname
                setFragmentResult(Activity.RESULT_OK, null)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            // Placed after the try/catch so the loading indicator is dismissed after both a
            // success and a caught error.
            dismissLoading()
        }
    }

    private fun showNicknameDialog(listener: (String) -> Unit) {
        val builder = DialogInput.DialogInputBuilder().apply {
            setTitle(getString(R.string.modify_nickname))
            // Prefills the dialog with the current nickname, which includes any earlier successful
            // edit because modifyNickName writes it back to accountBean.
            setText(accountBean?.nickname)
            setHint(getString(R.string.hint_Enter_Name))
            setDescription(getString(R.string.modify_nickname_desc))
            setInputType(InputType.TYPE_CLASS_TEXT)
            setListener {
                listener.invoke(it)
            }
        }
        builder.show(childFragmentManager)
    }
}
