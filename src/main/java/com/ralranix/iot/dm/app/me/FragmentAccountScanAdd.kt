/*
 * Shows a sub-account for confirmation and adds it to the signed-in user's cloud account. When the
 * view is created, the account is verified and its nickname and authorization state are shown. The
 * add button then posts the account and, on success, opens the device-authorization screen for it.
 * Each network call blocks on an IO thread inside a coroutine started on Main, so UI updates after
 * withContext run on the main thread.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentAccountScanAdd : BaseBackFragment() {

    /**
     * Read once in onViewCreated and used by both API calls; a missing argument leaves it empty,
     * and the empty value is still sent.
     */
    private var subAccount = ""

    override fun getTitle(): String = getString(R.string.add_account)

    private fun attemptAdd() {

        GlobalScope.launch(Dispatchers.Main) {
            try {

                val map = mapOf("account" to subAccount)

                // The response is not read, so only an exception thrown by the call reaches the
                // catch block.
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().addSubAccount(map).execute()
                }

                dismissLoading()
                // Reports success to the fragment that opened this screen before moving on to
                // device authorization for the same account.
                setFragmentResult(Activity.RESULT_OK, null)
                start(FragmentAuthorizedAddDevice.newInstance(subAccount))

            } catch (err: Exception) {
                ErrorMessages.instance.showError(err)
                dismissLoading()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match the one written by newInstance.
        subAccount = arguments?.getString("sub_account") ?: ""

        requireView().findViewById<CommonShapeButton>(R.id.btn_add).setOnClickListener {
            attemptAdd()
        }

        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Puts the screen into its loading state: spinner shown, account block and
                // previous failure text hidden and cleared.
                requireView().findViewById<LinearLayout>(R.id.ll_result).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE

                requireView().findViewById<ConstraintLayout>(R.id.cl_account).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_result_fail).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_result_fail).text = ""
                requireView().findViewById<TextView>(R.id.tv_account).text = ""

                val accountInfo = withContext(Dispatchers.IO) {
                    // A null body becomes a NullPointerException here, which the catch block shows
                    // as a failure message.
                    CloudApiClient.instance.getApi().verifySubAccount(subAccount).execute().body()!!
                }


                requireView().findViewById<CommonShapeButton>(R.id.btn_add).apply {
                    // An already authorized account gets a disabled button labelled as added;
                    // otherwise the button stays enabled for adding.
                    isEnabled = !accountInfo.authorized
                    text =
                        if (accountInfo.authorized) getString(R.string.txt_added) else getString(R.string.txt_add)
                }


                requireView().findViewById<TextView>(R.id.tv_account).text = accountInfo.nickname



                requireView().findViewById<ConstraintLayout>(R.id.cl_account).visibility = View.VISIBLE
            } catch (err: Exception) {
                // getView() may be null if the view was destroyed during the request;
                // requireView() would throw there instead.
                getView()?.findViewById<TextView>(R.id.tv_result_fail)?.apply {
                    text = ErrorMessages.instance.describeError(err)
                    visibility = View.VISIBLE
                }
            }

            // Runs after either outcome, so the spinner never stays visible.
            getView()?.findViewById<ProgressBar>(R.id.pb_loading)?.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_scan_add
    }

    companion object {
        fun newInstance(account: String): FragmentAccountScanAdd {
            val bundle = Bundle()
            bundle.putString("sub_account", account)

            val fragment = FragmentAccountScanAdd()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
