/*
 * Loads a manufacturer's modules from the cloud API into a list, lets the user pick one, then asks
 * for a slave address and passes the result to a registered callback as an ExtManufactureBody.
 * onEnterAnimationEnd fills ModuleAdapter. A tap on a row marks it in the adapter's selection
 * helper, stores its model and reveals the Next button. onConfirm opens the address dialog and
 * builds the body from manufacturerId, the stored model and the entered address. manufacturerId
 * must be set before the enter animation ends, and setCallback must be called before confirming or
 * the result is dropped.
 */
package com.ralranix.iot.dm.app.device.ext

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ExtManufactureBody
import com.ralranix.iot.dm.app.data.net.response.ManufacturerModuleData
import com.ralranix.iot.dm.app.data.net.response.RespManufacturerModuleBean
import com.ralranix.iot.dm.app.device.detail.DialogInput
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration
import app.config.ConfigRepository
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import app.util.ResourceFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExtManufactureModulesFragment : ExtStepBaseFragment() {

    private val adapter = ModuleAdapter()
    /**
     * Must be assigned before onEnterAnimationEnd runs; reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var manufacturerId: String

    /**
     * Stays null until setCallback is called; onConfirm then builds nothing.
     */
    private var callback: ((ExtManufactureBody) -> Unit)? = null

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        showLoading()
        // Loads the first page (up to 200) of the manufacturer's modules
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Runs the blocking request on the IO dispatcher; a null body makes the !! throw,
                // which the catch below reports like any other failure.
                val data: RespManufacturerModuleBean = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().
                        getManufacturerModules(manufacturerId, 0, 200).execute().body()!!
                }
                adapter.replaceItems(data.items)
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
            }
            // Reached on both success and failure because the catch does not rethrow, so the
            // loading indicator is always dismissed.
            dismissLoading()
        }
    }

    override fun onBackClick() {
        pop()
    }

    override fun initViews(parent: View, savedInstanceState: Bundle?) {
        // Labels the right-hand button Next; it is made visible only once a row has been tapped.
        val btn = requireView().findViewById<Button>(R.id.btn_Right)
        btn.text = getString(R.string.next)

        val rv = requireView().findViewById<RecyclerView>(R.id.rv_module)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.addItemDecoration(
            MarginItemDecoration(
                AppUtils.instance.dp2px(14),
                AppUtils.instance.dp2px(14)
            )
        )
        // Item animations are switched off, so the full refresh after each tap redraws rows
        // without animating them.
        rv.itemAnimator = null
        rv.adapter = adapter
        rv.addOnItemTouchListener(
            CommonItemTouchListener(requireContext(), object : ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val item: ManufacturerModuleData? = adapter.getItem(position)
                    if (item != null) {
                        // Marks the tapped row in the adapter's selection helper; the full refresh
                        // makes onBindItem show or hide every row's check icon.
                        adapter.getMultiHelper().select(position, true)
                        adapter.notifyDataSetChanged()
                        // selectedModel keeps its empty default until a row is tapped, and
                        // onConfirm sends whatever value it holds.
                        selectedModel = item.model
                        val btn2 = requireView().findViewById<Button>(R.id.btn_Right)
                        btn2.visibility = View.VISIBLE
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {
                }

                override fun onItemChildClick(view: View, position: Int) {
                }
            })
        )
    }

    private var selectedModel = ""

    override fun onConfirm() {
        // Pre-fills the dialog with 1; the entered text is parsed with toInt to fill s_addr.
        showAddressInputDialog(1) { addr ->
            val callback = callback
            if (callback != null) {
                val body = ExtManufactureBody()
                // Only the "quick" method is sent from this screen.
                body.method = "quick"
                body.id = manufacturerId
                body.model = selectedModel
                body.s_addr = addr.toInt()
                callback(body)
            }
        }
    }

    fun setCallback(callback: (ExtManufactureBody) -> Unit) {
        this.callback = callback
    }

    fun showAddressInputDialog(defaultValue: Int, listener: (String) -> Unit) {
        // The allowed range comes from the sensor config, so a min of 1 and max of 10 shows the
        // hint "1 ~ 10" and passes the same bounds to setRange.
        val addr = ConfigRepository.getSensorConfig().s_addr
        val tip =
            addr.min.toString() + " ~ " + addr.max
        val builder = DialogInput.DialogInputBuilder()
        builder.setTitle(
            getString(R.string.slave_address)
        )
        builder.setHint(getString(com.ralranix.iot.dm.app.R.string.input_address))
        builder.setDescription(tip)
        builder.setRange(addr.min, addr.max)
        builder.setText(defaultValue.toString())
        builder.setInputType(InputType.TYPE_CLASS_NUMBER)
        builder.setListener(listener)
        // The dialog is shown on the child fragment manager, tying it to this fragment's
        // lifecycle.
        builder.show(childFragmentManager)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_device_module_select_manufacturer_module
    }

    class ModuleAdapter constructor() : XAdapter<ManufacturerModuleData, RVHolder>(
        R.layout.layout_device_module_select_manufacturer_module_item
    ) {

        override fun onBindItem(
            holder: RVHolder,
            position: Int,
            item: ManufacturerModuleData?
        ) {
            val tvName = holder.getView<TextView>(R.id.tv_module_name)
            val tvModel = holder.getView<TextView>(R.id.tv_module_model)
            val ivSelect = holder.getView<ImageView>(R.id.iv_select)
            if (item != null) {
                tvName.text = item.model_name
                tvModel.text =
                    ResourceFormatter.instance.getFormattedString(R.string.model_txt, item.model)
                // Selection state lives in the helper rather than in the item, so the icon
                // reflects the last select call after each rebind.
                if (getMultiHelper().isSelected(position)) {
                    ivSelect.visibility = View.VISIBLE
                } else {
                    ivSelect.visibility = View.GONE
                }
            }
        }
    }
}
