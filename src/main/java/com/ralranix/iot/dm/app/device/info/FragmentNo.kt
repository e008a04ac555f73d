/*
 * Shows the device id and a 158 dp square QR code for it. The payload is the fields 2, type,
 * model, id and sn joined by commas. A checksum is taken over that payload plus a token, and the
 * encoded link carries the payload and the checksum in hex, but not the token.
 */
package com.ralranix.iot.dm.app.device.info

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import app.util.AppUtils
import app.util.ChecksumUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.support.qrcode.QrCodeUtils
import kotlinx.android.synthetic.main.fragment_no.*

class FragmentNo : BaseBackFragment() {

    override fun getTitle(): String {
        return getString(R.string.No)
    }

    var device: DeviceBean? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without a device the text and image keep their layout defaults.
        val device = this.device ?: return

        tv_No.text = device.id


        //农机类型、农机型号、序列号
        val content="2"+","+device.type+","+device.model+","+device.id+","+device.sn
        val token="YOUR_QR_TOKEN"
        val contentStr="$content,$token"
        Log.d("CYC",content)
        //校验和 = 前面内容加token算出的校验和，16进制表示
        val checkSum=Integer.toHexString(ChecksumUtil.checksum(contentStr.toByteArray()))

        val contentUrl = "https://devices.example/qrcode?xcx=$content,$checkSum"
        Log.d("CYC",contentUrl)

        var bitmap: Bitmap? = QrCodeUtils.createQrCode(contentUrl, AppUtils.dp2px(158), AppUtils.dp2px(158), null)

        bitmap?.let { iv_QrCode.setImageBitmap(it) }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_no
    }
}
