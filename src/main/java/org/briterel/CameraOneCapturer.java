/*
 * Captures NV21 preview frames with android.hardware.Camera and hands them out by polling. start
 * opens the camera at mCameraId, applies the closest capture format and picture size, queues three
 * preview buffers and starts preview into an offscreen SurfaceTexture. The preview callback copies
 * each frame into a bounded queue and returns the buffer to the camera. getFrame takes the oldest
 * queued frame. stop clears the queue and releases camera and texture, while switchCamera only
 * changes the id used by the next start.
 */
package org.briterel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CameraOneCapturer
{
  private final static String TAG = "CameraOneCapturer";
  private long nativePtr;
  private Context applicationContext;
  /**
   * Starts at 1; switchCamera flips it between 0 and 1.
   */
  private int mCameraId = 1;
  @Nullable
  private Camera mCamera;

  private int preWidth = 640;
  private int preHeight = 480;
  private int frameSize = 0;
  private int requestedFps = 15;

  protected static final int MIN_FPS = 15;
  protected static final int MAX_FPS = 30;

  /**
   * Number of preview buffers the camera cycles through. A frame is delivered only while one of
   * them is back in the camera's hands.
   */
  private static final int NUMBER_OF_CAPTURE_BUFFERS = 3;


  /**
   * True only when Build.MODEL equals one of the listed strings exactly.
   */
  protected static boolean IS_G200;
  private static ArrayList<String> G200_MODELS = new ArrayList<String>();
  static {
    G200_MODELS.add("MSM8996 for arm64");
    G200_MODELS.add("G200");
    G200_MODELS.add("HiAR G200");

    IS_G200 = G200_MODELS.contains(Build.MODEL);

  }

  private SurfaceTexture surfaceTexture;
  /**
   * Holds at most 60 frame copies; when it is full, the preview callback discards the oldest.
   */
  private BlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(60);


  public CameraOneCapturer(long nativePtr)
  {
    Log.i(TAG,"CameraCapturer "+Thread.currentThread().getName());
    this.nativePtr = nativePtr;
    applicationContext = ContextUtils.getApplicationContext();
  }


  /**
   * Returns 0 on success and -1 on any failure, leaving no camera open after a failure. Any camera
   * still open from an earlier start is released first.
   */
  public int start(int width, int height, int requestedFps) {
    Log.i(TAG, "start: targetWidth-" + width + " targetHeight-" + height + " frameRate: " + requestedFps);
    // Placeholder so the finally log has a format even when opening fails. It uses MIN_FPS for
    // both ends of the range, not requestedFps.
    CameraEnumeration.CaptureFormat captureFormat = new CameraEnumeration.CaptureFormat(width, height, MIN_FPS, MIN_FPS);

    try {
      if (mCamera != null) {
        mCamera.release();
        mCamera = null;
      }

      this.requestedFps = requestedFps;

      try {
        mCamera = Camera.open(mCameraId);
        mCamera.setErrorCallback(cameraErrorCallback);
      } catch (RuntimeException ex) {
        Log.e(TAG, "start: Camera.open: " + ex);
        // mCamera is still null here, so there is nothing to release.
        return -1;
      }

      //需要先判空下。
      Camera.CameraInfo info = getCameraInfo(mCameraId);
      if (info == null) {
        mCamera.release();
        mCamera = null;
        return -1;
      }

      Camera.Parameters parameters = mCamera.getParameters();

        // The negotiated format replaces the placeholder and sizes the callback buffers inside
        // updateCameraParameters.
        captureFormat = CameraEnumeration.findClosestCaptureFormat(parameters, width, height, requestedFps);
        Size pictureSize = CameraEnumeration.findClosestPictureSize(parameters, width, height);
        updateCameraParameters(mCamera, parameters, captureFormat, pictureSize, false);

      mCamera.setPreviewCallbackWithBuffer(previewCallback);
      mCamera.setDisplayOrientation(0);
      // Releases a texture left from an earlier start before a new one replaces it.
      if (surfaceTexture != null) {
        surfaceTexture.release();
      }
      // Preview needs a target surface even though frames are read from the callback; this file
      // never draws the texture.
      surfaceTexture = new SurfaceTexture(-1);
      mCamera.setPreviewTexture(surfaceTexture);
      mCamera.startPreview();
    } catch (Exception e) {
      Log.i(TAG, "start: exception: " + e.getLocalizedMessage());
      // stop releases whatever was opened before the failure, including the camera when it was
      // opened but setup threw later.
      stop();
      return -1;
    } finally {
      // Runs on every path, so failures log either the placeholder or the negotiated format.
      Log.i(TAG, "start result: width-" + captureFormat.width
          + " height-" + captureFormat.height
          + " frameRate: " + captureFormat.framerate.toString());
    }

    return 0;
  }

  /**
   * Sets fps range and sizes, then NV21 when not capturing to texture. Stabilization and
   * continuous-video focus are enabled only when supported. Parameters are applied before buffers
   * are added, and each buffer is sized by captureFormat.frameSize().
   */
  private static void updateCameraParameters(Camera camera, Camera.Parameters parameters, CameraEnumeration.CaptureFormat captureFormat,
                                             Size pictureSize, boolean captureToTexture) {
    final List<String> focusModes = parameters.getSupportedFocusModes();

    parameters.setPreviewFpsRange(captureFormat.framerate.min, captureFormat.framerate.max);
    parameters.setPreviewSize(captureFormat.width, captureFormat.height);
    parameters.setPictureSize(pictureSize.width, pictureSize.height);
    if (!captureToTexture) {
      Objects.requireNonNull(captureFormat);
      parameters.setPreviewFormat(ImageFormat.NV21);
    }

    if (parameters.isVideoStabilizationSupported()) {
      parameters.setVideoStabilization(true);
    }
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }
    camera.setParameters(parameters);

    if (!captureToTexture) {// false 目前不考虑纹理
      final int frameSize = captureFormat.frameSize();
      for (int i = 0; i < NUMBER_OF_CAPTURE_BUFFERS; i++) {
        byte[] mBuffer = new byte[frameSize];
        camera.addCallbackBuffer(mBuffer);
      }
    }
    Log.i(TAG, "updateCameraParameters");
  }

  @Nullable
  private Camera.CameraInfo getCameraInfo(int cameraId) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    try {
      Camera.getCameraInfo(cameraId, info);
    } catch (RuntimeException ex) {
      Log.e(TAG, "getCameraInfo: Camera.getCameraInfo: " + ex);
      return null;
    }
    return info;
  }

  /**
   * Camera errors are only logged; the camera is not stopped or reopened here.
   */
  public void error(int errorCode) {
    Log.i(TAG, "cameraErrorCallback onError: " + errorCode);
  }

  private final Camera.ErrorCallback cameraErrorCallback =
      new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
          error(error);
        }
      };




  private final Camera.PreviewCallback previewCallback =
      new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera callbackCamera) {
          // Drop the oldest frame when the queue is full
          byte[] frame = data.clone();
          // When offer fails because the queue is full, poll removes the head, which is the oldest
          // frame, making room for the new one.
          if (!frameQueue.offer(frame)){
            frameQueue.poll();
            frameQueue.offer(frame);
          }
          // Returning the buffer keeps the camera supplied; without it, delivery stops once all
          // three buffers are held.
          mCamera.addCallbackBuffer(data);


        }
      };


  /**
   * Detaches the callback before stopping preview so no frames arrive after the queue is cleared.
   * It skips a null camera or texture and always returns 0.
   */
  public int stop() {
    Log.i(TAG,"stop");
    frameQueue.clear();
    if (mCamera != null) {
      mCamera.setPreviewCallbackWithBuffer(null);
      mCamera.stopPreview();
      mCamera.release();
      mCamera = null;
    }
    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }
    return 0;
  }



  /**
   * Non-blocking; returns null when no frame is queued.
   */
  public byte[] getFrame(){
    return frameQueue.poll();
  }
  private static native void nativeOnFrame(long context, byte[] data);




  /**
   * With id 1 it searches for a front camera and sets id 0; otherwise it searches for a back
   * camera and sets id 1. The new id is that constant, not the matching index i, and it stays
   * unchanged if no match is found. An open camera is not touched.
   */
  public void switchCamera(){
    Log.i(TAG,"switchCamera");
    android.hardware.Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int numCams = Camera.getNumberOfCameras();
    for (int i = 0; i < numCams; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (mCameraId == 1) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          mCameraId = 0;
          break;
        }
      } else {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          mCameraId = 1;
          break;
        }
      }
    }
  }

  public boolean isOrientationLandscape(){
    return applicationContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Combines sensor orientation with display rotation, mirrored for back cameras. For example, a
   * back camera at 90 with display rotation 90 gives rotation 360 - 90 = 270 and (90 + 270) % 360
   * = 0. A front camera at 270 with rotation 90 gives (270 + 90) % 360 = 0.
   */
  public int getFrameOrientation() {
    int rotation = getDeviceOrientation();
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(mCameraId, info);

    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
      rotation = 360 - rotation;
    }
    return (info.orientation + rotation) % 360;
  }

  /**
   * Maps the display's Surface rotation constant to degrees, treating any other value as 0.
   */
  public int getDeviceOrientation() {
    int orientation = 0;
    WindowManager wm =
        (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
    switch (wm.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        orientation = 90;
        break;
      case Surface.ROTATION_180:
        orientation = 180;
        break;
      case Surface.ROTATION_270:
        orientation = 270;
        break;
      case Surface.ROTATION_0:
      default:
        orientation = 0;
        break;
    }
    return orientation;
  }
}
