/*
 * Implements OpenCameraInterface with Camera.open(), which opens the first back-facing camera.
 */
package com.melralor.mooestroudla.qr.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
  @Override
  public Camera open() {
    return Camera.open();
  }
}
