/*
 * Opens the main screen. The activity loads one MainFragment, passing on the tab position from the
 * launching intent, and starts the upgrade check and the login restore. MainFragment builds the
 * tab strip and records the shown tab in current. It adds each tab's page lazily as a child
 * fragment tagged by its index and hides the previous page. The messages tab has no page; choosing
 * it opens the message screen and reselects the current tab. A later intent switches tabs through
 * select, and fragment results go on to the shown page.
 */
package com.ralranix.iot.dm.app.home

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.login.domain.LoginHelper
import app.util.EventBusHelper
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseActivity
import com.ralranix.iot.dm.app.device.FragmentMessageCenter
import com.ralranix.iot.dm.app.home.upgrade.UpgradeCheck
import com.ralranix.iot.dm.app.me.FragmentMeV2
import com.ralranix.iot.dm.app.near.FragmentNear
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment

/**
 * The launcher: the tab pages, with the one at the int extra POSITION selected.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_container)
        // Only on a fresh start: after recreation the fragment manager restores MainFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment().apply {
                // The default 0 opens the home tab.
                arguments = Bundle().apply { putInt("POSITION", intent.getIntExtra("POSITION", 0)) }
            })
        }
        UpgradeCheck.run(this)
        restoreLogin()
    }

    /**
     * A fresh login left the session: the user's details are fetched. After a restart the saved
     * permit logs in again, which brings back the session and the details, and the pages reload.
     */
    private fun restoreLogin() {
        val permit = LoginHelper.getPermit()
        if (!LoginHelper.session.isNullOrBlank()) {
            LoginHelper.getIotUserInfo()
        } else if (LoginHelper.getLoginWay() != -1 && !permit.isNullOrBlank()) {
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    withContext(Dispatchers.IO) { LoginHelper.loginWithPermit(permit, true) }
                    EventBusHelper.postEvent(EventOperateNotify(1, null))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Looked up with its class name as the tag; if it is not found, the new position is
        // ignored.
        val main = supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment?
        main?.select(intent.getIntExtra("POSITION", 0))
    }
}

/**
 * Hosts the tab pages as its children and starts the screens they open in the activity's
 * container; a result for one of them goes on to the page that is shown.
 */
class MainFragment : SupportFragment() {

    /**
     * One page factory per tab position; index 2 yields null because the messages tab has no page
     * of its own.
     */
    private val tabs: List<() -> TabBaseFragment?> = listOf({ FragmentHome() }, { FragmentNear.create() }, { null }, { FragmentMeV2() })

    private val tabTitles = intArrayOf(R.string.tab_home, R.string.tab_near, R.string.tab_message, R.string.tab_me)

    /**
     * Stays -1 until the first page is shown; it is saved with the instance state so a recreated
     * fragment returns to the same tab.
     */
    private var current = -1

    private val MESSAGES = 2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("CURRENT", current)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabLayout = view.findViewById<TabLayout>(R.id.main_tab_layout)
        // Added unselected, so no selection event fires before the listener is registered; the
        // select call below shows the first page.
        for (title in tabTitles) tabLayout.addTab(tabLayout.newTab().setText(title), false)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = select(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // A saved index takes priority over the POSITION argument; a saved -1 means no tab was
        // ever shown and counts as none.
        val restored = savedInstanceState?.getInt("CURRENT", -1)?.takeIf { it >= 0 }
        tabLayout.getTabAt(restored ?: arguments?.getInt("POSITION", 0) ?: 0)?.select()
    }

    fun select(position: Int) {
        // Positions out of range and the tab already shown are ignored, which also ends the
        // re-entry caused by selecting the tab strip below.
        if (position !in tabs.indices || position == current) return
        val tabLayout = requireView().findViewById<TabLayout>(R.id.main_tab_layout)
        if (position == MESSAGES) {
            // The messages are a screen of their own, over the tab that stays selected.
            tabLayout.getTabAt(maxOf(current, 0))?.select()
            start(FragmentMessageCenter())
            return
        }
        // When called directly, as from onNewIntent, only the tab strip is moved; its listener
        // calls select again with the same position, and that call swaps the page.
        if (tabLayout.selectedTabPosition != position) {
            tabLayout.getTabAt(position)?.select()
            return
        }
        val transaction = childFragmentManager.beginTransaction()
        childFragmentManager.findFragmentByTag("tab$current")?.let { transaction.hide(it) }
        var page = childFragmentManager.findFragmentByTag("tab$position") as TabBaseFragment?
        if (page == null) {
            page = tabs[position]()
            page?.let { transaction.add(R.id.fl_tab_container, it, "tab$position") }
        } else {
            transaction.show(page)
        }
        // commitNow applies the change at once, so the page's view may already exist when it is
        // checked below.
        transaction.commitNow()
        current = position
        page?.let {
            it.tabIndex = position
            // A page whose view is not created yet gets onTabSelected through post instead of
            // being called without a view.
            if (it.view != null) it.onTabSelected() else it.post { it.onTabSelected() }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        (childFragmentManager.findFragmentByTag("tab$current") as SupportFragment?)
            ?.onFragmentResult(requestCode, resultCode, data)
    }
}
