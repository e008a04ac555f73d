/*
 * Shows day and month temperature charts as two tabs of child fragments, and can switch the screen
 * into a landscape full-screen mode. onViewCreated builds both children, passing them deviceId and
 * this fragment as their click listener, then fills the tab bar. Picking a tab hides the current
 * child and adds or shows the chosen one in fl_content. A click from a child calls
 * toggleFullScreen, which updates the action and status bars before flipping fullScreen, then
 * hides or restores the header and tabs, resizes the content and locks the orientation.
 */
package com.ralranix.iot.dm.app.device.chart.temperature

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import kotlinx.android.synthetic.main.layout_accumulated_temperature.*
import app.util.AppUtils

class FragmentTemperature : BaseBackFragment(), View.OnClickListener {

    /**
     * Current display mode; updateActionBar reads it before toggleFullScreen flips it.
     */
    private var fullScreen: Boolean = false
    /**
     * Must be assigned before the view is created, because initFragments reads it and an unset
     * lateinit throws.
     */
    lateinit var deviceId: String

    override fun getTitle(): String = getString(R.string.Accumulated_Temp)

    override fun getLayoutId(): Int = R.layout.layout_accumulated_temperature

    /**
     * While in full screen, Back only leaves full screen and consumes the event.
     */
    override fun onBackPressedSupport(): Boolean {
        return if (fullScreen) {
            toggleFullScreen()
            true
        } else
            super.onBackPressedSupport()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragments()
        setupTabs()
    }

    /**
     * -1 means no child has been shown yet, so showTab has nothing to hide.
     */
    private var currentTab = -1
    private lateinit var tabFragments: Array<TemperatureBaseFragment>

    fun initFragments() {
        val fragmentDay = TemperatureDayFragment()
        fragmentDay.clickListener = this
        fragmentDay.deviceId = deviceId
        val fragmentMonth = TemperatureMothFragment()
        fragmentMonth.clickListener = this
        fragmentMonth.deviceId = deviceId
        tabFragments = arrayOf(fragmentDay, fragmentMonth)
    }

    private fun setupTabs() {
        // The listener is registered before the tabs are added: adding the first tab to an empty
        // TabLayout selects it, which runs showTab(0) and shows the day chart with no explicit
        // call.
        tab_titles.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

        })
        val titles = intArrayOf(R.string.temperature_day, R.string.temperature_moth)
        for (i in titles.indices) tab_titles.addTab(tab_titles.newTab().setText(titles[i]))

    }

    /**
     * Children are hidden rather than removed, so each is added once and later only shown again.
     */
    private fun showTab(position: Int) {
        val fragmentTransaction = childFragmentManager!!.beginTransaction()
        if (currentTab > -1) fragmentTransaction!!.hide(tabFragments[currentTab])
        val f = tabFragments[position]
        if (!f.isAdded) fragmentTransaction!!.add(R.id.fl_content, f)
        else fragmentTransaction!!.show(tabFragments[position])
        fragmentTransaction!!.commit()
        currentTab = position
    }

    /**
     * The icon is chosen from the state before the toggle: entering full screen sets
     * chart_icon_deploy2, and leaving sets chart_icon_deploy. The cast expects the clicked view to
     * be an AppCompatImageButton.
     */
    override fun onClick(v: View) {
        (v as AppCompatImageButton).setImageResource(if (fullScreen) R.mipmap.chart_icon_deploy else R.mipmap.chart_icon_deploy2)
        toggleFullScreen()
    }

    private fun toggleFullScreen() {
        // Runs before the flag changes, since updateActionBar decides between hiding and showing
        // from the old value.
        updateActionBar()
        if (fullScreen) {
            fullScreen = false
            val title = fl_top
            title.visibility = View.VISIBLE
            val tabs = tab_titles
            tabs.visibility = View.VISIBLE
            // Restores the normal content height of 380 dp, converted to pixels.
            val contentParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dp2px(380)
            )
            val content = fl_content
            content.layoutParams = contentParam
            (activity as AppCompatActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            fullScreen = true
            val title = fl_top
            title.visibility = View.GONE
            val tabs = tab_titles
            tabs.visibility = View.GONE
            // In full screen the chart area fills the parent, because the header and tabs are
            // gone.
            val contentParam =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            val content = fl_content
            content.layoutParams = contentParam
            (activity as AppCompatActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    // Called before the flag flips: hides action bar and status bar when entering full screen, restores them otherwise.
    @SuppressLint("RestrictedApi")
    fun updateActionBar() {
        val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar
        supportActionBar?.setShowHideAnimationEnabled(false);
        if (!fullScreen) supportActionBar?.hide()
        else supportActionBar?.show()
        if (!fullScreen) (requireActivity() as AppCompatActivity).window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        else (requireActivity() as AppCompatActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
