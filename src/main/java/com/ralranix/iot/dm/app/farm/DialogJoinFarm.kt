/*
 * A dialog that fetches the user's farms from the cloud API and lists them by name, passing the
 * tapped farm to a callback. The caller sets the title and callback before the dialog is shown.
 * onViewCreated attaches an empty adapter, loads the farms on an IO thread, then refills the
 * shared farms list on the main thread and refreshes the adapter. FarmAdapter reads that same list
 * for its count and rows, and a row tap invokes the callback and then dismisses the dialog.
 */
package com.ralranix.iot.dm.app.farm

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.FarmBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Lists the user's farms; the one tapped goes to the listener and the dialog closes. */
class DialogJoinFarm : DialogFragment() {

    /**
     * Read only in onViewCreated, so setTitle takes effect only when called before the view is
     * created.
     */
    private var title = ""
    /**
     * When null, a row tap only dismisses the dialog.
     */
    private var onFarmSelected: ((FarmBean) -> Unit)? = null
    /**
     * Written only on the main thread once the fetch succeeds; until then the adapter sees it
     * empty and shows no rows.
     */
    private val farms = ArrayList<FarmBean>()

    fun setTitle(title: String) {
        this.title = title
    }

    fun setOnFarmSelected(listener: (FarmBean) -> Unit) {
        onFarmSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_join_farm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = title
        val list = view.findViewById<RecyclerView>(R.id.rv_farms)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = FarmAdapter()
        // The request runs on the IO dispatcher and the list is updated back on the main
        // dispatcher, because views may only be touched there.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val data = withContext(Dispatchers.IO) {
                    // A reply with no body throws here, so it reaches the catch below like a
                    // network error, and the list keeps its old rows.
                    CloudApiClient.instance.getApi().getFarms().execute().body()!!
                }
                // Cleared first, so a second load replaces the rows instead of appending
                // duplicates.
                farms.clear()
                farms.addAll(data.items)
                list.adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
        }
    }

    private inner class FarmAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Rows are built in code as full-width TextViews, with 14 dp of padding on each side
            // converted to pixels.
            val padding = AppUtils.instance.dp2px(14)
            val row = TextView(parent.context).apply {
                textSize = 16.0f
                setPadding(padding, padding, padding, padding)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val farm = farms[position]
            (holder.itemView as TextView).text = farm.farm_name
            // The listener runs before dismiss, so it gets the farm while the dialog is still
            // attached.
            holder.itemView.setOnClickListener {
                onFarmSelected?.invoke(farm)
                dismiss()
            }
        }

        override fun getItemCount(): Int = farms.size
    }
}
