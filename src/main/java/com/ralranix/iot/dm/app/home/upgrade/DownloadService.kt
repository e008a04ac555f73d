/*
 * Downloads an APK from the URL carried as the start intent's data through the system
 * DownloadManager, then opens the package installer once the download succeeds. onHandleIntent
 * clears any old copy at a fixed name in the public Downloads directory, enqueues the request, and
 * polls that download's status on the worker thread. Pending, paused and failed states are posted
 * as strings on the default EventBus. installApk rebuilds the same path, so the file name and
 * directory in both places must stay equal.
 */
package com.ralranix.iot.dm.app.home.upgrade

import android.app.DownloadManager
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import com.ralranix.iot.dm.app.R
import org.greenrobot.eventbus.EventBus
import java.io.File

class DownloadService : IntentService("DownloadService") {

    /**
     * 安装apk文件
     */
    fun installApk() {
        // Must match the destination set on the request below, or the installer opens a missing
        // file.
        val downloadFile =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/XIoT-Hub.apk")
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Required because the activity is started from a Service context, not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            // The authority must match a FileProvider declared with that exact string, or
            // getUriForFile throws.
            val apkUri = FileProvider.getUriForFile(
                this
                , "com.ralranix.iot.dm.app.fileprovider"
                , downloadFile
            )
            // Lets the installer read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(
                Uri.fromFile(downloadFile), "application/vnd.android.package-archive"
            )
        }
        startActivity(intent)
    }

    override fun onHandleIntent(intent: Intent) {
        val downloadFile =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/XIoT-Hub.apk")
        // Frees the fixed name so the new download lands where installApk looks.
        if (downloadFile.exists()) {
            downloadFile.delete()
        }
        // The caller must put the download URL in the intent's data.
        val downLoadUrl = intent.getDataString()

        // Loop flag: 1 keeps polling and 2 stops it.
        var progress = 1
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val url = Uri.parse(downLoadUrl)
        val request = DownloadManager.Request(url)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS, "XIoT-Hub.apk"
        )
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setMimeType("application/vnd.android.package-archive")
        request.setTitle("下载")
        request.setDescription(this.getString(R.string.app_name))
        request.setAllowedOverRoaming(false)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The returned id filters the status query to this one download.
        val taskId = manager.enqueue(request)

        val query = DownloadManager.Query()
        query.setFilterById(taskId)
        // Poll the download status until it finishes, pauses or fails
        while (progress == 1) {
            try {
                // STATUS_RUNNING has no branch, so running downloads keep the loop querying with
                // no pause between polls.
                val c = manager.query(query)
                if (c != null && c.moveToFirst()) {
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    when (status) {
                        DownloadManager.STATUS_PENDING -> {
                            // Posted again on every poll while pending, e.g. STATUS_PENDING
                            // arrives as "1".
                            EventBus.getDefault().post(status.toString())
                        }
                        DownloadManager.STATUS_PAUSED -> {
                            EventBus.getDefault().post(status.toString())
                            // Polling ends here, so a download that later resumes is neither
                            // tracked nor installed.
                            progress = 2
                        }
                        DownloadManager.STATUS_FAILED -> {
                            EventBus.getDefault().post(status.toString())
                            progress = 2
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            // No event is posted on success; the installer is launched straight
                            // from the worker thread.
                            installApk()
                            progress = 2
                        }
                    }
                }
                // Each poll opens a new cursor, so it is closed every iteration.
                c?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception stops polling without posting a status.
                break
            }
        }
    }


}
