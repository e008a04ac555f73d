/*
 * Shows a paged list of cloud messages of one type, chosen by messageType, with pull-to-refresh
 * and load-more, and lets the user act on individual messages. onViewCreated wires the list, the
 * adapter's child-click listener and the refresh layout, and onLazyInitView starts the first
 * refresh, which loads offset 0 through queryData. queryData fetches a page on the IO dispatcher,
 * then replaces or extends the adapter's items on the main thread. The adapter picks a layout per
 * message_type and forwards taps on buttons and icons to onChildClick, which calls accept, ignore
 * or openDeviceDetail. accept and ignore send a handle code through sendHandle and then update
 * handle_flag locally, so messageType must be set before the fragment is shown because getTitle
 * and queryData read it.
 */
package com.ralranix.iot.dm.app.device

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.adapter.MultiAdapter
import com.ralranix.adapter.RVHolder
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.MessageListBean
import com.ralranix.iot.dm.app.device.detail.FragmentDetailDevice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.message_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.ralranix.adapter.OnItemClickListener
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ResourceFormatter
import app.util.TimeUtils

class FragmentMessageDetail : BaseBackFragment() {
    /**
     * Must be assigned before getTitle or queryData run, or reading it throws
     * UninitializedPropertyAccessException; "auth", "notice" and "device_warn" are the values the
     * title and adapter recognise.
     */
    lateinit var messageType: String
    /**
     * One adapter is shared by the list, the click listener and the network callbacks, which all
     * look items up in it by position.
     */
    private val adapter = MessageAdapter()
    /**
     * Sent as the page size and also used to detect the last page: a response with fewer items,
     * say 13, ends load-more.
     */
    private val pageSize = 20

    /**
     * Chooses one of three layouts per item from message_type and forwards child taps to the
     * listener with the bound adapter position.
     */
    class MessageAdapter : MultiAdapter<MessageListBean.Detail, RVHolder>() {
        // Looks the view up in the holder's cache first and stores it there when missing or of another type
        private inline fun <reified T : View> findView(holder: RVHolder, id: Int): T {
            var view: View? = holder.getViewCache().get(id)
            if (view == null || view !is T) {
                val foundView = holder.containerView.findViewById<View>(id)
                holder.getViewCache().put(id, foundView)
                view = foundView
            }
            return view as T
        }

        /**
         * System notices get no click handlers, so they offer no actions.
         */
        private fun bindSystemItem(holder: RVHolder, item: MessageListBean.Detail) {
            val timeText = findView<TextView>(holder, R.id.message_detail_item_system_time)
            val titleText = findView<TextView>(holder, R.id.message_detail_item_system_title)
            val descText = findView<TextView>(holder, R.id.message_detail_item_system_desc)
            val timeStamp = TimeUtils.formatRelativeTimeFull(item.create_at)
            timeText.text = timeStamp
            titleText.text = item.title
            descText.text = item.body
        }

        /**
         * handle_flag 0 means unhandled: both buttons are enabled on the blue background; any
         * other value disables both on grey. For example, with handle_flag 2 both are disabled,
         * the accept button reads "accept" and the ignore button reads "ignored".
         */
        private fun bindAuthItem(holder: RVHolder, position: Int, item: MessageListBean.Detail) {
            val timeText = findView<TextView>(holder, R.id.message_detail_item_auth_time)
            val titleText = findView<TextView>(holder, R.id.message_detail_item_auth_title)
            val descText = findView<TextView>(holder, R.id.message_detail_item_auth_desc)
            val acceptText = findView<TextView>(holder, R.id.message_detail_item_auth_accept)
            val ignoreText = findView<TextView>(holder, R.id.message_detail_item_auth_ignore)
            // Listeners are set again on every bind, so a reused holder reports the position of
            // the item it now shows.
            acceptText.setOnClickListener {
                val listener = getListener()
                listener?.onChildClick(it, position)
            }
            ignoreText.setOnClickListener {
                val listener = getListener()
                listener?.onChildClick(it, position)
            }
            val timeStamp = TimeUtils.formatRelativeTimeFull(item.create_at)
            timeText.text = timeStamp
            titleText.text = item.title
            descText.text = item.body
            acceptText.isEnabled = item.handle_flag == 0
            ignoreText.isEnabled = item.handle_flag == 0
            val bg = if (item.handle_flag == 0) {
                R.drawable.shape_ff569fff_2dp
            } else {
                R.drawable.shape_ff9fa8b5_2dp
            }
            acceptText.setBackgroundResource(bg)
            acceptText.text = getHandleText(item.handle_flag)
            ignoreText.text = if (item.handle_flag == 2) {
                ResourceFormatter.getString(R.string.ignored)
            } else {
                ResourceFormatter.getString(R.string.ignore)
            }
        }

