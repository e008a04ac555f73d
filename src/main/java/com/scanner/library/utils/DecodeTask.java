/*
 * Loads a picture from a file path, copies its pixels into an int array, and runs ZXing's
 * multi-format reader over them with the thorough-search hint. It then reports to the callback on
 * whichever thread runs the task. Every path ends in exactly one callback call.
 */
package com.scanner.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** Reads the code in a picture file and tells the callback what it found. */
public final class DecodeTask implements Runnable {

    private final String path;
    private final DecodeCallback callback;

    public DecodeTask(String path, DecodeCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        Result result = null;
        Bitmap bitmap;
        try {
            // A null path, an unreadable file, or a picture too large for memory all leave bitmap
            // null, which ends in onDecodeFailed.
            bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            try {
                // One int per pixel, four bytes each: a 4000×3000 photo needs 48 MB, which is why
                // OutOfMemoryError is caught here as well.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // The bitmap is recycled once its pixels are copied, freeing its memory before
                // decoding. It must not be read after this line.
                bitmap.recycle();
                result = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            } catch (ReaderException | OutOfMemoryError e) {
                result = null;
            }
        }
        if (result != null) {
            callback.onDecodeSuccess(result);
        } else {
            callback.onDecodeFailed();
        }
    }
}
