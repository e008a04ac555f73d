/*
 * Shows, adds, opens and reorders a device's external modules. getData fetches the list off the
 * main thread, sorts it by index and fills ModuleAdapter, then updates the empty, limit and count
 * views. The edit button switches into drag mode: ItemTouchHelper reorders the adapter's list, and
 * resetIndex sends each module's new position to the server. Child add and edit screens are
 * started with request code 99. An OK result from them is passed up and reloads the list. The
 * editing flag is shared between item clicks, the back button and the edit button.
 */
package com.ralranix.iot.dm.app.device.ext

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralranix.adapter.OnItemMoveListener
import app.device.DeviceHelper
import app.bridge.core.JsBridge
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ResourceFormatter
import app.util.ResourceFormatter.toInt
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import com.ralranix.adapter.ItemTouchHelperCallback
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNoV2
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections

class FragmentExtModuleManager : BaseBackFragment() {
    /**
     * Its token is used by every API call and handed to child screens. It must be set before the
     * lazy init runs getData.
     */
    lateinit var config: JsBridge
    lateinit var deviceType: String
    /**
     * True only while drag reordering is active. Item clicks are ignored then, and back asks
     * before leaving.
     */
    private var editing = false

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getData()
    }

    /**
     * Any OK result from a child screen is passed on to this fragment's caller and triggers a full
     * reload.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setFragmentResult(resultCode, null)
            getData()
        }
    }

    override fun getTitle() = getString(R.string.manager_module)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_add_module)
            .setOnClickListener {
                openAddModule()
            }
        setupRecyclerView()

        // In edit mode, cancel leaves without saving the order, and confirm saves and then pops
        // through resetIndex(true).
        requireView().findViewById<AppCompatImageButton>(R.id.toolbar_back).setOnClickListener {
            if (editing) {
                val yesNoV2Builder = DialogYesNoV2.YesNoV2Builder()
                yesNoV2Builder.setMessageGravity(getString(R.string.txt_modules_edit))
                yesNoV2Builder.setCancel {
                    pop()
                }
                yesNoV2Builder.setConfirm(R.string.save) {
                    resetIndex(true)
                }
                val dialog = yesNoV2Builder.build()
                dialog.show(childFragmentManager, "DialogYesNoV2")
            } else
                pop()
        }
    }

    private val adapter = ModuleAdapter()

    class ModuleAdapter : XAdapter<ExternalSensorBeanV2, RVHolder>(R.layout.layout_ext_module_manager_item) {
        var editMode = false
        // Icon choice: a first variable of type 0 gives icon 0 regardless of size. Otherwise size
        // 1 gives 1, and size 3 gives 2 (group). Each item needs a first variable entry with a
        // "type" value, or binding throws.
        override fun onBindItem(rvHolder: RVHolder, i: Int, v: ExternalSensorBeanV2?) {
            val name: TextView = rvHolder.getView(R.id.item_tv_name)
            if (v == null) return
            val isType0 = v.variable[0]["type"]!!.toInt() == 0
            val isGroup = v.variable.size != 1
            val res = DeviceHelper.getModeIcon(if (isType0) 0 else if (isGroup) 2 else 1)

            name.text = if (TextUtils.isEmpty(v.name)) "- -" else v.name
            // The end drawable follows editMode, so callers must notify the adapter after toggling
            // it.
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(
                res,
                0,
                if (editMode) R.drawable.addition_btn_move else R.mipmap.icon_arrow,
                0
            )
        }
    }

    /**
     * Created once in setupRecyclerView. It is attached to the list only while editing and
     * detached in resetIndex.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_more).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_more)
            .addItemDecoration(
                DividerItemDecoration(
                    context!!,
                    1,
                    resources.getColor(R.color.divider_color)
                )
            )
        requireView().findViewById<RecyclerView>(R.id.rv_more).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_more).addOnItemTouchListener(
            CommonItemTouchListener(
                context!!,
                object : ItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (editing) return
                        openEditModule(position)
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }

                    override fun onItemDoubleClick(view: View, position: Int) {
                    }
                })
        )

        // Swaps the two positions in the list getItems returns and reports the move. The new order
        // reaches the server only through resetIndex.
        val dragCallback = ItemTouchHelperCallback(object : OnItemMoveListener {
            override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
                Collections.swap(adapter.getItems(), fromPosition, toPosition)
                adapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }
        })
        itemTouchHelper = ItemTouchHelper(dragCallback)

        // A second press, with editing true, saves the order instead of toggling locally. Edit
        // mode is left only after resetIndex succeeds.
        requireView().findViewById<AppCompatButton>(R.id.btn_edit).setOnClickListener {
            if (editing) {
                resetIndex()
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btn_edit).setText(R.string.complete)
                itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.rv_more))
                editing = true
                adapter.editMode = true
                adapter.notifyDataSetChanged()
            }

        }
    }

    private fun openAddModule() {
        val fragment = ExtModuleAddFragment()

        fragment.config = config
        fragment.allowSkip = true
        // Custom selection is allowed only when at least one existing module has a type 0 first
        // variable.
        fragment.customSelectable = hasTypeZeroModule(adapter.getItems())
        startForResult(fragment, 99)
    }

    private fun openEditModule(position: Int) {
        // Nothing is opened when getItem yields null for the position.
        adapter.getItem(position)?.let {
            val f = FragmentExtModuleEdit()
            f.deviceId = config.token
            f.externalData = it
            f.deviceType = deviceType
            startForResult(f, 99)
        }
    }

    /**
     * Stops at the first match. An empty list gives false. Each item must have a first variable
     * with a "type" value.
     */
    private fun hasTypeZeroModule(list: List<ExternalSensorBeanV2>): Boolean {
        for (i in list) {
            if (i.variable[0]["type"]!!.toInt() == 0
            ) {
                return true
            }
        }
        return false
    }

    /**
     * The network call runs on IO, and the adapter is touched only on Main. A null body throws
     * before clearItems, so the old list stays. Any error is only printed.
     */
    private fun getData() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                val externalData = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().getExternalData(config.token).execute().body()!!
                }
                adapter.clearItems()
                externalData.ext_sensor?.let {
                    // Ascending by each bean's index field, so the displayed order matches the
                    // saved order.
                    val list = it.asSequence().sortedWith(IndexComparator()).toList()
                    adapter.appendItems(list)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            dismissLoading()
            // The coroutine can outlive the fragment, so view updates are skipped once it is
            // detached.
            if (isAdded) {
                requireView().findViewById<TextView>(R.id.xsbox_none_module).visibility =
                    if (adapter.itemCount > 0) View.GONE else View.VISIBLE

                // at most 128 modules can be added
                requireView().findViewById<TextView>(R.id.tv_warning_txt).visibility =
                    if (adapter.itemCount >= 128) View.VISIBLE else View.GONE
                requireView().findViewById<TextView>(R.id.tv_add_module).isEnabled =
                    adapter.itemCount < 128
                // With 3 items the label gets "(3)". With none, nothing is appended.
                val count =
                    if (adapter.itemCount > 0) "(" + adapter.itemCount + ")" else ""
                requireView().findViewById<TextView>(R.id.tv_added).text =
                    getString(R.string.added_module) + count
            }
        }

    }

    /**
     * Sends a map from each item's first variable key to {"index": position}. For example, [A key
     * k1, B key k2] gives {k1:{index:0}, k2:{index:1}}. A repeated key keeps the later position.
     * Only thrown exceptions count as failure, and the response body is not read.
     */
    fun resetIndex(finishAfter:Boolean=false) {
        // Disabled until the request finishes, so the save cannot be started twice meanwhile.
        requireView().findViewById<Button>(R.id.btn_edit).isEnabled = false
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    val params = mutableMapOf<String, Any>()
                    val list = adapter.getItems()
                    for (index in list.indices) {
                        val item = list[index]
                        val key = item.variable[0]["key"].toString()
                        params.put(key, mapOf<String, Int>("index" to index))
                    }
                    CloudApiClient.instance.getApi().updateIndex(config.token, params).execute()
                }

                // Tells the caller the order changed, before edit mode is left.
                setFragmentResult(Activity.RESULT_OK, null)
                editing = false

                requireView().findViewById<AppCompatButton>(R.id.btn_edit).setText(R.string.txt_sort)
                itemTouchHelper.attachToRecyclerView(null)
                adapter.editMode = false
                adapter.notifyDataSetChanged()

            } catch (e: Exception) {
                e.printStackTrace()
                ErrorMessages.instance.showError(e)
            }
            dismissLoading()
            // Uses the nullable view because the fragment's view may already be destroyed when the
            // request ends.
            view?.findViewById<Button>(R.id.btn_edit)?.isEnabled = true
            // With finishAfter, the fragment pops after the attempt whether or not the save threw.
            if (finishAfter) {
                setFragmentResult(Activity.RESULT_OK, null)
                pop()
            }
        }
    }

    override fun getLayoutId() = R.layout.layout_device_module_manager

    /**
     * Only delegates to the base class. Nothing extra is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