        /**
         * The icon is always drawn in its connected state, since isConnected is fixed to true, and
         * tapping it is forwarded so the fragment can open the device.
         */
        private fun bindAlarmItem(holder: RVHolder, position: Int, item: MessageListBean.Detail) {
            val timeText = findView<TextView>(holder, R.id.message_detail_item_alarm_time)
            val alarmIcon = findView<ImageView>(holder, R.id.message_detail_item_alarm_icon)
            val titleText = findView<TextView>(holder, R.id.message_detail_item_alarm_title)
            val descText = findView<TextView>(holder, R.id.message_detail_item_alarm_desc)
            alarmIcon.setOnClickListener {
                val listener = getListener()
                listener?.onChildClick(it, position)
            }
            val timeStamp = TimeUtils.formatRelativeTimeFull(item.create_at)
            timeText.text = timeStamp
            val isConnected = true
            val bindIcon = DeviceHelper.getDeviceIcon(isConnected, item.device_type, item.device_model)
            alarmIcon.setImageResource(bindIcon)
            titleText.text = item.title
            descText.text = item.body
        }

        /**
         * Maps 1 to "accepted" and 3 to "canceled"; every other value, including 0 and 2, gives
         * "accept".
         */
        private fun getHandleText(handle: Int): String {
            val text = when (handle) {
                1 -> {
                    ResourceFormatter.getString(R.string.accepted)
                }
                3 -> {
                    ResourceFormatter.getString(R.string.canceled)
                }
                else -> {
                    ResourceFormatter.getString(R.string.accept)
                }
            }
            return text
        }

        /**
         * The -1 view type from getItemViewType falls to the else branch and gets 0.
         */
        override fun getLayoutRes(viewType: Int): Int {
            return when (viewType) {
                VIEW_TYPE_SYSTEM_MESSAGE -> {
                    R.layout.message_detail_item_system
                }
                VIEW_TYPE_AUTH_MESSAGE -> {
                    R.layout.message_detail_item_auth
                }
                VIEW_TYPE_ALARM_MESSAGE -> {
                    R.layout.message_detail_item_alarm
                }
                else -> 0
            }
        }

