/*
 * Downloads a URL in the background into the Camera folder under DCIM on external storage, using
 * the given file name, then asks the media scanner to index the file. Any IOException from
 * connecting, reading or writing propagates out of doInBackground; on success it returns true.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.device.download.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

class DownloadTask(private val url: String, private val fileName: String, private val context: Context) : BackgroundTask<Boolean>() {

    @Throws(IOException::class)
    override fun doInBackground(): Boolean? {
        Log.d("TAG","URL-->$url")
        //文件保存路径
        val downPath =  Environment.getExternalStorageDirectory().toString()+File.separator+Environment.DIRECTORY_DCIM +File.separator+"Camera"+File.separator
        val file = File(downPath, fileName)
        val urlConn = URL(url).openConnection()
        val inputStream = urlConn.getInputStream()
        val buffer = ByteArray(1024)
        var count = -1
        val fileOutputStream = FileOutputStream(file)
        // The lambda stores each read's byte count in count and returns it, so the loop test and
        // the write use the same value, with -1 marking end of stream.
        val reader = {
            count = inputStream.read(buffer)
            count
        }
        while (reader.invoke() != -1) {
            fileOutputStream.write(buffer, 0, count)
        }

        fileOutputStream.close()
        inputStream.close()

        val uri = Uri.fromFile(file)
        // 通知图库更新，可以直接在相册中查看
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        context.applicationContext.sendBroadcast(intent)

        return true
    }
}
