/*
 * Two threads work together. The main looper runs this handler, and the decode HandlerThread runs
 * decodeHandler. The constructor starts the preview and asks the camera for a single frame, which
 * goes to decodeHandler. There decode crops the frame through the activity, runs ZXing, and posts
 * success or failure back here. A failure asks for one more frame, so frames are decoded strictly
 * one at a time. A success stops the loop and hands the text on. quit ends the decode thread.
 */
package com.scanner.library.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralranix.scannerlibrary.activity.CaptureActivity;
import com.scanner.library.camera.CameraManager;
import com.scanner.library.utils.LuminanceSource;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the scan: starts the camera preview, decodes its frames one by one on a decode thread
 * and, once a code is read, hands its text to the activity. decodeMode picks the codes looked
 * for: 0x100 bar codes, 0x200 QR codes, both bits both.
 */
public final class CaptureHandler extends Handler {

    private static final int BARCODE_MODE = 0x100;
    private static final int QRCODE_MODE = 0x200;

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // Example: decodeMode 0x300 sets both bits, giving the nine one-dimensional formats plus
        // QR_CODE, while 0x100 gives only the nine.
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        // Started before getLooper is called, since an unstarted HandlerThread has no looper to
        // give.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // The preview must be running first, because requestPreviewFrame does nothing while the
        // camera isn't previewing.
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // The activity cuts the scan-frame region out of the whole frame. A null source is treated
        // as a failed frame, so the loop goes on.
        LuminanceSource source = activity.buildLuminanceSource(data, width, height);
        if (source != null) {
            try {
                // decodeWithState reuses the hints set once in the constructor instead of reading
                // them again for each frame.
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                result = null;
            } finally {
                // Clears the readers' state after every frame, whether the decode worked or threw.
                reader.reset();
            }
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // After a success or quit, late messages from the decode thread are ignored, so this
        // handler passes at most one result to the activity.
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            running = false;
            activity.handleDecodeResult(((Result) message.obj).getText());
        } else if (message.what == DECODE_FAILED) {
            // Each failure requests exactly one more frame, which keeps a single frame in flight.
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /** Stops the preview and the decode thread; what they still send is dropped. */
    public void quit() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        // Messages already queued are removed, and any that arrive later are dropped by the
        // running flag.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
