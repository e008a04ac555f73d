package com.scanner.library.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the phone's camera on the preview surface, keeps its preview running and hands single
 * preview frames to the decoder on request; the torch is its flash light.
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private Point screenResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        // The camera is opened only once. A second call only moves the preview to the new surface.
        if (theCamera == null) {
            // Camera.open() gives the first back-facing camera, or null when the device has none.
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera could not be opened");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The camera's frames lie landscape: the screen's long side runs across them.
        Camera.Parameters parameters = theCamera.getParameters();
        // For a 1080x1920 screen this asks for 1920x1080.
        Camera.Size previewSize = findClosestPreviewSize(parameters,
                Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        theCamera.setParameters(parameters);
        // The scan frame is cut from the camera's frames, so it is measured in their pixels.
        screenResolution = new Point(previewSize.height, previewSize.width);
    }

    /** The supported preview size nearest to the wanted width and height. */
    private static Camera.Size findClosestPreviewSize(Camera.Parameters parameters, int width, int height) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Distance is the sum of both side differences. For 1920x1080, 1920x1088 scores 8 and
            // 1280x720 scores 1000. On a tie the first listed size stays.
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, which also drops a pending frame request.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Null until openDriver has run.
     */
    public Point getScreenResolution() {
        return screenResolution;
    }

    public synchronized void startPreview() {
        // The flag makes repeated starts and stops no-ops.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears a pending one-shot request, so no frame reaches the handler after the stop.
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
        // A request while not previewing is dropped, and the handler gets no message.
        if (camera != null && previewing) {
            // One-shot: each request yields at most one frame, so the decoder must ask again for
            // the next one.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The size is read when the frame arrives, from the camera that delivered it.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    public synchronized boolean turnOnFlash() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized boolean turnOffFlash() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /** False when no camera is open or it has no such flash mode. */
    private boolean setFlashMode(String mode) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // The supported list is null when the camera has no flash at all.
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return true;
    }
}
