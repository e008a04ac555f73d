/*
 * CaptureActivity is a QR-code scanning screen. onResume builds a new CameraManager, then opens
 * the camera at once if the preview surface already exists, or otherwise waits for surfaceCreated.
 * initCamera2 opens the driver, maps the on-screen container view into camera-resolution
 * coordinates as framingRect, and creates the CaptureHandler; buildLuminanceSource limits decode
 * data to that rectangle. A result from the live scan, or from a gallery image decoded by
 * DecodeTask, reaches handleDecodeResult. That method beeps and returns the text to the caller
 * under the "QR_CODE" extra with RESULT_OK. onPause quits the handler and closes the camera, and
 * the next onResume builds both again.
 */
package com.ralranix.scannerlibrary.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralranix.iot.dm.app.R;
import com.scanner.library.camera.CameraManager;
import com.scanner.library.common.BeepManager;
import com.scanner.library.common.InactivityTimer;
import com.scanner.library.decode.CaptureHandler;
import com.scanner.library.utils.DecodeCallback;
import com.scanner.library.utils.DecodeTask;
import com.scanner.library.utils.LuminanceSource;
import com.scanner.library.utils.UriUtils;

import com.google.zxing.Result;

import java.io.IOException;

/**
 * 扫描界面
 */
public final class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        View.OnClickListener {

    public static final String TAG = CaptureActivity.class.getSimpleName();

    public CameraManager cameraManager;
    public CaptureHandler captureHandler;
    public FrameLayout containerView;
    public InactivityTimer inactivityTimer;
    public BeepManager beepManager;
    /**
     * Set to true in surfaceCreated and false in surfaceDestroyed. It decides whether onResume
     * opens the camera directly or waits for the surface callback.
     */
    public boolean hasSurface;

    public SurfaceView surfaceView = null;
    public TextView statusView;
    /**
     * Tracks the torch state. It changes only when CameraManager reports that the switch
     * succeeded.
     */
    public boolean flashOn = false;
    /**
     * Stays null until calculateFramingRect runs after the camera opens.
     */
    public Rect framingRect = null;

    static {
        // Loads the "iconv" native library when the class is initialized. If the library is
        // missing, initialization of this class fails.
        System.loadLibrary("iconv");
    }


