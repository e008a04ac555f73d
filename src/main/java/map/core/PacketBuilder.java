/*
 * Assembles a binary request packet from the app key, app version, API name, device id, a
 * timestamp in seconds and a text payload. The constructor and setPayload check their input and
 * throw ParamException. buildPacket writes all fields in a fixed order into one stream and returns
 * the bytes, so setPayload should be called first.
 */
package map.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class PacketBuilder {
    public Context appContext;
    public String appKey;
    public String appVersion;
    public String apiName;
    public String payload;

    public PacketBuilder(Context context, String appKey, String appVersion, String apiName) throws ParamException {
        // apiName must be non-empty and at most 256 characters; a null context fails on the next
        // line instead.
        if (TextUtils.isEmpty(apiName) || apiName.length() > 256) {
            throw new ParamException("无效的参数 - IllegalArgumentException");
        }

        // Only the application context is kept, and that is what DeviceInfo receives in
        // buildPacket.
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.apiName = apiName;
    }

    public void setPayload(String payload) throws ParamException {
        // The payload must be non-empty and at most 65536 characters.
        if (TextUtils.isEmpty(payload) || payload.length() > 65536) {
            throw new ParamException("无效的参数 - IllegalArgumentException");
        }
        this.payload = payload;
    }

    public byte[] buildPacket() {
        byte[] packet = new byte[0];
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();

            // 1. APP Key
            ByteUtils.writeField(baos, appKey);
            // 2. APP Version
            ByteUtils.writeField(baos, appVersion);
            // 3. API Name
            ByteUtils.writeField(baos, apiName);
            // 4. Device ID
            ByteUtils.writeField(baos, String.valueOf(DeviceInfo.getDeviceId(appContext)));
            // 5. 请求时间戳(s)
            int timestamp;
            try {
                // Seconds since the epoch, narrowed to int; if the clock read throws, the field
                // falls back to 0.
                timestamp = (int) (System.currentTimeMillis() / 1000);
            } catch (Throwable th) {
                timestamp = 0;
            }
            // Four bytes, high byte first.
            baos.write(encodeTimestamp(timestamp));
            // 6. payload length
            baos.write(encodeLength(payload));
            // 7. payload
            baos.write(ByteUtils.toBytes(payload));

            // toByteArray is the last step in the try. Any failure before it leaves packet as the
            // empty array, so the caller gets zero bytes rather than a partial packet.
            packet = baos.toByteArray();

        } catch (Throwable t) {
            ErrorReporter.report(t, "se", "tds");
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return packet;
    }

    /*payload的字符长度，两字节，高位在前。*/
    public byte[] encodeLength(String payload) {
        // A null or empty payload encodes as length 0.
        if (TextUtils.isEmpty(payload)) {
            return new byte[]{0x00, 0x00};
        }
        // Counts the string's chars. For 300 characters, 300 / 256 = 1 and 300 % 256 = 44, which
        // gives the bytes 0x01 0x2C.
        int lengh = payload.length();

        return new byte[]{
                (byte) (lengh / 256),//高位
                (byte) (lengh % 256)//低位
        };
    }

    /*请求时间戳(s)*/
    public byte[] encodeTimestamp(int timestamp) {
        // Big-endian: 0x01020304 becomes the bytes 01 02 03 04. Masking with 0xFF keeps only the
        // low eight bits of each shifted value before the cast.
        return new byte[]{
                (byte) ((timestamp >> 24) & 0xFF),
                (byte) ((timestamp >> 16) & 0xFF),
                (byte) ((timestamp >> 8) & 0xFF),
                (byte) (timestamp & 0xFF)
        };
    }
}
