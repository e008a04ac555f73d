/*
 * Lets the user pick which permission rules an account gets on one device, as a checkable list,
 * and turns the picks into one combined rule value. onViewCreated reads the Bundle arguments, sets
 * up the complete button and list, then initPermissionData loads rule configs for the device's
 * type and model, from ConfigRepository or the cloud API, and preselects the rules already
 * granted. submit adds up the selected rules. Without an account it only hands the value back to
 * the previous fragment; with one, it first sends an authorization request. The adapter's
 * multi-select helper holds the selection, shared by the touch listener, the binder and submit.
 */
package com.ralranix.iot.dm.app.me

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.AuthorizedDeviceBody
import com.ralranix.iot.dm.app.data.DeviceRuleConfigBean
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import app.config.ConfigRepository
import app.net.api.ErrorMessages
import app.net.api.CloudApiClient
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import kotlinx.coroutines.*

class FragmentAccountAuthorizedEdit : BaseBackFragment() {

    companion object {
        /**
         * The Bundle keys here must match the ones read in getTitle, onViewCreated and
         * initPermissionData; leaving account null makes submit skip the network call.
         */
        fun newInstance(
            deviceId: String,
            type: Int,
            model: Int,
            rules: Int,
            name: String,
            account: String? = null
        ): FragmentAccountAuthorizedEdit {
            val args = Bundle()
            args.putString("DEVICE_ID", deviceId)
            args.putInt("RULES", rules)
            args.putInt("TYPE", type)
            args.putInt("MODEL", model)
            args.putString("NAME", name)
            args.putString("ACCOUNT", account)
            val fragment = FragmentAccountAuthorizedEdit()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getTitle(): String = arguments?.getString("NAME") ?: "- -"

    private var account: String = ""
    private var deviceId: String = ""
    private var rules: Int = 1
    private val adapter: PermissionAdapter = PermissionAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        account = arguments?.getString("ACCOUNT") ?: ""
        deviceId = arguments?.getString("DEVICE_ID") ?: ""
        // getInt returns 0 for a missing key, and a mask of 0 preselects only items whose rule is
        // 0.
        rules = arguments?.getInt("RULES") ?: 0

        val rightBtn: AppCompatButton = requireView().findViewById(R.id.btn_Right)
        rightBtn.text = getString(R.string.complete)
        rightBtn.visibility = View.VISIBLE
        rightBtn.setOnClickListener {
            submit()
        }

        val permissionRV: RecyclerView = requireView().findViewById(R.id.rv_Permission)
        permissionRV.setHasFixedSize(true)
        permissionRV.layoutManager = LinearLayoutManager(requireContext(),
            LinearLayoutManager.VERTICAL, false)
        val color = resources.getColor(R.color.divider_color)
        permissionRV.addItemDecoration(
            DividerItemDecoration(requireContext(),
            LinearLayoutManager.VERTICAL, color))
        permissionRV.adapter = adapter
        adapter.getMultiHelper().setMode(2)

        permissionRV.addOnItemTouchListener(CommonItemTouchListener(requireContext(), object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Toggling changes only the helper's state, so the full notify is what redraws
                // every row's check icon.
                adapter.getMultiHelper().toggle(position)
                adapter.notifyDataSetChanged()
            }

            override fun onItemLongClick(view: View, position: Int) {
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

        }))

        initPermissionData()
    }

    fun initPermissionData(){
        val type = arguments?.getInt("TYPE") ?: 1
        val model = arguments?.getInt("MODEL") ?: 2
        val list = mutableListOf<DeviceRuleConfigBean>()

        showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            // For example, type 1 and model 2 give the key "type[1]model[2]".
            val key = "type[$type]model[$model]"
            try {
                withContext(Dispatchers.IO) {
                    // Use the cached rule configs, otherwise load them and cache them
                    val map = ConfigRepository.getRuleConfigs()
                    // When a cache exists the network is not called, even if it has no entry for
                    // this key; the list then stays empty.
                    map?.run {
                        map[key]?.run {
                            list.addAll(this)
                        }
                        return@withContext map
                    }
                    // On a cache miss the request runs synchronously on the IO thread. A null body
                    // throws, which the catch below reports, and a fetched result is cached for
                    // later calls.
                    val body = CloudApiClient.instance.getApi().getRuleConfig().execute().body()!!
                    ConfigRepository.setRuleConfigs(body)
                    body[key]?.run {
                        list.addAll(this)
                    }
                    return@withContext body
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            // This runs after both success and failure, so a failed load still replaces the
            // adapter's items, possibly with an empty list.
            dismissLoading()
            adapter.replaceItems(list)
            val rule = rules
            val size = list.size
            // Preselect every rule whose bits are all contained in the granted rules
            for (i in 0 until  size) {
                val item = list[i]
                // For example, granted rules 6 (binary 110) select an item with rule 2, since 2
                // and 6 is 2. An item with rule 3 stays unselected, since 3 and 6 is 2, not 3.
                if (item.rule and rule == item.rule) {
                    adapter.getMultiHelper().select(i, true)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun submit() {
        // The helper returns positions, so each one is turned back into its item below.
        val data = adapter.getMultiHelper().getSelectedList()
        var sum = 0
        for (i in data) {
            val item = adapter.getItem(i)
            // Rules are added, so single-bit rules 1 and 4 give a mask of 5.
            sum += item!!.rule
        }

        val bundle = Bundle()
        bundle.putString("DEVICE_ID", deviceId)
        bundle.putInt("RULES", sum)
        // With no account there is nothing to send, and the caller gets the mask at once.
        if (TextUtils.isEmpty(account)){
            setFragmentResult(-1, bundle)
            pop()
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    val body = AuthorizedDeviceBody()
                    body.items.apply {
                        add(AuthorizedDeviceBody.Item(deviceId, sum))
                    }
                    CloudApiClient.instance.getApi().authorizeDevice(account, body).execute()
                }
            } catch (e: Exception) {
                // On any thrown exception the error is shown and the fragment stays open, so the
                // user can submit again.
                ErrorMessages.instance.showError(e)
                dismissLoading()
                return@launch
            }

            try {
                dismissLoading()
                // Result code -1 and the bundle with DEVICE_ID and RULES go to the previous
                // fragment before it is popped.
                setFragmentResult(-1, bundle)
                pop()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
                return@launch
            }
        }
    }

    // Binds each rule's display name and shows its check icon from the shared selection helper.
    // Selection is tracked by position, so it only matches the right rules while the item order
    // stays unchanged.
    class PermissionAdapter :
        XAdapter<DeviceRuleConfigBean, RVHolder>(R.layout.fragment_account_authorized_edit_item) {
        override fun onBindItem(rvHolder: RVHolder, pos: Int, item: DeviceRuleConfigBean?) {
            val tvName = rvHolder.getView(R.id.item_Permission_name) as TextView
            val ivSelect = rvHolder.getView(R.id.iv_select) as AppCompatImageView
            item?.let {
                tvName.text = it.nameStr
                if (getMultiHelper().isSelected(pos)) {
                    ivSelect.visibility = View.VISIBLE
                } else {
                    ivSelect.visibility = View.GONE
                }
            }

        }
    }

    // This layout must contain rv_Permission, which onViewCreated looks up.
    override fun getLayoutId(): Int {
        return R.layout.fragment_account_authorized_edit
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
