package com.scanner.library.camera;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the camera on the preview surface, keeps its preview running and hands single preview
 * frames to the decoder on request; the torch is its flash light.
 */
public final class CameraManager {

    private final Context context;
    private CameraDevice camera;
    private Point screenResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        CameraDevice theCamera = camera;
        if (theCamera == null) {
            theCamera = CameraDevice.open();
            if (theCamera == null) {
                throw new IOException("Camera could not be opened");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // The camera's frames lie landscape: the screen's long side runs across them.
        theCamera.setPreviewSize(Math.max(screenResolution.x, screenResolution.y),
                Math.min(screenResolution.x, screenResolution.y));
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the frame's bytes as obj and
     * its width and height as arg1 and arg2.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new CameraDevice.FrameCallback() {
                @Override
                public void onFrame(byte[] data, int width, int height) {
                    handler.obtainMessage(what, width, height, data).sendToTarget();
                }
            });
        }
    }

    public synchronized boolean turnOnFlash() {
        return camera != null && camera.setTorch(true);
    }

    public synchronized boolean turnOffFlash() {
        return camera != null && camera.setTorch(false);
    }
}