    /**
     * 根据摄像头的宽高初始化格式
     */
    public LuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Before the camera has opened there is no rectangle, so this returns null instead of a
        // source.
        Rect rect = getFramingRect();
        if (null == rect) {
            return null;
        }
        return new LuminanceSource(data, width, height, rect.left, rect.top, rect.width(),
                rect.height(), false);
    }

    /**
     * 打开摄像头出错，弹出对话框
     */
    public final void showCameraErrorDialog() {
        // The dialog's only button closes the activity.
        AlertDialog dialog = new AlertDialog.Builder(CaptureActivity.this)
                .setMessage("相机打开出错，请检查权限和手机相机配置！")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 获取CameraManager
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * 裁剪框
     */
    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * 获取CaptureHandler
     */
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * 处理解析结果
     */
    public void handleDecodeResult(String result) {
        inactivityTimer.onActivity();
        beepManager.playBeep();
        Log.d("CYC", "result =" + result);
        Intent intent = new Intent();
        // The caller reads the decoded text from this extra in its own onActivityResult.
        intent.putExtra("QR_CODE", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 对SurfaceView对象初始化配置
     */
    public final void initCamera2(SurfaceHolder surfaceHolder) {
        // A null holder is treated as a programming error and throws instead of being ignored.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Guards against opening twice, for example when surfaceCreated arrives after onResume has
        // already opened the camera.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The rectangle is recalculated on every camera open, so it follows any layout change
            // between resumes.
            calculateFramingRect();
            // onResume and onPause both reset the handler to null, so one handler is created per
            // resume.
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, cameraManager,
                        512);
            }
        } catch (IOException ioe) {
            // Camera failures, whether IOException or RuntimeException, show the error dialog
            // instead of crashing the activity.
            Log.w(TAG, ioe);

            showCameraErrorDialog();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);

            showCameraErrorDialog();
        }
    }

    /**
     * 计算裁剪宽高
     *
     */
    public final void calculateFramingRect() {

        // The axes are taken crosswise: the width comes from the resolution's y value and the
        // height from its x value.
        int screenWidth = cameraManager.getScreenResolution().y;
        int screenHeight = cameraManager.getScreenResolution().x;
        int[] location = new int[2];
        containerView.getLocationInWindow(location);
        int rectLeft = location[0];
        int rectTop = location[1];
        int rectWidth = containerView.getWidth();
        int rectHeight = containerView.getHeight();

        int previewWidth = surfaceView.getWidth();
        int previewHeigth = surfaceView.getHeight();

        // Scales view pixels into resolution units with integer division. For example, a container
        // left edge of 90 in a 720-pixel-wide preview, with a width value of 1080, gives 90 * 1080
        // / 720 = 135.
        rectLeft = (rectLeft * screenWidth) / previewWidth;
        rectTop = (rectTop * screenHeight) / previewHeigth;
        rectWidth = (rectWidth * screenWidth) / previewWidth;
        rectHeight = (rectHeight * screenHeight) / previewHeigth;
        // Rect takes right and bottom edges, so the scaled width and height are added to the left
        // and top edges.
        framingRect = new Rect(rectLeft, rectTop, (rectLeft + rectWidth), (rectTop + rectHeight));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Request code 112 matches the gallery pick started in onClick.
            case 112:
                if (resultCode == Activity.RESULT_OK) {

                    // Resolves the picked image's content URI to a file path for DecodeTask.
                    String path = UriUtils.getPath(getBaseContext(), data.getData());
                    DecodeTask task = new DecodeTask(path, new DecodeCallback() {
                        @Override
                        public void onDecodeFailed() {
                            Toast.makeText(CaptureActivity.this, "解析出错", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDecodeSuccess(Result decodeResult) {
                            handleDecodeResult(decodeResult.getText());
                        }
                    });

                    // run is called directly here, not handed to another thread by this code.
                    task.run();
                }

                break;

        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.back) {

            finish();

        } else if (id == R.id.capture_status_tv) {

            // flashOn is flipped only when the CameraManager call succeeds, so the label stays in
            // step with the real torch state.
            if (!flashOn) {
                if (cameraManager.turnOnFlash()) {
                    flashOn = true;
                }
            } else {
                if (cameraManager.turnOffFlash()) {
                    flashOn = false;
                }
            }

            // The label names the action the next tap will perform.
            String text = getString(flashOn ? R.string.trun_off_qrcode : R.string.turn_on_qrcode);

            statusView.setText(text);

        } else if (id == R.id.capture_read_photo_tv) {

            // Opens an image picker; the chosen image comes back through onActivityResult under
            // request code 112.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 112);
        }

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        statusView = (TextView) findViewById(R.id.capture_status_tv);
        statusView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.capture_read_photo_tv).setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        containerView = (FrameLayout) findViewById(R.id.capture_container);
        ImageView imageView = (ImageView) findViewById(R.id.capture_scan);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // The scan line slides from one parent height above its place down to its resting
        // position. Each pass takes 2000 ms and restarts forever.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        // The animation starts only if the layout contains the scan-line view.
        if (null != imageView) {
            imageView.startAnimation(animation);
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The handler is quit and cleared before the camera driver closes, and onResume creates a
        // fresh CameraManager and handler.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        // Without a surface, the callback added in onResume is removed, so a surface created while
        // paused does not open the camera.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        captureHandler = null;
        // A surface that survived the pause will not fire surfaceCreated again, so the camera is
        // opened directly.
        if (hasSurface) {
            initCamera2(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The null is only logged; initCamera2 then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag stops a repeated callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface before opening the
        // camera.
        hasSurface = false;

    }
}
