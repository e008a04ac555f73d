/*
 * Hosts one screen in the fl_container layout, chosen by the integer "FRAGMENT" extra in the
 * launching intent. Values 2 and 3 load a fragment directly. Value 1 starts the scanner, and
 * onActivityResult routes the scanned text to one of three fragments: an account view, a device
 * follow view, or a web page whose title titleForUrl picks. The activity stays empty until that
 * result arrives, and a cancelled scan closes it.
 */
package com.ralranix.iot.dm.app.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.util.Base64Utils
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseActivity
import com.ralranix.iot.dm.app.device.FragmentMessageCenter
import com.ralranix.iot.dm.app.me.FragmentLanguage
import com.ralranix.scannerlibrary.activity.CaptureActivity

class ContainerActivity : BaseActivity() {
    /**
     * Branches are checked in order and the first match wins, so the specific page checks must
     * stay ahead of the general domain check at the end. For example, a tracingCode page URL gets
     * app_name, not the domain title. Matching is by substring, so the text may appear anywhere in
     * the URL.
     */
    private fun titleForUrl(url: String): String {
        return when {
            url.contains("https://portal.vendor.example/mobile/share.html?auth_code=") -> getString(R.string.Growth_Record)
            url.contains("https://portal.vendor.example/mobile/tracingCode.html") || url.contains("http://portal.vendor.example/mobile/tracingCode.html") -> getString(
                R.string.app_name
            )
            url.contains("https://dev.portal.vendor.example:10002/mobile/tracingCode.html") || url.contains("http://dev.portal.vendor.example:10002/mobile/tracingCode.html") -> getString(
                R.string.app_name
            )
            url.contains("vendor.example") -> {
                getString(R.string.xag)
            }
            else -> getString(R.string.Unknown_Website)
        }
    }

    private fun showAccount(accountUrl: String) {
        // indexOf gives -1 when there is no '=', which makes index 0 and decodes the whole string.
        // Otherwise everything after the first '=' is decoded, e.g. "...?account=YWJj" decodes to
        // "abc".
        val index = accountUrl.indexOf("=") + 1
        val accountBase64 = accountUrl.substring(index)
        val bs = Base64Utils.decodeUrlSafe(accountBase64)
        // String(ByteArray) decodes with the platform default charset.
        val account = String(bs)
        val accountFragment = FragmentAccount()
        accountFragment.setAccountText(account)
        loadRootFragment(R.id.fl_container, accountFragment)
    }

    private fun showFollow(deviceId: String) {
        val follow = FragmentFollow()
        follow.setDeviceId(deviceId)
        loadRootFragment(R.id.fl_container, follow)
    }

    private fun showWebPage(url: String) {
        val title = titleForUrl(url)
        val fragment = WebFragment()
        fragment.onUrlLoaded(title)
        fragment.setUrl(url)
        loadRootFragment(R.id.fl_container, fragment)
    }

    private fun startScanner() {
        // Request code 112 must match the check in onActivityResult.
        startActivityForResult(Intent(this, CaptureActivity::class.java), 112)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK with null data does nothing and leaves the container empty. Any other result
        // code closes the activity.
        if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    // A missing extra becomes "", which matches no prefix, splits into one field
                    // and so is shown as a web page.
                    val content = data.getStringExtra("QR_CODE") ?: ""
                    when {
                        content.contains("https://portal.vendor.example/qrcode?account=") -> {
                            showAccount(content)
                        }
                        else -> {
                            // For example, "xcx,a,b,ID,c" has 5 fields and its first contains
                            // "xcx", so showFollow("ID") runs. Five or more fields without that
                            // marker are treated as a URL.
                            val list = content.split(",")
                            if (list.size >= 5) {
                                // comma-separated device code: the fourth field is the device id
                                if (list[0].contains("xcx")) {
                                    showFollow(list[3])
                                } else {
                                    showWebPage(content)
                                }
                            } else {
                                showWebPage(content)
                            }
                        }
                    }
                }
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_container)
        // A missing extra reads as 0 and only logs, leaving nothing loaded.
        val fragment = intent.getIntExtra("FRAGMENT", 0)
        when (fragment) {
            1 -> {
                startScanner()
            }
            2 -> loadRootFragment(R.id.fl_container, FragmentLanguage())
            3 -> {
                loadRootFragment(R.id.fl_container, FragmentMessageCenter())
            }
            else -> {
                Log.d("TAG", "unknown fragment")
            }
        }
    }
}
