/*
 * Lets the user choose which platforms their account authorizes, then saves that choice. The
 * adapter is built in onViewCreated and then filled in onEnterAnimationEnd from the account info.
 * Rows whose account appears in authorizedPlatforms start out selected. Tapping a row toggles its
 * selection, and the right button sends every selected item to authorizePlatforms. On success the
 * fragment returns RESULT_OK and pops. The adapter's multi-select helper is the one piece of state
 * that the loading, tapping and submitting code all share.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener

import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.request.ReqPlatformBean
import com.ralranix.iot.dm.app.data.net.response.PlatformData
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration

import kotlinx.android.synthetic.main.layout_comm_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentPlatformList : BaseBackFragment() {


    /**
     * Created in onViewCreated. Both coroutines and the click listener assume it already exists.
     */
    private lateinit var mAdapter: PlatformAdapter


    /**
     * Must be assigned before the enter animation ends. It is first read inside the loading try
     * block, so an unassigned value ends up in ErrorMessages rather than crashing. Entries are
     * compared by equality with PlatformData.account.
     */
    lateinit var authorizedPlatforms: List<String>

    override fun getTitle(): String = getString(R.string.account_authorize)

    override fun getLayoutId(): Int = R.layout.layout_comm_list

    /**
     * Builds the request from the selected positions in the order the helper returns them. A
     * position whose getItem is null is left out.
     */
    private fun submit() {
        btn_Right.isEnabled = false
        val data = arrayListOf<PlatformData>()
        mAdapter.getMultiHelper().getSelectedList().forEach {
            val p = mAdapter.getItem(it)
            if (p != null) {
                data.add(p)
            }
        }
        val req = ReqPlatformBean(data)

        // The request runs on the IO dispatcher and its response body is not read, so success here
        // only means execute() did not throw. isAdded guards against setting a result on, or
        // popping, a fragment that has already been detached.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().authorizePlatforms(req).execute()
                }
                dismissLoading()
                if (isAdded) {
                    setFragmentResult(Activity.RESULT_OK, null)
                    pop()
                }
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }


    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val result = withContext(Dispatchers.IO) {
                    // The !! throws when the body is null, and the catch below reports that like
                    // any other failure.
                    CloudApiClient.instance.getApi().getAccountInfo().execute().body()!!
                }
                val data = result.platforms
                if (isAdded && data != null) {
                    // replaceItems clears the selection, so the data goes in before the rows are
                    // pre-selected by list index. Those positions must match the order of
                    // result.platforms; reordering or filtering the list here would mark the wrong
                    // rows.
                    mAdapter.replaceItems(result.platforms)
                    // Example: with platform accounts [a, b, c] and authorizedPlatforms [c, a],
                    // indices 0 and 2 are selected. The break stops at the first match, so
                    // duplicate entries in authorizedPlatforms have no further effect.
                    for (index in 0 until data.size) {
                        val platform = data[index]
                        for (account in authorizedPlatforms) {
                            if (account == platform.account) {
                                mAdapter.getMultiHelper().select(index, true)
                                break
                            }
                        }

                    }
                }
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
            }
            // Runs after both the success path and the catch, so the loading indicator closes
            // either way.
            dismissLoading()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btn_Right.visibility = View.VISIBLE
        btn_Right.text = getString(R.string.complete)
        btn_Right.setOnClickListener {
            submit()
        }
        mAdapter = PlatformAdapter()
        mAdapter.getMultiHelper().setMode(2)
        rv_comm.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_comm.addItemDecoration(DividerItemDecoration(context!!, LinearLayoutManager.VERTICAL, resources.getColor(R.color.divider_color)))
        rv_comm.adapter = mAdapter
        // Clicks are dispatched by adapter position. Each click flips that row's selection state
        // in the helper.
        rv_comm.addOnItemTouchListener(CommonItemTouchListener(context!!, object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                mAdapter.getMultiHelper().toggle(position)
                // The row is redrawn so onBindItem re-reads the selection and shows or hides the
                // check icon.
                mAdapter.notifyItemChanged(position)
            }

            override fun onItemLongClick(view: View, position: Int) {

            }

            override fun onItemChildClick(view: View, position: Int) {
            }
        }))

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class PlatformAdapter : XAdapter<PlatformData, RVHolder>(R.layout.fragment_platform_list_item) {
        /**
         * When item is null, the views keep whatever text and icon state they had from earlier
         * bindings.
         */
        override fun onBindItem(rvHolder: RVHolder, position: Int, item: PlatformData?) {
            // views are looked up once and kept in the holder's cache
            var nameView = rvHolder.getViewCache().get(R.id.tv_platform_name)
            if (nameView !is TextView) {
                nameView = rvHolder.containerView.findViewById<View>(R.id.tv_platform_name)
                rvHolder.getViewCache().put(R.id.tv_platform_name, nameView)
            }
            val tvName = nameView as TextView
            var selectView = rvHolder.getViewCache().get(R.id.iv_selected)
            if (selectView !is ImageView) {
                selectView = rvHolder.containerView.findViewById<View>(R.id.iv_selected)
                rvHolder.getViewCache().put(R.id.iv_selected, selectView)
            }
            val ivSelect = selectView as ImageView
            if (item != null) {
                tvName.text = item.account
                // GONE rather than INVISIBLE, so an unselected row takes no space for the icon.
                ivSelect.visibility = if (getMultiHelper().isSelected(position)) View.VISIBLE else View.GONE
            }
        }
    }

}
