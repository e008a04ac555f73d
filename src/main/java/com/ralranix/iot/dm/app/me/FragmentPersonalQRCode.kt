/*
 * Displays the account string handed over by FragmentPersonalInfo and draws a QR code for a link
 * that carries that account as a query parameter. accountStr is lateinit, so it must be assigned
 * before the fragment is started.
 */
package com.ralranix.iot.dm.app.me

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import app.util.AppUtils
import com.ralranix.support.qrcode.QrCodeUtils
import com.google.android.gms.common.util.Base64Utils

class FragmentPersonalQRCode : BaseBackFragment() {

    lateinit var accountStr: String

    override fun getLayoutId(): Int {
        return R.layout.fragment_no
    }

    override fun getTitle(): String {
        return getString(R.string.QR_Code)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_No).text = accountStr
        // The account is encoded into the link carried by the QR code
        val base64 = Base64Utils.encodeUrlSafe(accountStr.toByteArray())
        val url = "https://devices.example/qrcode?account=$base64"
        // Passes 158 dp, converted to pixels, as both the width and the height, so the bitmap is
        // square.
        val bitmap = QrCodeUtils.createQrCode(url, AppUtils.instance.dp2px(158), AppUtils.instance.dp2px(158), null)
        // If no bitmap is produced, the image view keeps whatever the layout already shows.
        if (bitmap != null) {
            requireView().findViewById<ImageView>(R.id.iv_QrCode).setImageBitmap(bitmap)
        }
    }
}
