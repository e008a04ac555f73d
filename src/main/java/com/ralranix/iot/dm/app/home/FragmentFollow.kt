/*
 * Shows a scanned device's basic info and lets the user follow it, optionally also adding it to a
 * farm chosen in a dialog. The caller must supply the id through setDeviceId before the view is
 * created, or it is restored from saved state. onViewCreated fetches the info, and
 * showDeviceStatue renders it and replaces deviceId with the server's id. The follow button either
 * follows right away or first opens login, then follows when login returns OK. doFollow runs the
 * follow, the optional farm update and a fresh info fetch, then posts a notify event. It either
 * moves on to work-network selection or finishes the hosting activity.
 */
package com.ralranix.iot.dm.app.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.data.FarmBean
import com.ralranix.iot.dm.app.data.net.request.ReqFarmEditBean
import com.ralranix.iot.dm.app.data.net.response.RespDeviceStatue
import app.device.DeviceHelper
import com.ralranix.iot.dm.app.device.wifi.FragmentSelectWorkNet
import com.ralranix.iot.dm.app.farm.DialogJoinFarm
import app.login.domain.LoginHelper
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.EventBusHelper
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentFollow : BaseBackFragment() {
    override fun getTitle(): String {
        return getString(R.string.device_info)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_info_follow
    }

    /**
     * Request code 8 matches the one checkLoginAndFollow uses. A cancelled login does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                doFollow(this.deviceId)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Read in onViewCreated, so it must be set before then, or the lateinit access throws.
     * showDeviceStatue overwrites it with the id the server returns.
     */
    private lateinit var deviceId: String
    /**
     * Null means no farm was picked, and doFollow then skips the farm update.
     */
    private var farm: FarmBean? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check keeps saving from throwing when no id was ever set.
        if (::deviceId.isInitialized) {
            outState.putString("device_id", deviceId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored id overrides the one given through setDeviceId.
        savedInstanceState?.getString("device_id")?.let { deviceId = it }
        view.findViewById<CommonShapeButton>(R.id.btn_follow).setOnClickListener {
            checkLoginAndFollow()
        }
        view.findViewById<FrameLayout>(R.id.fl_select_farm).setOnClickListener {
            showJoinFarmDialog()
        }
        view.findViewById<TextView>(R.id.tv_reload).setOnClickListener {
            loadDeviceInfo(deviceId)
        }
        loadDeviceInfo(deviceId)
    }

    private fun checkLoginAndFollow() {
        val session = LoginHelper.session
        // A null or blank session counts as logged out.
        if (session.isNullOrBlank()) {
            startActivityForResult(Intent(context, LoginActivity::class.java), 8)
        } else {
            doFollow(deviceId)
        }
    }

    private fun doFollow(deviceId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                // notify type changes when the device is also added to a farm
                var notifyType = 2
                val statue = withContext(Dispatchers.IO) {
                    val body = mapOf("device_id" to deviceId)
                    val client = CloudApiClient.instance
                    // The !! turns an empty body into an exception, which is caught below to show
                    // the error and hide loading. The follow response is otherwise unused.
                    client.getApi().followDevice(body).execute().body()!!
                    // Runs only after the follow call returned. Only a thrown exception stops the
                    // flow, because the update's response is not inspected.
                    farm?.let {
                        notifyType = 6
                        val map = HashMap<String, Any>()
                        map["items"] = listOf(ReqFarmEditBean("ADD", deviceId))
                        client.getApi().updateFarm(it.farm_id, map).execute()
                    }
                    // Info is fetched again after following, so the ownership and model checks
                    // below see the new state.
                    client.getApi().getDeviceBaseInfo(deviceId).execute().body()!!
                }
                // Reached only when every request in the IO block completed without throwing.
                EventBusHelper.postEvent(EventOperateNotify(notifyType, null))
                dismissLoading()
                // The work-network step opens only for an owner-only device of a special model.
                // Every other outcome closes the hosting activity.
                if (statue.isOwnerOnly() && DeviceHelper.isSpecialModel(statue.type, statue.model)) {
                    start(FragmentSelectWorkNet.Companion().newInstance(deviceId))
                } else {
                    requireActivity().finish()
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    fun getDeviceId(): String {
        return deviceId
    }

    private fun loadDeviceInfo(deviceId: String) {
        // The reload link is hidden before each attempt and shown again only in the failure
        // branch.
        val reloadTv = requireView().findViewById<TextView>(R.id.tv_reload)
        reloadTv.visibility = View.GONE
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val statue = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().getDeviceBaseInfo(deviceId).execute().body()!!
                }
                dismissLoading()
                // The view may have been destroyed while the request ran. In that case rendering
                // is skipped.
                if (view == null) return@launch
                showDeviceStatue(statue)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
                // Safe call, because the view may already be gone when the error arrives.
                val reloadTv = view?.findViewById<TextView>(R.id.tv_reload)
                reloadTv?.visibility = View.VISIBLE
            }
        }
    }

    private fun showDeviceStatue(status: RespDeviceStatue) {
        // The server's id replaces the scanned one, and later follow and reload calls use it.
        deviceId = status.id
        // A device that is neither shared nor owned only reveals the no-share notice.
        if (status.shared || status.isOwner()) {
            val layout = requireView().findViewById<LinearLayout>(R.id.ll_info)
            layout.visibility = View.VISIBLE
            val nameTv = requireView().findViewById<TextView>(R.id.tv_name)
            nameTv.text = status.name
            val followButton = requireView().findViewById<CommonShapeButton>(R.id.btn_follow)
            // An already-followed device gets a disabled button with the followed text and icon.
            followButton.isEnabled = !status.follow
            followButton.text = getText(if (status.follow) R.string.followed else R.string.follow)
            val farmLayout = requireView().findViewById<LinearLayout>(R.id.ll_farm)
            // The farm picker appears only for an unfollowed device while a non-empty session
            // exists.
            farmLayout.visibility =
                if (!status.follow && !TextUtils.isEmpty(LoginHelper.session)) View.VISIBLE else View.GONE
            val drawable = if (status.follow) {
                R.mipmap.icon_followed
            } else {
                R.mipmap.icon_attention
            }
            followButton.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        } else {
            val tv = requireView().findViewById<TextView>(R.id.tv_noShare)
            tv.visibility = View.VISIBLE
        }
    }

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    private fun showJoinFarmDialog() {
        val dialog = DialogJoinFarm()
        dialog.setTitle(getString(R.string.select_join_farm))
        // The chosen farm is kept in the farm field for the next doFollow, and its name is shown
        // in the label.
        dialog.setOnFarmSelected {
            farm = it
            val farmTv = requireView().findViewById<TextView>(R.id.tv_farm)
            farmTv.text = it.farm_name
        }
        dialog.show(childFragmentManager, "JOIN_FARM")
    }
}