        /**
         * Null items return early and unknown types match no branch, so such rows are left as
         * inflated.
         */
        override fun onBindItem(holder: RVHolder, position: Int, item: MessageListBean.Detail?) {
            if (item == null) {
                return
            }
            when (item.message_type) {
                "auth" -> {
                    bindAuthItem(holder, position, item)
                }
                "notice" -> {
                    bindSystemItem(holder, item)
                }
                "device_warn" -> {
                    bindAlarmItem(holder, position, item)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            // A null item or an unknown message_type gives view type -1. getLayoutRes then
            // returns 0 for it, and onBindItem skips it because no branch matches.
            val viewType = if (item == null) {
                -1
            } else {
                when (item.message_type) {
                    "auth" -> {
                        VIEW_TYPE_AUTH_MESSAGE
                    }
                    "notice" -> {
                        VIEW_TYPE_SYSTEM_MESSAGE
                    }
                    "device_warn" -> {
                        VIEW_TYPE_ALARM_MESSAGE
                    }
                    else -> {
                        -1
                    }
                }
            }
            return viewType
        }

        /**
         * These values only need to differ from one another and from -1. They are matched against
         * the same constants in getLayoutRes.
         */
        companion object {
            private const val VIEW_TYPE_SYSTEM_MESSAGE = 2561
            private const val VIEW_TYPE_AUTH_MESSAGE = 2562
            private const val VIEW_TYPE_ALARM_MESSAGE = 2563
        }
    }

    /**
     * autoRefresh triggers the refresh listener set in onViewCreated, which loads the first page
     * at offset 0.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val refresh = refresh_layout
        refresh.autoRefresh()
    }

    /**
     * Any messageType outside the three handled values gives an empty title.
     */
    override fun getTitle(): String {
        val type = messageType
        val title = when (type) {
            "auth" -> {
                getString(R.string.message_type_auth)
            }
            "notice" -> {
                getString(R.string.message_type_system)
            }
            "device_warn" -> {
                getString(R.string.message_type_alarm)
            }
            else -> ""
        }
        return title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = rv_messages
        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val recycler2 = rv_messages
        recycler2.adapter = adapter
        val emptyText = tv_noNotify
        val recycler3 = rv_messages
        // tv_noNotify is handed to the list as its empty view for when no messages are loaded.
        recycler3.setEmptyView(emptyText)
        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            // Dispatches by the tapped view's id: the alarm icon opens the device, the accept and
            // ignore buttons handle the message, and other ids do nothing. A position with no item
            // returns at once.
            override fun onChildClick(view: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                val id = view.id
                if (id != R.id.message_detail_item_alarm_icon) {
                    if (id != R.id.message_detail_item_auth_accept) {
                        if (id == R.id.message_detail_item_auth_ignore) {
                            ignore(item.message_id, position)
                        }
                    } else {
                        accept(item.device_id, item.message_id, position)
                    }
                } else {
                    openDeviceDetail(item)
                }
            }
        })
        refresh_layout
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        // A refresh always starts again from offset 0, which later makes queryData
                        // clear the old items.
                        queryData(0)
                    }
                })
        refresh_layout
                .setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // The current item count is the next offset; after two full pages of 20
                        // the request asks for offset 40.
                        queryData(adapter.getItemCount())
                    }
                })
    }

    /**
     * On the IO dispatcher, follow is called with the device_id first and sendHandle with code 1
     * second, so if follow's execute throws, sendHandle is skipped and the error is shown instead.
     * After success the row is redrawn with handle_flag 1, showing "accepted" with both buttons
     * disabled.
     */
    private fun accept(deviceId: String, messageId: Int, position: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    val body = mapOf("device_id" to deviceId)
                    CloudApiClient.instance.getApi()
                            .follow(body, true)
                            .execute()
                    sendHandle(messageId, 1)
                }
                val item = adapter.getItem(position)
                item!!.handle_flag = 1
                adapter.notifyItemChanged(position)
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
            }
            // Runs after both success and a caught failure, so the loading indicator always ends.
            dismissLoading()
        }
    }

    /**
     * Sends only handle code 2, with no follow call; the redrawn row then shows "ignored" with
     * both buttons disabled.
     */
    private fun ignore(messageId: Int, position: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {

                withContext(Dispatchers.IO) {
                    sendHandle(messageId, 2)
                }
                val item = adapter.getItem(position)
                item!!.let {
                    it.handle_flag = 2
                    adapter.notifyItemChanged(position)
                }
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
            }
            dismissLoading()
        }
    }

    /**
     * TextUtils.isEmpty is also true for null, so messages with no device_id never navigate.
     */
    private fun openDeviceDetail(data: MessageListBean.Detail) {
        if (TextUtils.isEmpty(data.device_id)) {
            return
        }
        start(FragmentDetailDevice.newInstance(data.device_id))
    }

    /**
     * execute blocks the calling thread, so callers run this inside withContext(Dispatchers.IO).
     * The body is a single "handle" entry; this file sends 1 for accept and 2 for ignore.
     */
    private fun sendHandle(messageId: Int, handle: Int) {
        val body = mapOf("handle" to handle)
        CloudApiClient.instance.getApi()
                .handleMessage(messageId, body)
                .execute()
    }

    /**
     * Fetches one page on the IO dispatcher and applies it on the main thread; a null response
     * body makes the !! throw, which lands in the catch block like any network error.
     */
    private fun queryData(offset: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val data: MessageListBean = withContext(Dispatchers.IO) {
                    val space = CloudApiClient.instance.getApi()
                            .getMessages(messageType, offset, pageSize)
                            .execute()
                    space.body()!!
                }
                // Items are cleared only after the new page has arrived, so during a refresh and
                // after a failed one the old list stays visible.
                if (offset == 0) {
                    adapter.clearItems()
                }
                if (!data.items.isEmpty()) {
                    adapter.appendItems(data.items)
                }
                // refresh_layout is looked up from the fragment's view, so it is only touched
                // while the fragment is still added.
                if (this@FragmentMessageDetail.isAdded) {
                    refresh_layout
                            .finishRefresh()
                    // A page of exactly 20 keeps load-more open; a page of 7 marks the end of
                    // data.
                    if (data.items.size < pageSize) {
                        refresh_layout
                                .finishLoadMoreWithNoMoreData()
                    } else {
                        refresh_layout
                                .finishLoadMore()
                    }
                }
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
                // Both finish calls are made because the request may have come from either a
                // refresh or a load-more.
                if (this@FragmentMessageDetail.isAdded) {
                    refresh_layout
                            .finishRefresh()
                    refresh_layout
                            .finishLoadMore()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.message_detail
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
