/*
 * Shows, under a top bar titled with the QR_Code string, the account text the caller passed to
 * setAccountText.
 */
package com.ralranix.iot.dm.app.home

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment

/** Shows the account read from a personal QR code. */
class FragmentAccount : BaseBackFragment() {

    private var accountText = ""

    /**
     * Call this before the view is created, because the text is copied into the view only once, in
     * onViewCreated.
     */
    fun setAccountText(account: String) {
        accountText = account
    }

    override fun getTitle(): String = getString(R.string.QR_Code)

    override fun getLayoutId(): Int = R.layout.fragment_account

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_account).text = accountText
    }
}
