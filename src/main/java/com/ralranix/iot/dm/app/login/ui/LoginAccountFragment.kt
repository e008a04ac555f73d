/*
 * Logs in with an account and password and, on success, replaces the whole task with the home
 * screen. The button handler reads both fields and only calls performLogin when neither is empty.
 * performLogin runs a coroutine on the main thread that shows loading, sends the credentials as
 * JSON to LoginHelper, and then starts MainActivity. Failures in either step are passed to
 * ErrorMessages and the loading indicator is dismissed.
 */
package com.ralranix.iot.dm.app.login.ui

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.TextUtils
import android.view.View
import app.login.domain.LoginHelper
import app.net.api.ErrorMessages
import app.util.JsonUtil
import app.util.ToastUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.login.data.ReqAccount
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginAccountFragment: BaseBackFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_account
    }

    override fun getTitle(): String {
        return  getString(R.string.login_btn_Account)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CommonShapeButton>(R.id.loginButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The `!!` throws if the TextInputLayout has no EditText.
                val account =requireView().findViewById<TextInputLayout>(R.id.loginTilAccount).editText!!.text.toString()
                val password =requireView().findViewById<TextInputLayout>(R.id.loginTilPassword).editText!!.text.toString()

                // isEmpty only rejects zero-length text, so a password made only of spaces is
                // still sent.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
                    performLogin(account,password)
                }else{
                    ToastUtil.showToastRes(R.string.input_account_password)
                }
            }
        })
    }

    private fun performLogin(account: String, password: String){
        // GlobalScope is not cancelled with the fragment; if the fragment is detached when login
        // finishes, requireContext throws and the second catch reports it.
        GlobalScope.launch(Dispatchers.Main) {

            showLoading()
            try {
                val reqData = JsonUtil.gson.toJson(ReqAccount(account,password))
                // Any exception from serialization or login is shown, loading is dismissed, and
                // return@launch skips the navigation below.
                LoginHelper.loginByPassword(reqData)
            }catch (e:java.lang.Exception){
                ErrorMessages.instance.showError(e)
                dismissLoading()
                return@launch
            }
            try {
                dismissLoading()
                // The POSITION extra of 0 is passed to MainActivity.
                startActivity(Intent(requireContext(), MainActivity::class.java).apply {
                    putExtra("POSITION", 0)
                    // NEW_TASK with CLEAR_TASK makes MainActivity the only activity in the task,
                    // so Back cannot return to the login screens.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                requireActivity().finish()
            }catch (e:java.lang.Exception){
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }
}
