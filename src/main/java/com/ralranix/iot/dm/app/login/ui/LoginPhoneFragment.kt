/*
 * First step of phone login: the user picks a country code, enters a number and requests a
 * verification code. The country code starts at 86 and is replaced by the result from
 * FragmentCountry, matched by request code 100. Before sending, the click handler checks a
 * per-number timestamp in PreferenceStore and refuses requests made within 60 seconds. A
 * successful send records that timestamp and opens LoginPhone2Fragment with the number and country
 * code.
 */
package com.ralranix.iot.dm.app.login.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.login.domain.LoginHelper
import app.net.api.ErrorMessages
import app.prefs.PreferenceStore
import app.util.ToastUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPhoneFragment : BaseBackFragment() {

    private var countryCode = 86

    override fun getLayoutId() = R.layout.fragment_login_phone

    override fun getTitle() = getString(R.string.login_btn_phone)

    private fun getVerifyCode(phone: String, countryCode: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    LoginHelper.sendVerifyCode(phone, countryCode)
                }
                // The timestamp is stored only after the send succeeds, so a failed request does
                // not start the 60-second wait.
                PreferenceStore.putLong(phone, System.currentTimeMillis())
                dismissLoading()
                start(LoginPhone2Fragment.newInstance(phone, countryCode))
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle) {
        super.onFragmentResult(requestCode, resultCode, data)
        // 100 is the request code passed to startForResult when FragmentCountry is opened below.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            countryCode = data.getInt("country_code")
            requireView().findViewById<TextView>(R.id.tv_country).text = "+" + countryCode
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_country).setOnClickListener {
            startForResult(FragmentCountry(), 100)
        }

        requireView().findViewById<CommonShapeButton>(R.id.btn_get_code).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.et_phone).editableText.toString()
            if (phone.isNotBlank()) {
                // Seconds since the last code was requested for this number
                val time = System.currentTimeMillis().div(1000).minus(PreferenceStore.getLong(phone, 0L).div(1000)).toInt()
                // A number that was never requested reads 0, which gives a huge gap, so it passes.
                // A number requested 45 s ago gives time 45 and a toast showing 15.
                if (time < 60) {
                    ToastUtil.showToast(
                        getString(R.string.request_too_frequent, (60 - time).toString()),
                        true
                    )
                    return@setOnClickListener
                }
                getVerifyCode(phone, countryCode)
            } else {
                ToastUtil.showToastRes(R.string.input_mobile_No)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
