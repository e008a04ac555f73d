/*
 * LiveRtsp is a singleton bridge to the "native-lib" library. prepare passes an address to the
 * native start method and stopLive calls the native stop method, wrapping both in exception
 * handlers. onNativeCallBack takes raw byte packets, finds the start of a JSON payload in each
 * one, and turns everything from there to the end of the array into a String. It hands that String
 * to the registered ILiveCallback only when it differs from the previous payload. Packets that
 * arrive before setLiveCallback has been called are dropped.
 */
package com.ralranix.iot.dm.live;

import android.util.Log;

import java.io.IOException;

public class LiveRtsp {

    private ILiveCallback mCallback;
    /**
     * Holds the last payload forwarded to the callback, so a consecutive identical payload is not
     * forwarded again.
     */
    private String lastJsonStr = "";

    private native void start(String addr);

    private native void stop();

    public static class Holder {
        /**
         * The holder idiom creates the instance when Holder is first initialized, which is the
         * first getInstance call. JVM class initialization makes this thread-safe.
         */
        private static LiveRtsp instance = new LiveRtsp();

        private Holder() {
        }
    }

    public static LiveRtsp getInstance() {
        return Holder.instance;
    }

    static {
        try {
            System.loadLibrary("native-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LiveRtsp() {
    }

    /**
     * Writes each byte as two lowercase hex digits, padding single digits with a leading zero. It
     * puts split after every byte except the buffer's last index. For example, {0x0A, 0xFF} with
     * offset 0, count 2 and ":" gives "0a:ff". A null buffer returns null.
     */
    public static String valueOf(byte buffer[], int offset, int count, String split) {
        if (buffer == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            String s = Integer.toHexString(buffer[i] & 0xFF);
            if (s.length() < 2) {
                sb.append(0);
                sb.append(s);
            } else {
                sb.append(s);
            }

            if (i < (buffer.length - 1)) {
                sb.append(split);
            }
        }
        return sb.toString();
    }

    public void onNativeCallBack(byte[] data, int len) throws IOException {
        // The marker needs nine bytes, so shorter packets are ignored, and nothing is parsed while
        // no callback is registered.
        if (data.length < 10) return;
        if (mCallback == null) return;

        // The bound data.length - 8 keeps data[i+8] inside the array. Only the first marker found
        // is handled, because of the break.
        for (int i = 0; i < data.length - 8; i++) {
            // start of the JSON payload: {\n\t"data"
            if (data[i]==(byte)0x7b && data[i+1]==(byte)0x0a && data[i+2]==(byte)0x09 && data[i+3]==(byte)0x22  && data[i+4]==(byte)0x64  && data[i+5]==(byte)0x61  && data[i+6]==(byte)0x74  && data[i+7]==(byte)0x61 && data[i+8]==(byte)0x22) {
                // The payload runs from the marker to the end of the array.
                int copylen = data.length-i;

                try {
                    byte[] pb = new byte[copylen];
                    System.arraycopy(data, i, pb, 0, copylen);

                    // Decodes using the platform's default charset.
                    String json = new String(pb);
                    if (!json.equals(lastJsonStr)) {
                        lastJsonStr = json;
                        mCallback.onReceived(json);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }
                break;
            }
        }
    }

    /**
     * Logs the error and forwards it to the callback, if one is set.
     */
    public void onNativeError() {
        Log.e("CYC", "live -error==========");
        if (mCallback != null) {
            mCallback.onLiveError();
        }
    }

    public void prepare(String addr) {
        try {
            start(addr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLiveCallback(ILiveCallback callback) {
        mCallback = callback;
    }

    public void stopLive() {
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
