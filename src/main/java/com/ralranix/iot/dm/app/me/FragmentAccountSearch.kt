/*
 * Lets the user look up an account by name and add it as a sub-account. Pressing the keyboard's
 * search action trims the query and stores it in searchText. It then asks the cloud API to verify
 * the account on the IO dispatcher and shows the nickname, or an error, on the main thread. The
 * add button sends the stored query to addSubAccount, returns RESULT_OK to the caller and opens
 * FragmentAuthorizedAddDevice for that account. Only one search coroutine is kept, and it is
 * cancelled when the view or fragment is destroyed.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import com.ralranix.iot.dm.app.widget.WatcherClearEditText
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentAccountSearch : BaseFragment() {

    /**
     * Holds the last non-empty trimmed query, which attemptAdd uses; it stays empty until a search
     * is submitted.
     */
    private var searchText: String = ""
    private var searchJob: Job? = null

    override fun onDestroyView() {
        // Cancelling here stops a running search from calling requireView after the view is gone,
        // where that call would throw IllegalStateException.
        searchJob?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        searchJob?.cancel()
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.fragment_account_search

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.toolbar_right).setOnClickListener {
            pop()
        }
        view.findViewById<WatcherClearEditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                attemptSearch()
            }
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs.
            false
        }

        view.findViewById<CommonShapeButton>(R.id.btn_add).setOnClickListener {
            attemptAdd()
        }

    }

    private fun attemptAdd() {
        // Read before launching so the add request and the next screen use the same account, even
        // if a new search changes searchText meanwhile.
        val capturedSearchText = searchText
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val param = mapOf("account" to capturedSearchText)
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().addSubAccount(param).execute()
                }
                dismissLoading()
                setFragmentResult(Activity.RESULT_OK, null)
                start(FragmentAuthorizedAddDevice.newInstance(capturedSearchText))
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    private fun attemptSearch() {
        val trim = requireView().findViewById<WatcherClearEditText>(R.id.et_search).text.toString().trim()
        if (TextUtils.isEmpty(trim)) {
            return
        }
        // Stored before the request, so a later add uses this query even when verification fails.
        searchText = trim

        // A new search cancels the earlier one, so only the latest search updates the result
        // views.
        searchJob?.cancel()
        searchJob = GlobalScope.launch(Dispatchers.Main) {
            try {

                // Resets the result area to a loading state, clearing text left over from an
                // earlier search.
                requireView().findViewById<LinearLayout>(R.id.ll_result).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_account).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_result_fail).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_result_fail).text = ""
                requireView().findViewById<TextView>(R.id.tv_account).text = ""

                val res = withContext(Dispatchers.IO) {
                    // A missing body makes the non-null assertion throw, which the catch below
                    // shows as an error message.
                    CloudApiClient.instance.getApi().verifySubAccount(trim).execute().body()!!
                }

                val view = requireView().findViewById<CommonShapeButton>(R.id.btn_add)
                // An authorized account gets a disabled button labelled txt_added; otherwise the
                // button stays enabled with txt_add.
                view.isEnabled = !res.authorized
                view.text = if (res.authorized) getString(R.string.txt_added) else getString(R.string.txt_add)
                requireView().findViewById<TextView>(R.id.tv_account).text = res.nickname
                requireView().findViewById<ConstraintLayout>(R.id.cl_account).visibility = View.VISIBLE
            } catch (e: Exception) {
                // Rethrowing lets a cancelled search end without showing an error or touching the
                // views.
                if (e is CancellationException) throw e
                val errMsg = ErrorMessages.instance.describeError(e)
                requireView().findViewById<TextView>(R.id.tv_result_fail).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_result_fail).text = errMsg
            }
            // Runs after success or an ordinary failure, but not after cancellation.
            requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
        }
    }

}
