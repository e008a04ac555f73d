/*
 * Submits the device's extension data to the cloud API and shows a loading, success or failure
 * panel depending on the result. startSubmit calls submitData, which reports state 0 before the
 * request and then 1 or -1 after it. The callback stores state and hasResult, and onBackClick
 * later reads them. After a failure, the retry button stays disabled while a five-second countdown
 * runs; onPause cancels that countdown and onResume restarts it. data and deviceId must be
 * assigned before the lazy view init, because the first submission starts there.
 */
package com.ralranix.iot.dm.app.device.ext

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.BaseExtBody
import com.ralranix.iot.dm.app.data.ExtCustomBody
import com.ralranix.iot.dm.app.data.ExtImportBody
import com.ralranix.iot.dm.app.data.ExtManufactureBody
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment

class ExtSubmitDataFragment : ExtStepBaseFragment() {
    private var submitJob: Job? = null
    /**
     * Becomes true on the first callback, which already carries state 0, so back presses are
     * ignored only until the coroutine has started.
     */
    private var hasResult: Boolean = false
    // 0: submitting, 1: succeeded, -1: failed
    private var state: Int = 0
    lateinit var data: BaseExtBody
    lateinit var deviceId: String
    /**
     * Counts down 5000 ms in 1000 ms ticks, and the button text shows the whole seconds left:
     * integer division turns 4999 ms into "4s". onFinish re-enables the button.
     */
    private inner class RetryCountdownTimer : CountDownTimer(5000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            requireView().findViewById<CommonShapeButton>(R.id.btn_again).text =
                getString(R.string.re_add_again_txt) + "(" +
                        millisUntilFinished / 1000 + "s" + ")"
        }

        override fun onFinish() {
            requireView().findViewById<CommonShapeButton>(R.id.btn_again).isEnabled = true
            requireView().findViewById<CommonShapeButton>(R.id.btn_again).text =
                getString(R.string.re_add_again_txt)
        }
    }
    private val retryTimer: CountDownTimer = RetryCountdownTimer()


    /**
     * Runs on the main thread and moves only the blocking request to the IO dispatcher. The
     * outcome depends only on whether execute() throws; the response itself is not read.
     */
    fun submitData(onResult: (state: Int, msg: String?) -> Unit) {
        submitJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                onResult(0, null)
                requireView().findViewById<CommonShapeButton>(R.id.btn_again).isEnabled =
                false
                // Copied into a local val so that the when branches can smart-cast it; a lateinit
                // var property cannot be smart-cast.
                val body = data
                withContext(Dispatchers.IO) {
                    when (body) {
                        is ExtManufactureBody -> {
                            CloudApiClient.api.addManufacture(
                                deviceId,
                                body
                            ).execute()
                        }
                        is ExtCustomBody -> {
                            // For custom bodies, only moduleData is sent, not the whole body.
                            CloudApiClient.api.addCustom(
                                deviceId,
                                body.moduleData
                            ).execute()
                        }
                        is ExtImportBody -> {
                            CloudApiClient.api.addImport(
                                deviceId,
                                body
                            ).execute()
                        }
                        else -> {
                        }
                    }
                }
                onResult(1, null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onResult(-1, ErrorMessages.instance.describeError(e))
            }
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_state_result
    }

    /**
     * On success, the parent receives RESULT_OK and is popped; any other state, including 0 while
     * submitting, pops only this fragment.
     */
    override fun onBackClick() {
        if (!hasResult) {
            return
        }
        if (state == 1) {
            (parentFragment as SupportFragment).setFragmentResult(
                Activity.RESULT_OK,
                null
            )
            (parentFragment as SupportFragment).pop()
        } else {
            pop()
        }
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Reset whenever the views are rebuilt, so back stays blocked until the new submission
        // reports.
        hasResult = false
        requireView().findViewById<CommonShapeButton>(R.id.btn_again).setOnClickListener {
            startSubmit()
        }
        requireView().findViewById<CommonShapeButton>(R.id.btn_close).setOnClickListener {
            (parentFragment as SupportFragment).setFragmentResult(
                Activity.RESULT_OK,
                null
            )
            (parentFragment as SupportFragment).pop()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        startSubmit()

    }

    override fun onPause() {
        super.onPause()

        // Stops ticks that would call requireView() after the view is gone; onResume starts the
        // countdown again while the retry button is still disabled.
        retryTimer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Restarts only if the submission failed and the countdown had not finished before the
        // pause. The countdown begins again from the full five seconds.
        if (state == -1 && !requireView().findViewById<CommonShapeButton>(R.id.btn_again).isEnabled) {
            retryTimer.start()
        }
    }

    override fun onDestroyView() {
        // Cancelled before super so that no late callback or tick reaches the destroyed view.
        submitJob?.cancel()
        retryTimer.cancel()
        super.onDestroyView()
    }

    private fun startSubmit() {
        submitData { state, msg ->
            this.state = state
            this.hasResult = true
            // Guards requireView, which throws once the fragment is detached.
            if (isAdded) {
                this.requireView().findViewById<ConstraintLayout>(R.id.cl_loading).visibility = if (state == 0) View.VISIBLE else View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_fail).visibility = if (state == -1) View.VISIBLE else View.GONE
                this.requireView().findViewById<LinearLayout>(R.id.ll_succeed).visibility = if (state == 1) View.VISIBLE else View.GONE

                // When not resumed, the countdown is left for onResume to start.
                if (state == -1 && isResumed) {
                    retryTimer.start()
                }
                // An empty message keeps whatever failure text is already shown.
                if (state == -1 && !TextUtils.isEmpty(msg)) {
                    requireView().findViewById<TextView>(R.id.tv_fail_cause).text = msg
                }
            }
        }
    }
}
