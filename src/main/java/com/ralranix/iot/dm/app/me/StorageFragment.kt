/*
 * Shows the account's cloud storage status and a two-column grid of storage plans to buy, replace,
 * renew or manage. Lazy init calls loadGoods and loadStorage. loadGoods fills the adapter and
 * selects a plan through setGoods. loadStorage passes the server data to updateStorage, which
 * toggles the layout sections and records used and expired. The pay and replace actions act on the
 * selected goods. After a purchase, or an OK result from a child screen, the OK result is passed
 * up and both loads run again.
 */
package com.ralranix.iot.dm.app.me

import android.app.Activity
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.ConfirmPayDialog
import com.ralranix.iot.dm.app.base.dialogs.DialogWeb
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNoV2
import com.ralranix.iot.dm.app.data.StorageBean
import com.ralranix.iot.dm.app.data.net.response.GoodsData
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import app.view.setOnClick
import app.net.api.CloudApiClient
import app.util.ByteSizeFormatter
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TextUtil
import app.util.TimeUtils
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageFragment : BaseBackFragment() {

  /**
   * Written only by updateStorage and read by showReplaceDialog; until the first storage load they
   * stay 0 and false.
   */
  var used: Long = 0
  var expired = false
  /**
   * Selected plan, set only through setGoods; while it is null the pay and replace buttons do
   * nothing.
   */
  private var goods: GoodsData? = null

  private val adapter = GoodsAdapter()

  override fun onLazyInitView(savedInstanceState: Bundle?) {
    super.onLazyInitView(savedInstanceState)

    loadGoods()
    loadStorage()
  }

  /**
   * requestCode is not checked, so any child returning RESULT_OK, such as the manager or renewal
   * screens started with 999, makes this screen report OK to its own caller and reload; other
   * result codes are ignored.
   */
  override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
    super.onFragmentResult(requestCode, resultCode, data)

    if (resultCode == Activity.RESULT_OK) {
      setFragmentResult(Activity.RESULT_OK, null)
      loadGoods()
      loadStorage()
    }
  }

  override fun getTitle(): String {
    return getString(R.string.space)
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_storage
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The toolbar's right button becomes a help icon that opens the help URL in a web dialog.
    requireView().findViewById<AppCompatImageButton>(R.id.ib_right)!!.setImageResource(R.drawable.datastorage_icon_help)
    requireView().findViewById<AppCompatImageButton>(R.id.ib_right)!!.visibility = View.VISIBLE
    requireView().findViewById<AppCompatImageButton>(R.id.ib_right)!!.setOnClick {
      val url = getString(R.string.storage_help_url)
      DialogWeb.Companion().newInstance(url, null)
        .show(childFragmentManager, DialogWeb::class.java.simpleName)
    }
    requireView().findViewById<AppCompatTextView>(R.id.tv_manager_space)!!.setOnClick {
      startForResult(StorageManagerFragment(), 999)
    }

    requireView().findViewById<AppCompatButton>(R.id.btn_renewal)!!.setOnClick {
      startForResult(StorageRenewalFragment(), 999)
    }

    requireView().findViewById<AppCompatButton>(R.id.btn_replace)!!.setOnClick {
      showReplaceDialog()
    }

    requireView().findViewById<AppCompatTextView>(R.id.btn_up)!!.setOnClick {
      // Posted so the height is read after pending layout; the scroll target is the bottom edge of
      // cl_top, e.g. a 600px top block scrolls to y=600.
      requireView().findViewById<NestedScrollView>(R.id.scroll_view)!!.post {
        val height = requireView().findViewById<ConstraintLayout>(R.id.cl_top)!!.height
        requireView().findViewById<NestedScrollView>(R.id.scroll_view)!!.smoothScrollTo(0, height)
      }
    }

    requireView().findViewById<AppCompatTextView>(R.id.btn_pay)!!.setOnClick {
      goods?.let { goods ->
        ConfirmPayDialog.Builder().apply {
          setGoods(goods)
          setListener {
            setFragmentResult(Activity.RESULT_OK, null)
            loadGoods()
            loadStorage()
          }
        }.show(childFragmentManager)
      }
    }

    setupGoodsList()
  }

  /**
   * A total of zero means no plan: the init and bottom sections show, while the normal section and
   * replace button hide; any positive total flips all four.
   */
  fun updateStorage(storage: StorageBean) {
    val total = storage.total

    requireView().findViewById<ConstraintLayout>(R.id.cl_bottom)!!.visibility =
      if (total > 0L) View.GONE else View.VISIBLE
    requireView().findViewById<ConstraintLayout>(R.id.cl_init)!!.visibility =
      if (total > 0L) View.GONE else View.VISIBLE
    requireView().findViewById<ConstraintLayout>(R.id.cl_normal)!!.visibility =
      if (total > 0L) View.VISIBLE else View.GONE

    requireView().findViewById<AppCompatButton>(R.id.btn_replace)!!.visibility =
      if (total > 0L) View.VISIBLE else View.GONE
    requireView().findViewById<AppCompatTextView>(R.id.tv_storage_title)!!
      .setText(if (total > 0L) R.string.storage_title2 else R.string.storage_title1)
    requireView().findViewById<AppCompatTextView>(R.id.tv_storage_desc)!!
      .setText(if (total > 0L) R.string.storage_replace_desc else R.string.storage_up_desc)

    // expire_time is given in seconds
    expired = storage.expire_time < System.currentTimeMillis() / 1000
    used = storage.used

    // With no storage, the warning names the first alarm device, built from its name and id via
    // TextUtil.valueOrDefault. With storage, expiry outranks a nonzero alarm_mark. An empty string
    // hides the warning view.
    val warnText = if (total == 0L) {
      val deviceData = storage.alarm_devices
      if (deviceData?.isNotEmpty() == true) {
        val item = deviceData.first()
        getString(
          R.string.storage_waring_device,
          TextUtil.valueOrDefault(item.name, item.id)
        )
      } else {
        ""
      }
    } else {
      if (expired) {
        getString(R.string.storage_waring_invalid)
      } else {
        if (storage.alarm_mark != 0) {
          getString(R.string.storage_waring_low)
        } else {
          ""
        }
      }
    }

    requireView().findViewById<AppCompatTextView>(R.id.tv_warning_txt)!!
      .visibility = if (warnText.isNotEmpty()) View.VISIBLE else View.GONE
    requireView().findViewById<AppCompatTextView>(R.id.tv_warning_txt)!!
      .text = warnText

    if (total > 0L) {
      requireView().findViewById<AppCompatTextView>(R.id.tv_storage_used)!!
        .text =
        getString(
          R.string.storage_used_txt, ByteSizeFormatter.formatByteSize(storage.used)
        )

      requireView().findViewById<AppCompatTextView>(R.id.tv_storage_total)!!
        .text =
        getString(
          R.string.storage_total_txt, ByteSizeFormatter.formatByteSize(total)
        )

      // Division only runs when total > 0; e.g. 3 of 8 units gives 37.5, and toInt truncates the
      // progress to 37.
      val percent = 100 * (storage.used.toDouble() / total.toDouble())
      requireView().findViewById<ProgressBar>(R.id.progressBar)!!.progress = percent.toInt()

      requireView().findViewById<AppCompatTextView>(R.id.tv_storage_date_desc)!!.text =

        if (expired) {
          getString(R.string.space_expired)
        } else {
          val time =
            TimeUtils.formatSeconds(storage.expire_time, getString(R.string.format_Year_to_day))
          getString(R.string.storage_invalid_date, time)
        }
    }
  }

  fun setupGoodsList() {
    val rv = requireView().findViewById<RecyclerView>(R.id.rv_goods)
    // With no item animator, notifyDataSetChanged redraws the grid without change animations.
    rv.layoutManager = GridLayoutManager(context, 2)
    rv.itemAnimator = null
    rv.adapter = adapter
    rv.addOnItemTouchListener(
      CommonItemTouchListener(context!!,
        object : ItemClickListener {
          override fun onItemClick(view: View, position: Int) {
            // Taps on positions with no item are ignored. A valid tap marks that position selected
            // and rebinds every row so the highlight moves. setGoods then updates the shown price.
            adapter.getItem(position)?.let {
              adapter.getMultiHelper().select(position, true)
              adapter.notifyDataSetChanged()
              setGoods(it)
            }
          }

          override fun onItemLongClick(view: View, position: Int) {
          }

          override fun onItemChildClick(view: View, position: Int) {
          }
        })
    )
  }

  fun loadGoods() {
    GlobalScope.launch(Dispatchers.Main) {
      // The request runs on IO and the result is applied on Main. An empty body makes body()!!
      // throw; that is caught and printed, leaving the list and selection unchanged.
      try {
        val resp = withContext(Dispatchers.IO) {
          CloudApiClient.api.getGoods("DISK", 1).execute().body()!!
        }
        if (resp.items?.isNotEmpty() == true) {
          // Renewal plans are dropped and the rest sorted by ascending money, so prices 30, 10, 20
          // become 10, 20, 30 and the cheapest is preselected.
          adapter.replaceItems(resp.items
            .asSequence()
            .filter { !it.renewal }
            .sortedBy { it.money }
            .toList())

          adapter.getMultiHelper().select(0, true)
          val item = adapter.getItem(0)
          // If no item exists at position 0 after filtering, the coroutine returns without
          // touching goods.
          setGoods(item ?: return@launch)
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  fun loadStorage() {
    GlobalScope.launch(Dispatchers.Main) {
      // Loading is shown before the request and dismissed after the try/catch, so it closes on
      // success, on exception and on a null body.
      showLoading()
      try {
        val storage = withContext(Dispatchers.IO) {
          CloudApiClient.api
            .getStorage().execute().body()
        }
        if (storage != null) {
          updateStorage(storage)
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
      dismissLoading()
    }
  }

  fun showReplaceDialog() {
    goods?.let { data ->
      val message =
        if (expired || used <= data.value) R.string.replace_plan_desc_1 else R.string.replace_plan_desc_2
      DialogYesNoV2.YesNoV2Builder().apply {
        setTitle(getString(R.string.tip))
        setMessageGravity(
          getString(message),
          Gravity.LEFT
        )
        // Confirming opens the same pay dialog as the pay button, with the same result propagation
        // and reload after payment.
        setConfirm {
          ConfirmPayDialog.Builder().apply {
            setGoods(data)
            setListener {
              setFragmentResult(Activity.RESULT_OK, null)
              loadGoods()
              loadStorage()
            }
          }.show(childFragmentManager)
        }
      }.show(childFragmentManager)
    }
  }

  fun setGoods(data: GoodsData) {
    goods = data
    // The price comes from money.toString() passed through trimTrailingZeros.
    requireView().findViewById<AppCompatTextView>(R.id.tv_price)!!
      .setText(NumberFormatUtil.trimTrailingZeros(data.money.toString()))
  }

  /**
   * Binds each plan cell; data comes from replaceItems in loadGoods and selection from the shared
   * multi helper.
   */
  class GoodsAdapter : XAdapter<GoodsData, RVHolder>(R.layout.item_storage_goods) {

    override fun onBindItem(holder: RVHolder, position: Int, data: GoodsData?) {
      data?.let {
        val countDesc = holder.getView<AppCompatTextView>(R.id.item_count_desc)
        val priceUnit = holder.getView<AppCompatTextView>(R.id.item_price_unit)
        val price = holder.getView<AppCompatTextView>(R.id.item_price)
        val duration = holder.getView<AppCompatTextView>(R.id.tv_duration)

        countDesc.text = ByteSizeFormatter.formatByteSize(data.value)
        price.text = NumberFormatUtil.trimTrailingZeros(data.money.toString())

        // The selected state goes to the cell, price unit and price views, so their selectors can
        // style the chosen plan.
        val selected = getMultiHelper().isSelected(position)
        holder.itemView.isSelected = selected
        priceUnit.isSelected = selected
        price.isSelected = selected

        val time = data.time
        val unit = data.unit

        // Unit 1 means days, 2 months and 3 years, each formatted with the time count; any other
        // unit leaves the duration blank.
        val dur = when (unit) {
          1 -> ResourceFormatter.getFormattedString(R.string.day_txt, time)
          2 -> ResourceFormatter.getFormattedString(R.string.moth_txt, time)
          3 -> ResourceFormatter.getFormattedString(R.string.year_txt, time)
          else -> ""
        }
        duration.text = dur
      }
    }
  }
}
