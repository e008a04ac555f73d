/*
 * Each row starts a new FragmentMessageDetail with its type string set on it.
 */
package com.ralranix.iot.dm.app.device

import android.os.Bundle
import android.view.View
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment

/** The kinds of messages (authorization, system, alarm); each opens its list. */
class FragmentMessageCenter : BaseBackFragment() {

    override fun getTitle(): String = getString(R.string.tab_message)

    override fun getLayoutId(): Int = R.layout.fragment_message_center

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_message_auth).setOnClickListener { open("auth") }
        // The key for a row can differ from its label: the system row sends "notice" and the alarm
        // row sends "device_warn".
        view.findViewById<View>(R.id.tv_message_system).setOnClickListener { open("notice") }
        view.findViewById<View>(R.id.tv_message_alarm).setOnClickListener { open("device_warn") }
    }

    private fun open(type: String) {
        // messageType is set on the new instance before start is called.
        start(FragmentMessageDetail().apply { messageType = type })
    }
}
