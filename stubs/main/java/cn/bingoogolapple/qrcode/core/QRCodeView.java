/*
 * Small working replacement for the BGAQRCode library's scan view, which no registry here serves:
 * it previews the back camera, shows a scan box and hands the preview frames (NV21) to the subclass
 * to decode, reporting the first text read on the thread the camera calls back on (the main thread).
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final String TAG = "QRCodeView";
    private final SurfaceView preview;
    private final View scanBox;
    private Delegate delegate;
    private Camera camera;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview);
        scanBox = new View(context) {
            private final Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(Color.GREEN);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(6);
                int side = Math.min(getWidth(), getHeight()) * 2 / 3;
                int left = (getWidth() - side) / 2;
                int top = (getHeight() - side) / 2;
                canvas.drawRect(left, top, left + side, top + side, paint);
            }
        };
        scanBox.setVisibility(GONE);
        addView(scanBox);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the first back camera; when there is none or it can't be opened, the delegate is told. */
    public void startCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    Log.e(TAG, "camera " + id + " could not be opened", e);
                }
            }
        }
        if (camera == null) {
            delegate.onScanQRCodeOpenCameraError();
            return;
        }
        // The preview starts once the surface exists, in surfaceCreated.
        camera.setPreviewCallback(this);
    }

    public void startSpotAndShowRect() {
        spotting = true;
        scanBox.setVisibility(VISIBLE);
    }

    public void stopSpot() {
        spotting = false;
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String result = processData(data, size.width, size.height);
        if (result != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }

    /** Returns the text that the NV21 frame holds, or null. */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview could not start", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
