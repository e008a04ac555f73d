package com.scanner.library.camera;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

/**
 * Stand-in for the phone's camera, which the host doesn't have. It draws no preview; its preview
 * frames show the picture last handed to {@link #show(Bitmap)} (a test or a try points it at a
 * code that way), scaled to the preview size, in the NV21 layout a camera gives (luminance plane
 * first, then neutral colour). With nothing shown, a frame request waits until a picture comes.
 */
public final class CameraDevice {

    public interface FrameCallback {
        void onFrame(byte[] data, int width, int height);
    }

    private static CameraDevice current;
    private static Bitmap scene;

    private int width = 640;
    private int height = 480;
    private boolean previewing;
    private boolean torch;
    private FrameCallback callback;

    private CameraDevice() {
    }

    /** The one camera, or null while it is open elsewhere. */
    public static synchronized CameraDevice open() {
        if (current != null) {
            return null;
        }
        current = new CameraDevice();
        return current;
    }

    /** Points the camera at picture (null: at nothing); the open camera's waiting request gets it. */
    public static void show(Bitmap picture) {
        CameraDevice camera;
        synchronized (CameraDevice.class) {
            scene = picture;
            camera = current;
        }
        if (camera != null) {
            camera.deliver();
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    public synchronized void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void startPreview() {
        previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public boolean setTorch(boolean on) {
        torch = on;
        return true;
    }

    public void setOneShotPreviewCallback(FrameCallback callback) {
        synchronized (this) {
            this.callback = callback;
        }
        deliver();
    }

    public void release() {
        synchronized (CameraDevice.class) {
            if (current == this) {
                current = null;
            }
        }
        synchronized (this) {
            previewing = false;
            callback = null;
        }
    }

    private void deliver() {
        FrameCallback target;
        Bitmap picture;
        int w;
        int h;
        synchronized (this) {
            synchronized (CameraDevice.class) {
                picture = scene;
            }
            if (!previewing || callback == null || picture == null) {
                return;
            }
            target = callback;
            callback = null;
            w = width;
            h = height;
        }
        target.onFrame(toNv21(picture, w, h), w, h);
    }

    private static byte[] toNv21(Bitmap picture, int width, int height) {
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        int[] pixels = new int[pw * ph];
        picture.getPixels(pixels, 0, pw, 0, 0, pw, ph);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[(y * ph / height) * pw + x * pw / width];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                frame[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            }
        }
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }
}
