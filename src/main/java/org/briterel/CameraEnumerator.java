/*
 * Lists camera device names and tells whether each faces front or back. It also gives each
 * device's supported capture formats and creates a capturer for a named device.
 */
package org.briterel;

import java.util.List;

public interface CameraEnumerator {
  public String[] getDeviceNames();

  public boolean isFrontFacing(String deviceName);

  public boolean isBackFacing(String deviceName);

  public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);

  public CameraVideoCapturer createCapturer(
      String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
