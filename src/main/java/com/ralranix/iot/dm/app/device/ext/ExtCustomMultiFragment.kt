/*
 * Shows the names from `variables` as a counted list and lets the user either add another entry or
 * finish. `initViews` reads `variables` and turns each name into a display string. It hands the
 * strings to `VariableAdapter`, then uses the adapter's item count to build the header text and to
 * decide whether add-again is enabled. The add-again and complete actions go to listeners that the
 * caller supplies through the two setters, while back asks for confirmation before popping.
 */
package com.ralranix.iot.dm.app.device.ext

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration

class ExtCustomMultiFragment : ExtStepBaseFragment() {
    /**
     * Must be assigned before `initViews` runs, because reading an unassigned lateinit property
     * throws; each map is read for a String under "name".
     */
    lateinit var variables: List<Map<String, Any?>>

    private var addAgainListener: (() -> Unit)? = null
    private var completeListener: (() -> Unit)? = null

    override fun onBackClick() {
        showConfirmDialog {
            pop()
        }
    }

    fun setAddAgainListener(listener: (() -> Unit)) {
        this.addAgainListener = listener
    }

    fun setCompleteListener(listener: (() -> Unit)) {
        this.completeListener = listener
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        val btn = requireView().findViewById<Button>(R.id.btn_Right)
        btn.text = getString(R.string.complete)
        val v = requireView().findViewById<Button>(R.id.btn_Right)
        v.visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_add_again).setOnClickListener {
            addAgainListener?.invoke()
        }

        // Empty names become "--" so no row renders blank, e.g. names ["", "T1"] give ["--",
        // "T1"].
        val newList = ArrayList<String>()
        variables.forEach {
            val name = it["name"] as String
            if (TextUtils.isEmpty(name)) {
                newList.add("--")
            } else {
                newList.add(name)
            }
        }

        val adapter = VariableAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_more).run {
            layoutManager = LinearLayoutManager(
                this@ExtCustomMultiFragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )

            addItemDecoration(
                DividerItemDecoration(
                    this@ExtCustomMultiFragment.context!!,
                    1,
                    this@ExtCustomMultiFragment.resources.getColor(R.color.divider_color)
                )
            )
            setAdapter(adapter)
        }
        adapter.replaceItems(newList)
        // With three rows the header reads the list label followed by "(3)"; with none it shows
        // the label alone.
        val countTxt = if (adapter.itemCount > 0) {
            "(" + adapter.itemCount + ")"
        } else {
            ""
        }
        requireView().findViewById<TextView>(R.id.tv_list_desc).text =
            getString(R.string.multi_module_list) + countTxt

        // adding another module is only possible while fewer than 32 are listed
        requireView().findViewById<TextView>(R.id.tv_add_again).isEnabled = adapter.itemCount < 32
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_device_module_add_multi
    }


    /**
     * Does nothing if no complete listener was set.
     */
    override fun onConfirm() {
        completeListener?.invoke()
    }

    fun showConfirmDialog(callback: () -> Unit) {
        val yesNo = DialogYesNo()
        yesNo.setMsg(getString(R.string.config_change_desc))
        yesNo.setOnConfirm {
            // The dialog is dismissed before the callback runs, so it is already gone when, for
            // example, `pop` removes this fragment.
            yesNo.dismiss()
            callback.invoke()
        }
        yesNo.show(childFragmentManager, "YesNo")
    }

    class VariableAdapter : XAdapter<String, RVHolder>(R.layout.item_sensor_more) {
        /**
         * Looks the TextView up in the holder's view cache and falls back to `findViewById` only
         * on a miss or a wrong type. It stores the result so later binds of the same holder skip
         * the search; a null item leaves the row untouched.
         */
        override fun onBindItem(holder: RVHolder, position: Int, item: String?) {
            item?.let { item ->
                var textView = holder.getViewCache()[R.id.tv_variable]
                if (textView == null || textView !is TextView) {
                    textView = holder.containerView.findViewById<TextView>(R.id.tv_variable)
                    holder.getViewCache().put(R.id.tv_variable, textView)
                }
                (textView as TextView).text = item
            }
        }

    }
}
