// Stand-in for the RTC engine library's CameraEnumeration (its WebRTC part): picks, from what a
// camera supports, the preview format and picture size closest to a request.
package org.briterel;

import android.hardware.Camera;
import java.util.List;

public class CameraEnumeration extends CameraEnumerationAndroid {
  /** fps is in frames per second; the camera's ranges are in thousandths of that. */
  public static CaptureFormat findClosestCaptureFormat(Camera.Parameters parameters, int width, int height, int fps) {
    Camera.Size size = closest(parameters.getSupportedPreviewSizes(), width, height);
    int[] best = null;
    for (int[] range : parameters.getSupportedPreviewFpsRange()) {
      if (best == null || fpsDistance(range, fps * 1000) < fpsDistance(best, fps * 1000)) {
        best = range;
      }
    }
    return new CaptureFormat(size.width, size.height, best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
        best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
  }

  public static Size findClosestPictureSize(Camera.Parameters parameters, int width, int height) {
    Camera.Size size = closest(parameters.getSupportedPictureSizes(), width, height);
    return new Size(size.width, size.height);
  }

  private static int fpsDistance(int[] range, int target) {
    return Math.abs(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - target)
        + Math.abs(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - target);
  }

  private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
    Camera.Size best = null;
    for (Camera.Size size : sizes) {
      if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
          < Math.abs(best.width - width) + Math.abs(best.height - height)) {
        best = size;
      }
    }
    return best;
  }
}
