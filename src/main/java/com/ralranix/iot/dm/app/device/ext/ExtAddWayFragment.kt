/*
 * Drives the first step of adding an external module: three entry buttons plus a list of modules
 * found by polling the cloud, with every choice passed to the host through one callback. When the
 * enter animation ends, polling starts and a single request decides whether the import button is
 * enabled. Polling posts to the shared LiveData from the IO dispatcher, and the observer set up in
 * initViews switches between the large scanning panel and the result list. Pausing, hiding and
 * showing the fragment stop or restart polling through the shared scanning flag and scanJob.
 */
package com.ralranix.iot.dm.app.device.ext

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.SetNameDialog
import com.ralranix.iot.dm.app.data.BaseExtBody
import com.ralranix.iot.dm.app.data.ExtManufactureBody
import app.net.api.CloudApiClient
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import com.ralranix.adapter.OnItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment

class ExtAddWayFragment : ExtStepBaseFragment() {

    /**
     * Handle of the polling coroutine; it is cancelled and set to null on pause and on every
     * visibility change.
     */
    private var scanJob: Job? = null
    /**
     * 点击事件监听器
     */
    private var listener: ((Int, BaseExtBody?) -> Unit)? = null

    /**
     * Sent with the import check and with every scan request, so it must be set before
     * onEnterAnimationEnd runs.
     */
    var deviceId: String = ""

    /**
     * 扫描成功数据
     */
    private val result = MutableLiveData<List<ExtManufactureBody>>()

    /**
     * 列表适配器
     */
    private val adapter = ManufactureAdapter()

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Stays false if the request throws, which leaves import disabled. A null body makes
        // ext_sensor null, and isNullOrEmpty then gives true, so import is enabled.
        var import = false
        startScan()

        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                val data = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().getExternalData(deviceId)
                        .execute().body()
                }
                import = data?.ext_sensor.isNullOrEmpty()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            dismissLoading()
            // The coroutine runs on GlobalScope and may finish after the fragment is detached, so
            // requireView is reached only while the fragment is added.
            if (isAdded) {
                requireView().findViewById<TextView>(R.id.tv_import).let {
                    it.isEnabled = import
                    // The start drawable follows the enabled state, and the end drawable is always
                    // the arrow. Zero clears the top and bottom slots.
                    it.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (import) {
                            R.mipmap.addition_icon_add_import
                        } else {
                            R.mipmap.addition_icon_add_import2
                        }, 0, R.mipmap.setup_icon_arrow, 0
                    )
                }
            }
        }
    }

    /**
     * The cast requires this fragment to be hosted as a child of a SupportFragment.
     */
    override fun onBackClick() {
        (parentFragment as SupportFragment).pop()
    }

    /**
     * Read by the polling loop on each pass. Setting it to false ends the loop once the current
     * request returns.
     */
    private var scanning = true
    /**
     * The three buttons send action codes 0, 1 and 2 with no body. A picked scan result is sent
     * later with code -1 and its body.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {

        view.findViewById<ConstraintLayout>(R.id.cl_add_scan).apply {
            setOnClickListener {
                dispatchAction(0)
            }
        }

        view.findViewById<TextView>(R.id.tv_add_manual).apply {
            setOnClickListener {
                dispatchAction(1)
            }
        }

        view.findViewById<TextView>(R.id.tv_import).apply {
            setOnClickListener {
                dispatchAction(2)
            }
        }

        view.findViewById<RecyclerView>(R.id.rv_result).apply {
            layoutManager = LinearLayoutManager(this@ExtAddWayFragment.context, RecyclerView.VERTICAL, false)
            addItemDecoration(
                DividerItemDecoration(
                    requireContext(),
                    RecyclerView.VERTICAL,
                    this@ExtAddWayFragment.resources.getColor(R.color.divider_color),
                    false
                )
            )
            adapter = this@ExtAddWayFragment.adapter
            this@ExtAddWayFragment.adapter.setListener(object : OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // A null item for the position opens no dialog.
                    this@ExtAddWayFragment.adapter.getItem(position)?.let { body ->
                        SetNameDialog.SetNameBuilder().apply {
                            setTitle(getString(R.string.set_module_name))
                            setDefaultName(body.model)
                            setHint(getString(R.string.hint_Enter_Name))
                            // Confirming writes the entered name and the method "auto" into the
                            // scanned body object itself, then hands it to the host.
                            setConfirmListener {
                                body.name = it
                                body.method = "auto"
                                listener?.invoke(-1, body)
                            }
                            show(childFragmentManager)
                        }
                    }
                }

                override fun onItemLongClick(view: View, position: Int): Boolean {
                    return false
                }

                override fun onItemChildClick(view: View, position: Int) {

                }

            })
        }
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. A null value
        // counts as empty: a response without modules posts null, and the big scanning panel is
        // shown again.
        result.observe(viewLifecycleOwner, Observer {
            val data = it ?: emptyList()
            adapter.replaceItems(data)
            view.findViewById<LinearLayoutCompat>(R.id.ll_scan_big).visibility =
                if (data.isEmpty()) View.VISIBLE else View.GONE
            view.findViewById<LinearLayoutCompat>(R.id.ll_result).visibility =
                if (data.isEmpty()) View.GONE else View.VISIBLE
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.i("CYC", "onHiddenChanged")
        // The flag must be true before startScan, because the new loop checks it on entry. A
        // hidden fragment leaves it false, so no loop runs.
        scanning = !hidden
        scanJob?.cancel()
        scanJob = null
        if (!isHidden) {
            startScan()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.i("CYC", "onPause")
        // Clearing the flag as well as cancelling the job lets a loop that is blocked in a request
        // exit once that request returns.
        scanning = false
        scanJob?.cancel()
        scanJob = null
    }

    fun startScan() {
        // Polling runs on the IO dispatcher until scanning is false or the job is cancelled. A
        // blocking execute() never checks for cancellation, so a cancelled loop ends only once
        // the current request returns.
        scanJob = GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // Keeps polling for modules until scanning is switched off or this job is cancelled
                while (scanning && this.isActive) {
                    try {
                        val bean = CloudApiClient.instance.getApi().scanModules(deviceId)
                            .execute()
                            .body()
                        // postValue is used because this runs off the main thread. Only the latest
                        // value is kept if several are posted before the main thread handles them.
                        result.postValue(bean?.modules)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_device_module_add_step0

    /**
     * Replaces any earlier listener. The Int is the action code, and the body is non-null only for
     * code -1.
     */
    fun setListener(listener: (Int, BaseExtBody?) -> Unit) {
        this.listener = listener
    }

    fun dispatchAction(action: Int) {
        listener?.invoke(action, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class ManufactureAdapter :
        XAdapter<ExtManufactureBody, RVHolder>(R.layout.layout_device_module_add_step0_item) {
        /**
         * A null item leaves the recycled row's texts unchanged.
         */
        override fun onBindItem(holder: RVHolder, pocision: Int, item: ExtManufactureBody?) {
            item?.let {
                holder.itemView.apply {
                    findViewById<AppCompatTextView>(R.id.item_model).text = item.model
                    findViewById<AppCompatTextView>(R.id.item_model_id).text = item.model_id
                }
            }
        }
    }
}
