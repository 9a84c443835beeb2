package com.melralor.mooestroudla.qr.open;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera of the QR reader: opens it through {@link OpenCameraInterface}, shows its
 * preview on the reader's surface and hands each preview frame to the reader.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private final OpenCameraInterface openCameraInterface;
    private Camera camera;
    /**
     * Set only after a successful startPreview, so start and stop each act once.
     */
    private boolean previewing;

    public CameraManager() {
        this.openCameraInterface = new DefaultOpenCameraInterface();
    }

    /**
     * Opens the camera (once) and draws its preview on the given surface; the frames go to the
     * given callback.
     *
     * @throws IOException when the device has no camera or it cannot be opened
     */
    public synchronized void openDriver(SurfaceHolder holder, Camera.PreviewCallback previewCallback) throws IOException {
        // With the camera already open, only the surface and the callback are rebound.
        if (camera == null) {
            try {
                camera = openCameraInterface.open();
            } catch (RuntimeException e) {
                throw new IOException("Camera not available", e);
            }
            // A null from the opener is treated like a missing camera.
            if (camera == null) {
                throw new IOException("Camera not found");
            }
        }
        // None of these steps starts the preview; startPreview does.
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(previewCallback);
        // The reader is a portrait screen; the back camera's image is landscape.
        camera.setDisplayOrientation(90);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Releases the camera. */
    public synchronized void closeDriver() {
        if (camera != null) {
            // Stopped before release while the camera is still valid. The callback is cleared so
            // no frame reaches the reader afterwards.
            stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            // Null lets the next openDriver open a new camera.
            camera = null;
        }
    }

    /** Starts drawing frames on the screen, if the camera is open. */
    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (RuntimeException e) {
                Log.e(TAG, "Cannot start the preview", e);
            }
        }
    }

    /** Stops the frames, so no code is read until startPreview. */
    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }

    /** Size of the preview frames, or null while the camera is closed. */
    public synchronized Camera.Size getPreviewSize() {
        // Queries the camera's parameters on each call, which the reader does once per frame.
        return camera != null ? camera.getParameters().getPreviewSize() : null;
    }

    /** The luminance (Y plane) of a YUV preview frame, which the decoder reads. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Takes the whole frame uncropped and unmirrored. Not synchronized, because it touches no
        // camera state.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
