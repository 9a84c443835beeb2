package com.melralor.mooestroudla.qr.open;

import android.hardware.Camera;

/**
 * <p>An interface that abstracts the call to {@link android.hardware.Camera#open()}.</p>
 *
 */
public interface OpenCameraInterface {
  /**
   * Opens a camera.
   *
   * @return handle to {@link android.hardware.Camera} that was opened
   */
  Camera open();
}
