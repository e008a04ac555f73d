/*
 * Lets the user pick one manufacturer from a list loaded through `CloudApiClient` and reports the
 * chosen id to the caller. Once the enter animation ends, `onEnterAnimationEnd` fetches the list
 * on the IO dispatcher and fills `ManufacturerAdapter` on the main thread. `initViews` wires the
 * RecyclerView, its empty view and a click listener. A row click records the selection in the
 * adapter's multiHelper and in `selectedId`, and shows the next button once an id is known.
 * `onConfirm` then passes `selectedId` to the listener set through `setSelectListener`.
 */
package com.ralranix.iot.dm.app.device.ext

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.net.response.ManufacturerData
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import com.ralranix.iot.dm.app.widget.EmptyRecyclerView
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExtManufactureListFragment : ExtStepBaseFragment() {
    private val adapter = ManufacturerAdapter()
    /**
     * Stays empty until a row with a non-null id is clicked; `onConfirm` passes whatever is here,
     * so it can still be empty.
     */
    private var selectedId = ""
    private var mfrCode: String? = null

    private var selectListener: ((String) -> Unit)? = null

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        showLoading()
        // The request runs on Dispatchers.IO and the view updates on Main. `dismissLoading` sits
        // after the try/catch, so the loading indicator is cleared on both success and failure.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val resp =
                    withContext(Dispatchers.IO) {
                        // A null body makes the !! throw, which the catch reports through
                        // ErrorMessages like any other failure.
                        CloudApiClient.api.getManufacturers(
                            0,
                            200
                        )
                            .execute().body()!!
                    }
                // The select hint is shown only when at least one manufacturer came back.
                requireView().findViewById<TextView>(R.id.tv_select_txt).visibility =
                    if (resp.items.isNotEmpty()) View.VISIBLE else View.GONE
                adapter.replaceItems(resp.items)
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
            }
            dismissLoading()
        }
    }

    override fun onBackClick() {
        pop()
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Only the label is set here; the button's visibility is changed by the row click below.
        val btn = requireView().findViewById<Button>(R.id.btn_Right)
        btn.text = getString(R.string.next)

        requireView().findViewById<EmptyRecyclerView>(R.id.rv_manufacturer).run {
            layoutManager = LinearLayoutManager(
                this@ExtManufactureListFragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )

            addItemDecoration(
                DividerItemDecoration(
                    this@ExtManufactureListFragment.context!!,
                    1,
                    this@ExtManufactureListFragment.resources.getColor(R.color.divider_color)
                )
            )


            addOnItemTouchListener(
                CommonItemTouchListener(
                    this@ExtManufactureListFragment.context!!,
                    object : ItemClickListener {
                        // Long and double clicks have no effect on this list.
                        override fun onItemLongClick(view: View, position: Int) {

                        }

                        override fun onItemDoubleClick(view: View, position: Int) {

                        }

                        override fun onItemClick(view: View, position: Int) {
                            val listAdapter = this@ExtManufactureListFragment.adapter
                            // Selection lives in the adapter's multiHelper; notifyDataSetChanged
                            // redraws every row so the check mark follows the new choice.
                            listAdapter.getMultiHelper().select(
                                position,
                                true
                            )
                            listAdapter.notifyDataSetChanged()
                            // A missing item or a null id both give "", which hides the next
                            // button below; any non-empty id shows it.
                            selectedId = listAdapter.getItem(position)?.id ?: ""
                            // "2" is used when the manufacturer has no code
                            mfrCode = listAdapter.getItem(position)?.MFR ?: "2"
                            requireView().findViewById<AppCompatButton>(R.id.btn_Right).visibility =
                                if (TextUtils.isEmpty(selectedId)) View.GONE else View.VISIBLE
                        }

                    })
            )

            setAdapter(this@ExtManufactureListFragment.adapter)
            // The empty view is attached after the adapter, which holds no rows until the request
            // in `onEnterAnimationEnd` fills it.
            setEmptyView(requireView().findViewById<TextView>(R.id.tv_empty))
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_device_module_select_manufacturer
    }


    /**
     * Invoked with `selectedId`; nothing happens if no listener was registered.
     */
    override fun onConfirm() {
        selectListener?.invoke(selectedId)
    }

    class ManufacturerAdapter :
        XAdapter<ManufacturerData, RVHolder>(R.layout.layout_device_module_select_manufacturer_item) {
        override fun onBindItem(
            holder: RVHolder,
            position: Int,
            item: ManufacturerData?
        ) {
            // Both views are looked up once per holder through its view cache and reused on later
            // binds; a cached entry of the wrong type is replaced by a fresh `findViewById`.
            holder.also { vHolder ->
                var nameView = vHolder.getViewCache()[R.id.tv_manufacturer_name]
                if (nameView == null || nameView !is TextView) {
                    nameView = vHolder.containerView.findViewById<TextView>(R.id.tv_manufacturer_name)
                    vHolder.getViewCache().put(R.id.tv_manufacturer_name, nameView)
                }
                val v1 = nameView as TextView

                var selectView = vHolder.getViewCache()[R.id.iv_select]
                if (selectView == null || selectView !is ImageView) {
                    selectView = vHolder.containerView.findViewById<ImageView>(R.id.iv_select)
                    vHolder.getViewCache().put(R.id.iv_select, selectView)
                }
                val v2 = selectView as ImageView

                // A null item leaves the row showing whatever it was last bound to. The check icon
                // follows multiHelper, so it is visible for positions that multiHelper reports as
                // selected.
                item?.let { item ->
                    v1.text = item.name
                    v2.visibility = if (getMultiHelper().isSelected(position)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

    }

    /**
     * Replaces any earlier listener, so only the last one set receives the id.
     */
    fun setSelectListener(selectListener: ((String) -> Unit)) {
        this.selectListener = selectListener
    }
}
