/*
 * Shows a logout screen whose done button is held behind a five-second countdown before asking for
 * confirmation and logging out. The timer rewrites the button label each second and enables the
 * button when finished. A confirmed logout calls the API on the IO dispatcher, clears the local
 * login state and moves to FragmentLogoutSucceed, while a thrown exception only shows the error.
 */
package com.ralranix.iot.dm.app.me

import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.view.View
import android.widget.Button
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.view.setOnClick
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNoV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentLogout : BaseFragment() {

    /**
     * Ticks every 1000 ms over 5000 ms; millisUntilFinished / 1000 is integer division, so 3999 ms
     * shows as "(3s)".
     */
    private val countDownTimer = object : CountDownTimer(5000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            val btnDone = requireView().findViewById<Button>(R.id.btn_Done)
            btnDone.text = getString(
                R.string.logout_txt,
                "(" + millisUntilFinished / 1000 + "s)"
            )
        }

        // Enables the button and drops the seconds suffix from the label.
        override fun onFinish() {
            val btnDone = requireView().findViewById<Button>(R.id.btn_Done)
            btnDone.isEnabled = true
            btnDone.text = getString(
                R.string.logout_txt, ""
            )
        }

    }

    private fun logout() = GlobalScope.launch(Dispatchers.Main) {
        showLoading()
        try {
            withContext(Dispatchers.IO) {
                CloudApiClient
                    .api
                    .logout()
                    .execute()
            }
            dismissLoading()

            // Local state is cleared only after the API call returns without an exception, so a
            // failure keeps the user logged in.
            LoginHelper.clearLoginState()
            start(FragmentLogoutSucceed())

        } catch (e: Exception) {
            ErrorMessages.instance.showError(e)
            dismissLoading()
        }
    }

    override fun onDestroyView() {
        // Cancelled before the view is torn down because the timer callbacks call requireView,
        // which throws once the view is gone.
        countDownTimer.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ibBack = requireView().findViewById<AppCompatImageButton>(R.id.ib_back)
        ibBack.setOnClick { pop() }

        val btnDone = requireView().findViewById<AppCompatButton>(R.id.btn_Done)
        btnDone.setOnClick { showLogoutDialog() }

        /*Count Down*/
        countDownTimer.start()
    }

    private fun showLogoutDialog() {
        val builder = DialogYesNoV2.YesNoV2Builder()

        builder.setMessageGravity(getString(R.string.dialog_logout_msg))

        // The dialog's cancel action carries the confirm label and is the one that triggers
        // logout, while the confirm button is given the cancel text.
        builder.setCancel(R.string.logout_Confirm) {
            logout()
        }

        builder.setConfirmTextRes(R.string.logout_cancel)
        builder.show(childFragmentManager)
    }

    override fun getLayoutId() = R.layout.fragment_logout
}
