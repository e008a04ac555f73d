/*
 * Ties a download's lifecycle to the UI: onPrepare shows the loading dialog under the tag
 * "Loading", and onResult and onFailure each dismiss it and toast saved or failed, without
 * inspecting the result or message.
 */
package app.util;

import android.support.v4.app.DialogLoading;
import android.support.v4.app.FragmentManager;

import app.device.download.BackgroundTask;

import com.ralranix.iot.dm.app.R;

class DownloadCallback(val loading: DialogLoading, val manager: FragmentManager) : BackgroundTask.TaskCallback<Boolean> {
    override fun onPrepare() {
        loading.show(manager, "Loading")
    }

    override fun onResult(result: Boolean) {
        loading.dismiss()
        ToastUtil.showToastRes(R.string.saved)
    }

    override fun onFailure(msg: String?) {
        loading.dismiss()
        ToastUtil.showToastRes(R.string.save_fail)
    }
}
