/*
 * Lets the user edit alarm thresholds for one device's sensors and save them. onViewCreated builds
 * a JsBridge config from the device, asks AlarmItemBuilder for the rows, and fills a RecyclerView
 * with them. The adapter writes each slider change into the row's AlarmItemData warnMin and
 * warnMax, and clears both when the switch is turned off. Saving reads those fields back. It
 * either stores per-key maps in the config and waits for its callback, or posts the list to the
 * cloud API and then updates the local "sensor_alarm" entry. device must be assigned before the
 * view is created.
 */
package com.ralranix.iot.dm.app.device.alarm

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.ralranix.adapter.MultiAdapter
import com.ralranix.adapter.RVHolder
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.AlarmItemData
import com.ralranix.iot.dm.app.data.AlarmItemTitle
import com.ralranix.iot.dm.app.data.IAlarmItem
import com.ralranix.iot.dm.app.data.SensorWarnBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.widget.XRangeSeekBar
import com.ralranix.rangeseekbar.RangeSeekBar

import app.device.DeviceHelper
import app.alarm.config.AlarmItemBuilder
import app.bridge.core.JsBridge
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import com.ralranix.rangeseekbar.OnRangeChangedListener

import kotlinx.android.synthetic.main.fragment_alarm.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlarmFragment : BaseBackFragment() {

	/**
	 * Read in onViewCreated, so it must be set before the fragment is started or the lateinit
	 * access throws.
	 */
	lateinit var device: DeviceBean
	/**
	 * When true, the builder returns the external module's rows and saving always takes the cloud
	 * path.
	 */
	var external: Boolean = false
	private val adapter = AlarmItemAdapter()
	/**
	 * Created only in onViewCreated; both submit paths use it afterwards.
	 */
	private lateinit var config: JsBridge

	override fun getTitle(): String
		= getString(R.string.exclusive_Parameters)

	override fun getLayoutId(): Int {
		return R.layout.fragment_alarm
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		btn_Right.apply {
			visibility = View.VISIBLE
			text = getString(R.string.save)
			setOnClickListener {
				submit(external = external)
			}
		}
		val rv = rv_alarm
		rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
		rv.itemAnimator = null
		rv.adapter = adapter
		config = DeviceHelper.createDeviceItem(device.id, device.config)

		// The first value decides whether the external-module link is shown; the second holds the
		// title and data rows.
		val ret = AlarmItemBuilder.getAlarmItems(device, config, external)
		val showExternal = ret.first
		val items = ret.second
		adapter.replaceItems(items)
		tv_external_module.apply {
			visibility = if (showExternal) View.VISIBLE else View.GONE
			setOnClickListener {
				// Opens a second instance of this fragment for the same device in external mode.
				val fragment = AlarmFragment()
				fragment.device = device
				fragment.external = true
				start(fragment)
			}
		}
	}

	private fun submit(external: Boolean = false) {
		val modelName = DeviceHelper.getModelName(device.type, device.model)
		// Internal rows of a WS7 model also go through the cloud path; every other internal save
		// goes through the config store.
		if (external || DeviceHelper.isWs7Model(modelName)) {
			submitDeviceOther(external)
		} else {
			submitDeviceInternal()
		}
	}

	private fun submitDeviceInternal() {
		val items = adapter.getItems()
		for (item in items) {
			if (item is AlarmItemData) {
				val warnMin = item.warnMin
				val warnMax = item.warnMax
				// Both bounds are required. If either is null, null is stored under the key, which
				// clears that threshold.
				if (warnMin != null && warnMax != null) {
					val kotlinMap = mapOf("min" to warnMin, "max" to warnMax)
					config.store(item.key, kotlinMap)
				} else {
					config.store(item.key, null)
				}
			}
		}

		showLoading()
		// The page is popped only when the callback reports true; on false the loading view closes
		// and the page stays open.
		config.setCallback { ret ->
			dismissLoading()
			if (ret) {
				pop()
			}
		}
	}

	private fun submitDeviceOther(external: Boolean = false) {
		showLoading()
		GlobalScope.launch(Dispatchers.Main) {
			try {
				withContext(Dispatchers.IO) {
					// 提交sensor_alarm
					val items = adapter.getItems()
					val warnList = mutableListOf<SensorWarnBean>()
					for (item in items) {
						if (item is AlarmItemData) {
							val warnMin = item.warnMin
							// Rows whose switch is off are left out of the list, not sent as
							// cleared entries.
							if (warnMin == null)
								continue
							val warnMax = item.warnMax
							if (warnMax == null)
								continue

							warnList += SensorWarnBean(item.key, warnMin, warnMax)
						}
					}

					// With external set, the body is {"external": [...]}; otherwise it is
					// {"internal": [...]}.
					val nameKey = if (external) "external" else "internal"
					val postData = mapOf(nameKey to warnList)
					CloudApiClient.instance.getApi().updateSensorAlarm(device.id, postData).execute()

					// 更新本地数据
					val oldValue = config.fetchAs("sensor_alarm", object : TypeToken<MutableMap<String, List<SensorWarnBean>>>() {}) ?: mutableMapOf()
					oldValue[nameKey] = warnList
					config.store("sensor_alarm", oldValue)
				}
				dismissLoading()
				pop()
			} catch (e: Exception) {
				// An exception from the request or the local update lands here, so the page is not
				// popped.
				ErrorMessages.instance.showError(e)
				dismissLoading()
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	class AlarmItemAdapter : MultiAdapter<IAlarmItem, RVHolder>() {
		override fun getLayoutRes(viewType: Int): Int {
			// Type 1 is a data row and type 0 is a title. Any other type, including the -1 for a
			// null item, yields 0.
			return when (viewType) {
				1 -> {
					R.layout.fragment_alarm_item_module
				}
				0 -> {
					R.layout.fragment_alarm_item_title
				}
				else -> 0
			}
		}

		override fun getItemViewType(position: Int): Int {
			return getItem(position)?.itemType ?: -1
		}

		override fun onBindItem(holder: RVHolder, position: Int, item: IAlarmItem?) {
			item ?: return
			if (item is AlarmItemTitle) {
				bindTitleItem(holder, item)
			} else if (item is AlarmItemData) {
				bindDataItem(holder, item)
			}
		}

		private fun bindTitleItem(holder: RVHolder, data: AlarmItemTitle) {
			val view = holder.containerView
			// The title layout's root is expected to be the text view; any other root is left
			// untouched.
			if (view is AppCompatTextView)
				view.text = if (TextUtils.isEmpty(data.title)) "--" else data.title
		}

		private fun bindDataItem(holder: RVHolder, data: AlarmItemData) {
			val tvTopic1 = holder.getView<TextView>(R.id.tv_topic1)
			val swTopic = holder.getView<SwitchCompat>(R.id.sw_topic1)
			val layoutRange = holder.getView<LinearLayout>(R.id.layout_range1)
			val tvRangeDesc = holder.getView<TextView>(R.id.tv_range1_desc)
			val rsbValue = holder.getView<XRangeSeekBar>(R.id.rsb_value1)
			val tvMin = holder.getView<TextView>(R.id.tv_min1)
			val tvMax = holder.getView<TextView>(R.id.tv_max1)

			try {
				val name = data.name
				val min = data.min
				val max = data.max
				val warnMin = data.warnMin
				val warnMax = data.warnMax
				val unit = data.unit ?: ""
				// Range selected when the switch is turned on
				var selectedMin = min.toFloat()
				var selectedMax = max.toFloat()
				rsbValue.setOnRangeChangedListener(object : OnRangeChangedListener {
					override fun onRangeChanged(v: RangeSeekBar?, rightValue: Float, leftValue: Float, isFromUser: Boolean) {
						val vs = rsbValue.indexToValues(rightValue, leftValue)
						val sMin = NumberFormatUtil.formatSmart(vs[0].toDouble())
						val sMax = NumberFormatUtil.formatSmart(vs[1].toDouble())
						tvRangeDesc.text = ResourceFormatter.getFormattedString(R.string.setting_Interval, "$sMin${unit} - $sMax${unit}")
						// 报警范围
						data.warnMin = sMin.toDouble()
						data.warnMax = sMax.toDouble()
					}

					override fun onStartTrackingTouch(v: RangeSeekBar?, isLeft: Boolean) {
					}

					override fun onStopTrackingTouch(v: RangeSeekBar?, isLeft: Boolean) {
					}
				})
				// Set before isChecked is assigned below, so a recycled holder's old listener
				// cannot act on this row's data.
				swTopic.setOnCheckedChangeListener { _, isChecked ->
					layoutRange.visibility = if (isChecked) View.VISIBLE else View.GONE
					if (isChecked) {
						rsbValue.setValue(selectedMin, selectedMax)
					} else {
						// With both bounds null, submit treats this row as having no threshold.
						data.warnMin = null
						data.warnMax = null
					}
				}

				tvTopic1.text = name
				tvMin.text = NumberFormatUtil.formatSmart(min.toDouble())
				tvMax.text = NumberFormatUtil.formatSmart(max.toDouble())

				// Sensor type 15 uses a decimal step
				val step = if (data.type == 15) 0.1f else 1f
				// The range is set before any setValue call so the selected values fall inside
				// this row's bounds.
				rsbValue.setRange(min.toFloat(), max.toFloat(), step)
				if (warnMin != null && warnMax != null) {
					selectedMin = warnMin.toFloat()
					selectedMax = warnMax.toFloat()
					swTopic.isChecked = true
					// Set explicitly because the check listener does not fire when the switch was
					// already checked.
					layoutRange.visibility = View.VISIBLE
					rsbValue.setValue(selectedMin, selectedMax)
				} else {
					swTopic.isChecked = false
				}
			} catch (e: Exception) {
				// A binding failure is only logged, and the row may stay partially bound.
				e.printStackTrace()
			}

		}
	}
}
