/*
 * The constructor registers the view as its own surface callback. surfaceCreated opens the camera
 * through CameraManager and sets this view as the preview callback. surfaceChanged restarts the
 * preview (the only place in this class that starts it), and surfaceDestroyed releases the camera.
 * Each frame then arrives in onPreviewFrame: a read code reports its text and mapped points, a
 * frame without a code reports QRCodeNotFoundOnCamImage, and an unreadable code is only logged.
 */
package com.melralor.mooestroudla.qr;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melralor.mooestroudla.qr.open.CameraManager;

import java.io.IOException;

/**
 * Camera preview that reads QR codes: while its surface exists the camera shows on it, and each
 * preview frame is decoded; a code read goes to the listener with its corner points in this
 * view's coordinates.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {

        /**
         * The points are in this view's pixels, in the order the decoder returned them.
         */
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        /**
         * Called for every frame in which no code is found, so it fires continuously while the
         * camera sees none.
         */
        void QRCodeNotFoundOnCamImage();
    }

    private static final String TAG = QRCodeReaderView.class.getSimpleName();

    private OnQRCodeReadListener mOnQRCodeReadListener;
    private final QRCodeReader mQRCodeReader = new QRCodeReader();
    /**
     * Created in the constructor and handed out by getCameraManager; the surface callbacks open
     * and close it.
     */
    private final CameraManager mCameraManager;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraManager = new CameraManager();
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        mOnQRCodeReadListener = onQRCodeReadListener;
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCameraManager.openDriver(holder, this);
        } catch (IOException e) {
            // closeDriver releases a camera that opened but failed later, such as in
            // setPreviewDisplay. The listener hears cameraNotFound only if it was set before the
            // surface was created.
            Log.w(TAG, "Cannot open the camera: " + e.getMessage());
            mCameraManager.closeDriver();
            if (mOnQRCodeReadListener != null) {
                mOnQRCodeReadListener.cameraNotFound();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a camera, for example after cameraNotFound, there is nothing to restart.
        if (!mCameraManager.isOpen()) {
            return;
        }
        // Stopping first is needed because startPreview does nothing while previewing is already
        // true.
        mCameraManager.stopPreview();
        mCameraManager.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.closeDriver();
    }

    /** Decodes a preview frame (YUV, the camera's preview size). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = mCameraManager.getPreviewSize();
        // No size means the camera is closed, and no listener means nobody gets the result, so the
        // frame is not decoded.
        if (size == null || mOnQRCodeReadListener == null) {
            return;
        }
        PlanarYUVLuminanceSource source = mCameraManager.buildLuminanceSource(data, size.width, size.height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            Result result = mQRCodeReader.decode(bitmap);
            mOnQRCodeReadListener.onQRCodeRead(result.getText(), transformToViewCoordinates(result.getResultPoints(), size));
        } catch (NotFoundException e) {
            mOnQRCodeReadListener.QRCodeNotFoundOnCamImage();
        } catch (ChecksumException | FormatException e) {
            Log.d(TAG, "Unreadable QR code: " + e);
        } finally {
            // Clears the reader's state after every frame, whether a code was read or not.
            mQRCodeReader.reset();
        }
    }

    /**
     * The frame is landscape and shown rotated 90 degrees in this portrait view: a frame point
     * (x, y) is drawn at (height - y, x), scaled to the view.
     */
    private PointF[] transformToViewCoordinates(ResultPoint[] resultPoints, Camera.Size size) {
        PointF[] points = new PointF[resultPoints.length];
        // A zero view size keeps a scale of 1. Example: a 640 x 480 frame in a 720 x 960 view
        // gives both scales 1.5, so frame point (100, 200) lands at ((480 - 200) * 1.5, 100 * 1.5)
        // = (420, 150).
        float scaleX = getWidth() > 0 ? (float) getWidth() / size.height : 1f;
        float scaleY = getHeight() > 0 ? (float) getHeight() / size.width : 1f;
        for (int i = 0; i < resultPoints.length; i++) {
            points[i] = new PointF((size.height - resultPoints[i].getY()) * scaleX, resultPoints[i].getX() * scaleY);
        }
        return points;
    }
}
