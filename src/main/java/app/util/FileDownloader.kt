/*
 * Starts a download by building a loading dialog, a DownloadTask and a DownloadCallback, attaching
 * the callback before calling execute, then returning at once.
 */
package app.util;

import android.content.Context;
import android.support.v4.app.DialogLoading;
import android.support.v4.app.FragmentManager;

object FileDownloader {

    @JvmField
    val instance = this
    fun downloadFile(context: Context, fragmentManager: FragmentManager, url: String, fileName: String) {
        val loading = DialogLoading()
        val task = DownloadTask(url, fileName, context)
        task.setCallback(DownloadCallback(loading, fragmentManager))
        task.execute()
    }
}
