// Stand-in for the USB camera library's UVCCamera. It opens the camera of a device that a run
// attached (USBMonitor.attach) and keeps the settings it is given, checking the preview size
// against the sizes that camera supports. It captures nothing: no frame reaches the frame
// callback and the IMU reports no reading.
package com.drasarex.usb;

import android.graphics.SurfaceTexture;
import java.util.ArrayList;
import java.util.List;

public class UVCCamera {
  private USBMonitor.UsbControlBlock block;
  private Size previewSize;
  private int minFps;
  private int maxFps;
  private float bandwidth;
  private SurfaceTexture previewTexture;
  private IFrameCallback frameCallback;
  private int pixelFormat;
  private boolean previewing;
  private boolean eis;
  private IKeyEvent keyEvent;
  private IImuData imuData;

  public void open(USBMonitor.UsbControlBlock ctrlBlock) {
    if (ctrlBlock == null || !USBMonitor.isAttached(ctrlBlock.device)) {
      throw new IllegalStateException("no camera attached");
    }
    block = ctrlBlock;
  }

  public void setPreviewSize(int width, int height, int frameFormat) {
    setPreviewSize(width, height, 1, 30, frameFormat, 1.0f);
  }

  public void setPreviewSize(int width, int height, int minFps, int maxFps, int frameFormat, float bandwidth) {
    if (block == null) {
      throw new IllegalStateException("camera not open");
    }
    for (Size size : block.sizes) {
      if (size.width == width && size.height == height) {
        previewSize = new Size(width, height, frameFormat);
        this.minFps = minFps;
        this.maxFps = maxFps;
        this.bandwidth = bandwidth;
        return;
      }
    }
    throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
  }

  public String getSupportedSize() {
    return getSupportedSizeList().toString();
  }

  public List<Size> getSupportedSizeList() {
    return block == null ? new ArrayList<>() : new ArrayList<>(block.sizes);
  }

  public void setPreviewTexture(SurfaceTexture texture) {
    previewTexture = texture;
  }

  public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
    frameCallback = callback;
    this.pixelFormat = pixelFormat;
  }

  public void startPreview() {
    previewing = block != null && previewSize != null;
  }

  public void stopPreview() {
    previewing = false;
  }

  public void setEis(boolean enabled) {
    eis = enabled;
  }

  public void startKeyImu(IKeyEvent keyEvent, IImuData imuData) {
    this.keyEvent = keyEvent;
    this.imuData = imuData;
  }

  public void stopKeyImu() {
    keyEvent = null;
    imuData = null;
  }

  public void close() {
    stopPreview();
    stopKeyImu();
    frameCallback = null;
    previewTexture = null;
    block = null;
  }

  public void destroy() {
    close();
  }
}
