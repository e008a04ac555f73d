/*
 * Lets the user edit the group labels attached to one device and sends only the changes to the
 * cloud. The upper flow shows the device's chosen labels as chips, followed by a text input. The
 * lower flow lists every group fetched from the server after the enter animation. Chips are added
 * through addLabel, whether typed, tapped in the lower list or taken from the device's existing
 * groups, and removed through removeLabel, which keeps both flows' styling in step. On confirm,
 * submit compares the chips with the names recorded at load time.
 */
package com.ralranix.iot.dm.app.device.info

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import app.util.EventBusHelper
import app.util.JsonUtil
import app.util.ResourceFormatter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.data.net.request.ReqLabelSet
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.GroupBean
import com.zhy.view.flowlayout.FlowLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

class FragmentLabelSetting : BaseBackFragment() {

    /**
     * Must be assigned before the view is created, because onViewCreated reads its groups and
     * submit sends its id.
     */
    lateinit var deviceInfo: DeviceBean

    private lateinit var editText: EditText


    /**
     * The chip that is currently highlighted with a trailing " ×" marker, waiting for a second tap
     * or Backspace to delete it; null when none is.
     */
    private var selectedLabel: TextView? = null

    /**
     * Chip padding: 10dp on the left and right and 7dp on the top and bottom; the input uses 7dp
     * on every side.
     */
    private val hPadding = AppUtils.instance.dp2px(10)
    private val vPadding = AppUtils.instance.dp2px(7)

    /**
     * Chips in the lower flow, one per group from the server; a chip's isSelected flag means it
     * also appears among the chosen chips.
     */
    private val allLabels = ArrayList<TextView>()

    /**
     * Chosen chips in the upper flow, in the order they were added; the input view is never in
     * this list, so its last entry is the last chip.
     */
    private val selectedViews = ArrayList<TextView>()

    /**
     * Shared by every chip and the input, so initLayoutParams must run before any of them is
     * created.
     */
    private lateinit var params: LinearLayout.LayoutParams;

    override fun getLayoutId() = R.layout.fragment_label_setting

    private fun initRightButton() {
        val btnRight = requireView().findViewById<AppCompatButton>(R.id.btn_Right)
        btnRight.visibility = View.VISIBLE
        btnRight.text = getString(R.string.confirm)
        btnRight.setOnClickListener {
            submit()
        }
    }

