/*
 * Second step of phone login: it shows the number the code was sent to, runs a 60-second countdown
 * that gates the resend link, and submits the entered code. newInstance packs the number and
 * country code into arguments, and onViewCreated reads them back under the same keys.
 * onActivityCreated creates and starts the timer, a resend click disables the link and restarts
 * that same timer after a successful send, and onDestroyView cancels it. A successful login
 * replaces the whole task with MainActivity.
 */
package com.ralranix.iot.dm.app.login.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.login.domain.LoginHelper
import app.net.api.ErrorMessages
import app.util.ToastUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPhone2Fragment : BaseBackFragment() {

    /**
     * Created in onActivityCreated and restarted by each successful resend; it is null before
     * that, so the safe call skips it.
     */
    private var timer: CountDownTimer? = null

    override fun getLayoutId() = R.layout.fragment_login_phone2

    override fun getTitle() = getString(R.string.login_btn_phone)

    companion object {
        // The keys "phone" and "countryCode" must match the ones read in onViewCreated.
        fun newInstance(number: String, countryCode: Int): LoginPhone2Fragment {
            return LoginPhone2Fragment().apply {
                val bundle = Bundle()
                bundle.putString("phone", number)
                bundle.putInt("countryCode", countryCode)
                this.arguments = bundle
            }
        }
    }

    private fun getAuthCode(phone: String, countryCode: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    LoginHelper.sendVerifyCode(phone, countryCode)
                }
                // Restarting the timer resets it to a full 60 seconds. This is skipped once the
                // view is gone, because onTick and onFinish call requireView.
                if (view != null) timer?.start()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                // The link was disabled on click, so it is re-enabled here to allow a retry after
                // a failed send.
                view?.findViewById<TextView>(R.id.tv_again_send)?.isEnabled = true
            }
        }
    }

    private fun login(phone: String, code: String) {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                LoginHelper.loginByPhone(phone, code)
                dismissLoading()

                val intent = Intent(requireContext(), MainActivity::class.java)
                intent.putExtra("POSITION", 0)
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the main screen
                // cannot return to login.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                requireActivity().finish()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_again_send).isEnabled = false
        // The countdown runs for 60,000 ms in 1,000 ms ticks. With 42,500 ms left, the link shows
        // the resend text followed by 42s, and it stays disabled until onFinish.
        timer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.tv_again_send).isEnabled = true
                requireView().findViewById<TextView>(R.id.tv_again_send).text = getString(R.string.login_send_again)
            }

            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.tv_again_send).text = getString(R.string.login_send_again) + millisUntilFinished / 1000 + "s"
            }
        }.also {
            it.start()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val number = arguments!!.getString("phone")
        val countryCode = arguments?.getInt("countryCode")!!

        // For country code 1 and number 5551234, the second line reads " +1 5551234".
        requireView().findViewById<TextView>(R.id.login_tv_title).text = getString(R.string.login_send_phone) + "\n +" + countryCode +" " + number

        requireView().findViewById<TextView>(R.id.tv_again_send).setOnClickListener {
            it.isEnabled = false
            getAuthCode(number!!, countryCode)
        }

        requireView().findViewById<CommonShapeButton>(R.id.btn_login).setOnClickListener {
            val verifyCode = requireView().findViewById<EditText>(R.id.et_authCode).editableText.toString()
            if (verifyCode.isNotBlank()) {
                // Numbers with country code 86 are sent without the prefix
                val numberStr = if (countryCode != 86) {
                    // For country code 1 and number 5551234 this gives 15551234. Only login gets
                    // the joined form, while resends pass the number and country code separately.
                    countryCode.toString() + number
                } else {
                    number
                }
                login(numberStr!!, verifyCode)
            } else {
                ToastUtil.showToastRes(R.string.input_verify_code)
            }
        }

    }

    override fun onDestroyView() {
        // The countdown keeps running while the screen is paused, and ends with its view.
        timer?.cancel()
        super.onDestroyView()
    }
}
