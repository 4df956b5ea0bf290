// Stand-in for the SLAM library's AlgWrapper (a native visual-inertial SLAM algorithm). The
// algorithm is not here: Supported() reports it unsupported, so VSlamEngine tracks nothing and
// reports that state each frame. A session can still be created and destroyed; every call that
// needs the algorithm (frames, maps, markers, planes, matrices) returns UNSUPPORTED.
package com.drasarex.psvslam;

/**
 * Create sets the static bInit flag and Destroy clears it, so one flag covers every instance
 * whatever the arguments. GetPreferredSystemCameraIntrinsics copies the requested size into
 * intrinsics and returns 0, the version fields stay zero, and GetPointCloudPoints gives an empty
 * array rather than an error code.
 */
public class AlgWrapper {
  public static final int UNSUPPORTED = -1;

  /** True while a session created by Create exists. */
  public static boolean bInit;

  public enum UVCDevice { G210, A928 }

  public static class Version {
    public int major;
    public int minor;
    public int patch;
  }

  public static class Intrinsics {
    public int width;
    public int height;
  }

  public final Version version = new Version();
  public final Intrinsics intrinsics = new Intrinsics();
  private String vocFilePath;
  private UVCDevice uvcDevice;
  private boolean autoNewMapWhenLost;

  public int GetVersion() {
    return 0;
  }

  public int GetPreferredSystemCameraIntrinsics(int width, int height) {
    intrinsics.width = width;
    intrinsics.height = height;
    return 0;
  }

  public int Supported() {
    return UNSUPPORTED;
  }

  public int SetVocFilePath(String path) {
    vocFilePath = path;
    return 0;
  }

  public int SetUVCDevice(UVCDevice device) {
    uvcDevice = device;
    return 0;
  }

  public int Create(int initType, String mapPath, int threads) {
    bInit = true;
    return 0;
  }

  public int Destroy() {
    bInit = false;
    return 0;
  }

  public int SetAutoNewMapWhenLost(boolean enabled) {
    autoNewMapWhenLost = enabled;
    return 0;
  }

  public int PushImuAccData(long timestampNs, float[] acc) {
    return UNSUPPORTED;
  }

  public int PushImuGyrData(long timestampNs, float[] gyr) {
    return UNSUPPORTED;
  }

  public int ProcessFrame(byte[] nv21, int format, float[] matRT, int[] state) {
    return UNSUPPORTED;
  }

  public int GetInitState() {
    return UNSUPPORTED;
  }

  public int ConvertCameraIntrinsicsToGL(float near, float far, float[] projection) {
    return UNSUPPORTED;
  }

  public int ConvertCameraExtrinsicsToGL(float[] matRT, float[] modelView) {
    return UNSUPPORTED;
  }

  public float[] GetPointCloudPoints() {
    return new float[0];
  }

  public int GetCurrentMapInfo(int[] info) {
    return UNSUPPORTED;
  }

  public int AddPlane(int[] idOut) {
    return UNSUPPORTED;
  }

  public int AddPointInPlane(int planeId, float[] point) {
    return UNSUPPORTED;
  }

  public int GetPointCountInPlane(int planeId, int[] count) {
    return UNSUPPORTED;
  }

  public int GetPointsInPlane(int planeId, int count, float[] worldPoints) {
    return UNSUPPORTED;
  }

  public int AddMarker(float[] point, int[] idOut) {
    return UNSUPPORTED;
  }

  public int GetMarker3DInfo(int markerId, float[] worldPoint, float[] scale) {
    return UNSUPPORTED;
  }

  public int GetMarkerInfo(int markerId, float[] screenPoint, float[] ratio, float[] angle) {
    return UNSUPPORTED;
  }

  public int RemoveMarkers(int[] ids) {
    return UNSUPPORTED;
  }

  public int RemovePlanes(int[] ids) {
    return UNSUPPORTED;
  }

  public int SaveAtlas(String path) {
    return UNSUPPORTED;
  }
}