    // Restores the highlighted label to its normal look and strips the " ×" marker
    private fun clearSelected() {
        // Stripping the marker restores the plain name, for example "Home ×" becomes "Home", so
        // later name comparisons match.
        selectedLabel?.let {
            it.setBackgroundResource(R.drawable.shape_label_normal)
            it.setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight))
            val newText = it.text.toString().replace(" ×", "")
            it.text = newText;
        }
        selectedLabel = null
    }

    private fun removeLabel(targetName: String) {
        // Clears the highlight first, so a highlighted chip no longer reads "Home ×", which would
        // fail the trimmed name comparison below.
        clearSelected();
        for (current in selectedViews) {
            val name = current.text.toString()
            if (name.trim() == targetName) {
                requireView().findViewById<FlowLayout>(R.id.flowSelected).removeView(current)
                // Removing while iterating is only safe because the loop breaks right after, so at
                // most one chip goes even if names repeated.
                selectedViews.remove(current)
                break

            }
        }

        // Resets the matching chip in the lower flow so that tapping it later adds the label again
        // instead of removing it.
        for (current in allLabels) {
            val name = current.text.toString()
            if (name.trim() == targetName) {
                current.isSelected = false
                current.setBackgroundResource(R.drawable.shape_label_normal)
                current.setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight))

                break;
            }
        }

    }

    private fun selectLabel(textview: TextView) {
        textview.setBackgroundResource(R.drawable.shape_dash2)
        textview.setTextColor(ResourceFormatter.instance.getColor(R.color.colorBtn))
        // The " ×" suffix shows the chip will be deleted on a second tap; every place that reads
        // the name strips it again.
        val newText = "${textview.text} ×"
        textview.text = newText
        selectedLabel = textview
        // Keeps focus off the input while a chip is highlighted.
        textview.requestFocus()

    }

    private fun submit() {
        val newText = editText.text.toString().trim()
        // Commits any text still in the input as a label, then clearSelected strips the marker so
        // chip texts are plain names before the comparison.
        addLabel(newText)
        clearSelected()

        // Compare the current labels with the device's original groups to find additions and removals
        val added = ArrayList<String>()
        val keeped = ArrayList<String>()
        val removed = ArrayList<String>()
        selectedViews.forEach {
            val name = it.text.toString()
            // Example: original groups [A, B] and chips [B, C] give keeped [B], added [C] and
            // removed [A].
            if (selectedNames.contains(name)) {
                keeped.add(name)
            } else {
                added.add(name)

            }
        }
        // If every original name was kept, the sizes match and nothing can have been removed, so
        // the scan is skipped.
        if (keeped.size != selectedNames.size) {
            for (name in selectedNames) {
                if (!keeped.contains(name)) {
                    removed.add(name)
                }
            }
        }
        // With no changes the screen closes without a network call.
        if (added.isEmpty() && removed.isEmpty()) {
            pop()
            return
        }
        GlobalScope.launch(Dispatchers.Main) {

            showLoading()

            try {

                // The blocking request runs on the IO dispatcher; showLoading, dismissLoading and
                // navigation stay on the main thread.
                withContext(Dispatchers.IO) {
                    val json =
                        JsonUtil.getGson().toJson(ReqLabelSet(deviceInfo.id, added, removed))
                    val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
                    val client = CloudApiClient.instance.getApi();
                    client.updateDevicesGroup(body).execute()

                }
                dismissLoading()
                // Other screens are notified and a RESULT_OK result is set only when the call
                // returned without throwing.
                EventBusHelper.postEvent(EventOperateNotify(4, null))

                setFragmentResult(Activity.RESULT_OK, null)
                pop()
            } catch (e: Exception) {
                // Any exception shows an error and leaves the screen open with the edited chips,
                // so the user can confirm again.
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
                val list = withContext(Dispatchers.IO) {
                    val client = CloudApiClient.instance.getApi();
                    // A null body throws here and is handled by the catch like any network
                    // failure.
                    client.getDeviceGroups().execute().body()!!
                }
                // selectedNames, filled by loadDeviceGroups in onViewCreated, decides which of
                // these chips start marked as selected.
                addGroupLabels(list.items)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            // Outside the try, so the loading indicator is dismissed on success and on failure.
            dismissLoading()
        }
    }

    override fun getTitle(): String = getString(R.string.tag_setting)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRightButton()

        // Order matters: params must exist before chips or the input are built, and the input must
        // exist before loadDeviceGroups calls addLabel, which clears it.
        initLayoutParams()


        initEditText()

        loadDeviceGroups()

    }

    private fun addLabel(newTag: String) {

        // Empty or blank input is ignored; callers pass trimmed text.
        if (TextUtils.isEmpty(newTag)) {
            return
        }
        for (current in selectedViews) {
            val name = current.text.toString()
            // A name already chosen adds no duplicate chip; the input is just cleared.
            if (name.trim() == newTag) {
                editText.setText("")
                editText.requestFocus()
                return
            }
        }

        val size = allLabels.size

        for (i in 0..(size - 1)) {
            val current = allLabels[i]
            val name = current.text.toString()
            // Marks the same name in the lower flow, if it is listed there, so both flows agree.
            if (newTag == name.trim()) {
                current.isSelected = true
                current.setBackgroundResource(R.drawable.shape_dash2)
                current.setTextColor(ResourceFormatter.instance.getColor(R.color.colorBtn))

                break;
            }
        }

        val selectView = createLabelView(newTag)

        // First click highlights the label, a second click on the highlighted label removes it
        selectView.setOnClickListener {
            if (it != selectedLabel) {
                clearSelected()
                selectLabel(selectView)
            } else {
                val name = selectView.text.toString().replace(" ×", "")
                removeLabel(name)
            }

        }

        selectedViews.add(selectView)
        requireView().findViewById<FlowLayout>(R.id.flowSelected).addView(selectView)
        // Moves the input to the end of the flow's children, so it stays after the chip just
        // added.
        editText.bringToFront()
        editText.setText("")
    }

    private fun createLabelView(text: String): TextView {
        // context!! throws if the fragment is detached; callers run while the view exists.
        val textView = TextView(context!!.applicationContext)
        textView.setBackgroundResource(R.drawable.shape_label_normal)
        textView.setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight))
        textView.textSize = 14f
        textView.text = text
        textView.setPadding(hPadding, vPadding, hPadding, vPadding)
        textView.layoutParams = params
        return textView
    }

    private val selectedNames = ArrayList<String>()

    private fun addGroupLabels(items: List<GroupBean>?) {

        // A null or empty list leaves the lower flow empty.
        if (items == null || items.isEmpty()) {
            return
        }
        for (item in items) {
            val label = createLabelView(item.name)
            label.isSelected = false
            label.setOnClickListener {
                // Lower-flow chips never carry the " ×" marker, so their text is the plain name.
                val name = label.text.toString()

                if (!label.isSelected) {
                    addLabel(name)
                } else {
                    removeLabel(name)

                }
            }

            for (name in selectedNames) {

                if (item.name == name) {
                    label.isSelected = true
                    label.setBackgroundResource(R.drawable.shape_dash2)
                    label.setTextColor(ResourceFormatter.instance.getColor(R.color.colorBtn))
                    break;
                }
            }
            allLabels.add(label)
            requireView().findViewById<FlowLayout>(R.id.flowAll).addView(label)
        }


    }

    private fun initEditText() {
        editText = EditText(context!!.applicationContext)
        editText.hint = getString(R.string.tag_input)
        editText.setMinEms(4)
        editText.textSize = 14f
        val FILTERS = arrayOfNulls<InputFilter>(1)
        // Typed labels are capped at 20 characters.
        FILTERS[0] = InputFilter.LengthFilter(20)
        editText.filters = FILTERS
        editText.imeOptions = EditorInfo.IME_ACTION_SEND
        editText.setSingleLine(true)
        editText.setBackgroundResource(R.drawable.shape_label_add)
        editText.setHintTextColor(ResourceFormatter.instance.getColor(R.color.textColorAssist))
        editText.setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight))

        editText.setPadding(vPadding, vPadding, vPadding, vPadding)
        editText.layoutParams = params
        val flowSelected = requireView().findViewById<FlowLayout>(R.id.flowSelected)
        flowSelected.addView(editText)

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing cancels any pending highlight, so a later Backspace starts a fresh
                // two-step delete.
                clearSelected()
            }

            override fun afterTextChanged(s: Editable?) {


            }

        })
        editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val newText = editText.text.toString().trim()
                addLabel(newText)
            }
            // Returning false lets the system also handle the send action.
            false
        }

        // Backspace on an empty input first highlights the last label, then removes it
        editText.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action === KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only an empty input reaches the chips, so Backspace inside typed text
                    // deletes characters as usual.
                    if (editText.text.toString().length == 0 && !selectedViews.isEmpty()) {
                        val it = selectedViews.last();

                        if (it != selectedLabel) {
                            clearSelected()
                            selectLabel(it)
                        } else {
                            val name = it.text.toString().replace(" ×", "")
                            removeLabel(name)
                        }
                    }
                }
            }
            // Not consuming the key leaves normal editing behaviour in place.
            false
        })
    }

    private fun loadDeviceGroups() {
        val groups = deviceInfo.groups
        if (groups != null && !groups.isEmpty()) {
            for (item in groups) {
                val name = item.name
                // Records the device's original groups for the diff in submit; they also become
                // the starting chips.
                selectedNames.add(name)
                addLabel(name)
            }
        }
        // Tapping empty space in the upper flow commits the typed text as a label.
        requireView().findViewById<FlowLayout>(R.id.flowSelected).setOnClickListener {
            val newText = editText.text.toString().trim()
            addLabel(newText)
        }
    }

    private fun initLayoutParams() {
        params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val margin = AppUtils.instance.dp2px(14)
        // 14dp gap on the left and top of every chip and the input, none on the right or bottom.
        params.setMargins(margin, margin, 0, 0)
    }
}
