/*
 * Drives a native visual SLAM algorithm over camera preview frames and keeps the markers, brush
 * planes and recorded maps that users place in the scene. startSlam creates the algorithm and a
 * background handler thread, and for the two USB camera types it also wires IMU callbacks that
 * feed accelerometer and gyroscope samples. After that, process is called once per frame and fills
 * slamInfo with the pose, point cloud, visible markers, planes and a debounced UI tracking state.
 * addMarker and removeMarker edit the native markers and planes and mirror them in arData, grouped
 * by controlling user id. stopSlam queues teardown onto the handler thread, where it either saves
 * the atlas, JSON and keyframe images or deletes the session folder.
 */
package com.cysavan.mediaengine.vslam;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.drasarex.psvslam.AlgWrapper;
import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.engines.A928USBCameraEngine;
import com.cysavan.mediaengine.engines.F400USBCameraEngine;
import com.cysavan.mediaengine.entity.SlamMarkNotify;
import com.cysavan.mediaengine.imu.CDC;
import com.cysavan.mediaengine.utils.FileHelper;
import com.cysavan.mediaengine.utils.YUVUtil;
import com.cysavan.publiclib.utils.FileUtils;
import com.cysavan.publiclib.utils.ManifestUtils;
import com.cysavan.publiclib.utils.image.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VSlamEngine {

    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    /**
     * Absolute path of the session folder, set when the algorithm is created; keyframe images, the
     * atlas and res.json are written here, and the folder is deleted on a stop without saving.
     */
    private String currentDir;
    /**
     * Worker thread for image saving and teardown; a new one is made on each successful creation
     * and quit at the end of the stop job.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private AlgWrapper algWrapper;
    private int frameWidth;
    private int frameHeight;
    /**
     * Reused sample buffers, overwritten on every IMU callback before the values are handed to the
     * algorithm.
     */
    private final float[] mGyroValue = new float[3];
    private final float[] mAccValue = new float[3];
    /**
     * A 4x4 pose of 16 floats that ProcessFrame writes each frame and ConvertCameraExtrinsicsToGL
     * turns into slamInfo.mvMatrix.
     */
    private final float[] matRT = new float[16];
    public SlamInfo slamInfo = new SlamInfo();
    public ARData arData = new ARData();
    /**
     * Result of Supported(); any nonzero value makes process skip native tracking and report
     * uiState 3.
     */
    private int support = 0;
    private final String rootDir;
    private int initType = INIT_TYPE_DOUBLE_FRAME;
    private final String vocFilePath;
    /**
     * Streak of tracked frames needed before uiState becomes 1; it starts at 60 and drops to
     * LOST_STATE_CHANGE after the first time it is reached, so later recoveries need only more
     * than 3 frames.
     */
    private int STATE_CHANGE = 60;
    private final int LOST_STATE_CHANGE = 3;
    /**
     * Signed streak counter: positive counts consecutive frames in state 2, negative counts
     * consecutive frames in state 3, and a switch of state resets it to zero first.
     */
    private int stateCount = 0;
    private int logCount = 0;
    public static final int INIT_TYPE_SINGLE_FRAME = 0;
    public static final int INIT_TYPE_IDENTIFY_FIGURE = 1;
    public static final int INIT_TYPE_REGION_DESCRIPTION = 2;
    public static final int INIT_TYPE_DOUBLE_FRAME = 3;
    public static final int INIT_TYPE_MODEL = 4;
    /**
     * Gate read by process and addMarker; it is set only after Create returns 0 and cleared at the
     * start of stopSlam, before the queued teardown runs.
     */
    private final AtomicBoolean hasStarted = new AtomicBoolean(false);
    private TrackingStateListener trackingStateListener;

    public void release() {
        // Stops without saving, so the session folder is deleted on the handler thread, and then
        // detaches the CDC singleton.
        XLog.i(TAG, "release");
        stopSlam(false);
        CDC.getInstance().CDCDetach();
        XLog.i(TAG, "release leave");
    }

    public void setTrackingStateListener(TrackingStateListener trackingStateListener) {
        this.trackingStateListener = trackingStateListener;
    }

    public String getCurrentDirName() {
        // Returns the text after the last "/", for example "scene" from "/root/scene"; a path with
        // no "/" gives lastIndexOf -1, so the whole string is returned.
        int s = currentDir.lastIndexOf("/");
        return currentDir.substring(s + 1);
    }

    public void setCurrentDirName(String dirName) {
        // Only rewrites the path; nothing is created on disk, and a later startSlam on a fresh
        // algorithm overwrites it with the scene_map folder.
        currentDir = rootDir + File.separator + dirName;
    }

    public VSlamEngine(Context context, String rootDir) {
        mContext = context;
        // The vocabulary file lives under the settings root dir, not under rootDir; startSlam
        // copies the bundled asset there before handing the path to the algorithm.
        vocFilePath = LeiaBoxEngine.getInstance().settingManager().getRootDir() + File.separator + "HiARVoc.dat";
        this.rootDir = rootDir;
        arData.version = "1.0";
        arData.appVersion = ManifestUtils.getVersionName(context);
        arData.deviceInfo = Build.MODEL;
    }

    public synchronized boolean startSlam(ICameraEngine cameraEngine) {
        // Uses the double-frame initialization with a null file path.
        return startSlam(cameraEngine, INIT_TYPE_DOUBLE_FRAME, null);
    }

    /**
     * @param cameraEngine camera providing the preview frames
     * @param type initialization type, one of the INIT_TYPE_* values
     * @param filePath path passed to the algorithm on creation
     * @return true if the algorithm was created
     */
    public synchronized boolean startSlam(ICameraEngine cameraEngine, int type, String filePath) {
        // initType and createTime are updated even when an algorithm already exists, in which case
        // the method still returns false.
        initType = type;
        long currentTime = System.currentTimeMillis();
        arData.createTime = ARDataParser.convertTimestamp2Date(currentTime, "yyyy-MM-dd HH:mm:ss");
        // Setup runs only when no algorithm exists, so a second start while running does nothing
        // and returns false.
        if (algWrapper == null) {
            currentDir = rootDir + File.separator + mContext.getResources().getString(R.string.scene_map);
            // The path returned by createFolder, not the requested one, becomes the session
            // folder.
            currentDir = FileUtils.createFolder(currentDir, 0);
            frameWidth = cameraEngine.getPreViewWidth();
            frameHeight = cameraEngine.getPreViewHeight();
            mHandlerThread = new HandlerThread("AR_Thread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            algWrapper = new AlgWrapper();
            int ret = algWrapper.GetVersion();
            // The intrinsics are requested for the preview size, and width and height are then
            // overwritten with the same preview dimensions.
            algWrapper.GetPreferredSystemCameraIntrinsics(frameWidth, frameHeight);
            support = algWrapper.Supported();
            String version = algWrapper.version.major + "." + algWrapper.version.minor + "." + algWrapper.version.patch;
            XLog.i(TAG, "vSlam version result：%d %s, support: %d", ret, version, support);
            arData.slamVersion = version;
            algWrapper.intrinsics.width = frameWidth;
            algWrapper.intrinsics.height = frameHeight;
            try {
                // The copy happens on every start; if it throws IOException the error is only
                // logged and creation still goes ahead.
                InputStream vocIs = mContext.getAssets().open("slam_res/HiARVoc.dat");
                FileHelper.CopyAssets2Sdcard(vocIs, vocFilePath);
                algWrapper.SetVocFilePath(vocFilePath);
                if (cameraEngine instanceof F400USBCameraEngine) {
                    algWrapper.SetUVCDevice(AlgWrapper.UVCDevice.G210);
                    ((F400USBCameraEngine)cameraEngine).setImuDataCallback(new ImuDataCallback() {
                        @Override
                        public void onAccelerometerChanged(double x, double y, double z) {
                            mAccValue[0] = (float) x;
                            mAccValue[1] = (float) y;
                            mAccValue[2] = (float) z;
                            // The field is read once into a local so that the null check and the
                            // push use the same object even if the stop job nulls algWrapper in
                            // between; samples are dropped until the static bInit flag is set.
                            AlgWrapper alg = algWrapper;
                            if (alg != null && AlgWrapper.bInit) {
                                alg.PushImuAccData(SystemClock.elapsedRealtimeNanos(), mAccValue);
                            }
                        }

                        @Override
                        public void onGyroscopeChanged(double x, double y, double z) {
                            mGyroValue[0] = (float) x;
                            mGyroValue[1] = (float) y;
                            mGyroValue[2] = (float) z;

                            AlgWrapper alg = algWrapper;
                            if (alg != null && AlgWrapper.bInit) {
                                // The post-increment logs samples 0, 50, 100 and so on, one line
                                // per 50 gyroscope pushes.
                                if (logCount++ % 50 == 0) {
                                    XLog.e(TAG, "algWrapper.PushImuGyrData gyroValue[0]=%f gyroValue[1]=%f gyroValue[2]=%f", mGyroValue[0], mGyroValue[1], mGyroValue[2]);
                                }
                                alg.PushImuGyrData(SystemClock.elapsedRealtimeNanos(), mGyroValue);
                            }
                        }
                    });
                } else if (cameraEngine instanceof A928USBCameraEngine) {
                    algWrapper.SetUVCDevice(AlgWrapper.UVCDevice.A928);
                    ((A928USBCameraEngine)cameraEngine).setImuDataCallback(new ImuDataCallback() {
                        @Override
                        public void onAccelerometerChanged(double x, double y, double z) {
                            mAccValue[0] = (float) x;
                            mAccValue[1] = (float) y;
                            mAccValue[2] = (float) z;
                            // Same pattern as the other camera type: read the field once, then
                            // push only after native init, with an elapsed-realtime timestamp in
                            // nanoseconds.
                            AlgWrapper alg = algWrapper;
                            if (alg != null && AlgWrapper.bInit) {
                                alg.PushImuAccData(SystemClock.elapsedRealtimeNanos(), mAccValue);
                            }
                        }

                        @Override
                        public void onGyroscopeChanged(double x, double y, double z) {
                            mGyroValue[0] = (float) x;
                            mGyroValue[1] = (float) y;
                            mGyroValue[2] = (float) z;

                            AlgWrapper alg = algWrapper;
                            if (alg != null && AlgWrapper.bInit) {
                                if (logCount++ % 50 == 0) {
                                    XLog.e(TAG, "algWrapper.PushImuGyrData gyroValue[0]=%f gyroValue[1]=%f gyroValue[2]=%f", mGyroValue[0], mGyroValue[1], mGyroValue[2]);
                                }
                                alg.PushImuGyrData(SystemClock.elapsedRealtimeNanos(), mGyroValue);
                            }
                        }
                    });
                }

            } catch (IOException e) {
                XLog.i(TAG, e.toString());
                e.printStackTrace();
            }

            // Resets the UI state and the streak so a new session starts counting from zero.
            slamInfo.uiState = 0;
            stateCount = 0;
            ret = algWrapper.Create(initType, filePath, 3);
            XLog.i(TAG, "vSlam init result: " + ret);
            if (ret == 0) {
                // Fills slamInfo.projectMatrix once per session using the shared near and far
                // planes; per-frame code only updates the view matrix.
                ret = algWrapper.ConvertCameraIntrinsicsToGL(MediaEngineConstant.PROJECT_MATRIX_NEAR, MediaEngineConstant.PROJECT_MATRIX_FAR, slamInfo.projectMatrix);
                XLog.i(TAG, "ConvertCameraIntrinsicsToGL result: " + ret);
                if (initType == INIT_TYPE_DOUBLE_FRAME) {
                    // Only the double-frame type asks the algorithm to open a new map when
                    // tracking is lost, and each new map id is later captured by
                    // getCurrentMapInfo.
                    ret = algWrapper.SetAutoNewMapWhenLost(true);
                    XLog.i(TAG, "SetAutoNewMapWhenLost result " + ret);
                }
                hasStarted.set(true);
                return true;
            }
        }
        return false;
    }

    /**
     * add marker
     * 
     * @param hashMarkers mark data
     * @return result
     */
    public synchronized boolean addMarker(SlamMarkNotify hashMarkers) {
        // Markers are rejected until Create has succeeded and again once stopSlam has begun.
        if (!hasStarted.get()) {
            return false;
        }
        // Rejects mark types outside MarkType before any native call.
        if (hashMarkers.getMarkType() >= MarkerInfo.MarkType.values().length || hashMarkers.getMarkType() < 0) {
            return false;
        }
        // Brush strokes arrive as many points, so only other marker types are logged.
        if (hashMarkers.getMarkType() != MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
            XLog.i(TAG, "addMarker: %f %f %d %s %s", hashMarkers.getPosX(), hashMarkers.getPosY(), hashMarkers.getMarkType(), hashMarkers.getTag(), hashMarkers.getImgPath());
        }
        int ret;
        if (algWrapper != null) {
            if (hashMarkers.getMarkType() == MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
                PlaneInfo currentPlane = null;
                // Brush points are grouped into planes by tag: an existing tag reuses its plane,
                // and a new plane is made only on ACTION_DOWN.
                if (arData.planeMap.containsKey(hashMarkers.getTag())) {
                    currentPlane = arData.planeMap.get(hashMarkers.getTag());
                } else if (hashMarkers.getAction() == MarkerInfo.MarkAction.ACTION_DOWN.ordinal()) {
                    int[] id = new int[1];
                    ret = algWrapper.AddPlane(id);
                    if (ret == 0) {
                        currentPlane = new PlaneInfo();
                        currentPlane.planeId = id[0];
                        arData.planeMap.put(hashMarkers.getTag(), currentPlane);
                    } else {
                        FailedInfo failedInfo = new FailedInfo();
                        failedInfo.x = hashMarkers.getPosX();
                        failedInfo.y = hashMarkers.getPosY();
                        // A failed plane is recorded at its normalized position in failedMarkers,
                        // where process counts it down each frame.
                        slamInfo.failedMarkers.add(failedInfo);
                    }
                } else {
                    XLog.e(TAG, " add brush error " + hashMarkers.toString());
                }
                if (currentPlane != null) {
                    // Normalized coordinates are scaled to preview pixels, so posX 0.5 on a
                    // 1280-wide frame becomes 640.
                    float[] point = new float[]{hashMarkers.getPosX() * frameWidth, hashMarkers.getPosY() * frameHeight};
                   
                    ret = algWrapper.AddPointInPlane(currentPlane.planeId, point);
                    
                    if (ret == 0) {
                        currentPlane.color = hashMarkers.getColour();
                        MarkerInfo markerInfo = new MarkerInfo();
                        // Each accepted brush point adds its own MarkerInfo with the plane's tag
                        // and no marker id, and removeMarker relies on this to strip every entry
                        // of a stroke at once.
                        genMarker(hashMarkers, markerInfo,  hashMarkers.getControlUserId());
                        return true;
                    }
                }

            } else {
                int[] id = new int[1];
                // The native call returns the new id through the one-element array.
                ret = algWrapper.AddMarker(new float[]{hashMarkers.getPosX() * frameWidth, hashMarkers.getPosY() * frameHeight}, id);
                XLog.i(TAG, "AddMarker markerId: %d result: %d", id[0], ret);
                if (ret == 0) {
                    MarkerInfo markerInfo = new MarkerInfo();
                    markerInfo.markerId = id[0];
                    genMarker(hashMarkers, markerInfo, hashMarkers.getControlUserId());
                    
                    return true;
                }
                // Reached only when AddMarker fails, so the position is recorded for a failure
                // indicator.
                FailedInfo failedInfo = new FailedInfo();
                failedInfo.x = hashMarkers.getPosX();
                failedInfo.y = hashMarkers.getPosY();
                slamInfo.failedMarkers.add(failedInfo);
            }
        }
        return false;
    }
    
    /**
     * Copies the request into markerInfo and appends it to the list for userId, creating a
     * synchronized list on that user's first marker; the lists are in insertion order, which
     * removeMarker uses to undo the latest one.
     */
    private void genMarker(SlamMarkNotify hashMarkers, MarkerInfo markerInfo, String userId) {
        markerInfo.tag = hashMarkers.getTag();
        markerInfo.action = hashMarkers.getAction();
        markerInfo.color = hashMarkers.getColour();
        markerInfo.radius = hashMarkers.getRadius();
        markerInfo.imgPath = hashMarkers.getImgPath();
        markerInfo.textureWidth = hashMarkers.getTextureWidth();
        markerInfo.textureHeight = hashMarkers.getTextureHeight();
        markerInfo.textureIndex = hashMarkers.getTextureIndex();
        markerInfo.textureRotation = hashMarkers.getTextureRotation();
        markerInfo.type = hashMarkers.getMarkType();
        List<MarkerInfo> list;
        if (arData.markerMap.containsKey(userId)) {
            list = arData.markerMap.get(userId);
        } else {
            list = Collections.synchronizedList(new ArrayList<>());
            arData.markerMap.put(userId, list);
        }
        list.add(markerInfo);
    }

    /**
     * remove marker
     * @param controlId control user id
     * @param all remove all marker
     */
    public synchronized void removeMarker(String controlId, boolean all) {
        // Removing all sends every non-brush marker id in one RemoveMarkers call and every plane
        // id in one RemovePlanes call, and clears both maps even when there is no algorithm.
        if (all) {
            if (algWrapper != null) {
                //delete marker
                List<Integer> markerIds = new ArrayList<>();
                Iterator<List<MarkerInfo>> iterator = arData.markerMap.values().iterator();
                while (iterator.hasNext()) {
                    List<MarkerInfo> markerInfoList = iterator.next();
                    for (MarkerInfo markerInfo : markerInfoList) {

                        // Brush entries have no native marker id; they are removed through their
                        // planes below.
                        if (markerInfo.type != MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
                            markerIds.add(markerInfo.markerId);
                        }
                    }
                }
                if (markerIds.size() > 0) {
                    int[] ids = new int[markerIds.size()];
                    int i = 0;
                    for (Integer markerId : markerIds) {
                        ids[i++] = markerId;
                    }
                    int ret = algWrapper.RemoveMarkers(ids);
                    XLog.i(TAG, "RemoveMarkers result: " + ret);
                }
                // delete plane
                markerIds.clear();

                for (PlaneInfo planeInfo : arData.planeMap.values()) {
                    markerIds.add(planeInfo.planeId);
                }
                if (markerIds.size() > 0) {
                    int[] ids = new int[markerIds.size()];
                    int i = 0;
                    for (Integer markerId : markerIds) {
                        ids[i++] = markerId;
                    }
                    int ret = algWrapper.RemovePlanes(ids);
                    XLog.i(TAG, "RemovePlanes result: " + ret);
                }
            }
            arData.planeMap.clear();
            arData.markerMap.clear();
        } else {
             // Single removal works as an undo of the newest entry for that user; unknown users
             // and empty lists are ignored.
             if (arData.markerMap.containsKey(controlId)) {
                 List<MarkerInfo> markerlist = arData.markerMap.get(controlId);
                 if (markerlist.size() > 0) {
                     if (algWrapper != null) {
                         // The entry is taken off the list only when an algorithm exists, so
                         // without one the list is left unchanged.
                         MarkerInfo markerInfo = markerlist.remove(markerlist.size() -1);
                         if (markerInfo.type == MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
                             if (arData.planeMap.containsKey(markerInfo.tag)) {
                                PlaneInfo currentPlane = arData.planeMap.remove(markerInfo.tag);
                                int[] ids = new int[1];
                                ids[0] = currentPlane.planeId;
                                int ret = algWrapper.RemovePlanes(ids);
                                XLog.i(TAG, "RemovePlanes result: " + ret);
                             }
                             // Drops every remaining entry of the same stroke; the decrement keeps
                             // the index on the element that moved into the removed slot, so for
                             // tags A, B, A with one A removed above, the second A is also
                             // removed.
                             for (int i = 0; i < markerlist.size();i++) {
                                 MarkerInfo markInfo = markerlist.get(i);
                                 if (markInfo.tag.equals(markerInfo.tag)) {
                                     markerlist.remove(i);
                                     i--;
                                 }
                             }

                         } else {
                             int[] ids = new int[1];
                             ids[0] = markerInfo.markerId;
                             int ret = algWrapper.RemoveMarkers(ids);
                             XLog.i(TAG, "RemoveMarkers result: " + ret);
                         }
                     }
                 }
             }
        }
    }

    /**
     * 
     * @param saveAtlas whether to save the atlas and the AR data
     */
    public synchronized void stopSlam(boolean saveAtlas) {
        // Nothing was created, so there is nothing to stop; repeated calls after teardown also
        // return here because the job nulls algWrapper.
        if (algWrapper == null) {
            return;
        }
        hasStarted.set(false);

        XLog.i(TAG, "stopSlam save: " + saveAtlas);
        if (mHandler != null) {
            // The folder and handler objects are captured now because a later startSlam may
            // replace the fields before the job runs.
            final String dir = currentDir;
            final Handler handler = mHandler;
            final HandlerThread handlerThread = mHandlerThread;
            // Posting to the same looper puts this job after any pending image saves, so keyframes
            // are written before the atlas is saved or the folder is deleted.
            mHandler.post(()->{
                // Saving happens only if at least one map was recorded; otherwise the folder and
                // the images already in it are deleted.
                if (saveAtlas && arData.mapInfoMap.size() > 0) {
                    int ret = algWrapper.SaveAtlas(dir + File.separator  + "miriren.atlas");
                    XLog.i(TAG, "vSlam SaveAtlas result: " + ret);
                    String res = ARDataParser.arDataToString(arData);
                    FileHelper.saveStringToSDCard(res, dir + File.separator + "res.json");
                } else {
                    FileUtils.deleteFolder(dir);
                }
                if (algWrapper != null) {
                    int ret = algWrapper.Destroy();
                    XLog.i(TAG, "vSlam release result: " + ret);
                    algWrapper = null;
                }
                arData.markerMap.clear();
                arData.planeMap.clear();
                arData.mapInfoMap.clear();
                slamInfo.markers.clear();
                slamInfo.failedMarkers.clear();
                // -1 marks the slam state as stopped, and process reports the same values when no
                // algorithm exists.
                slamInfo.state[0] = -1;
                slamInfo.uiState = -1;

                // Drops anything queued after this job, then ends the looper so the thread can
                // exit.
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
            });
        }
    }

    public synchronized void process(byte[] data, boolean externalSource) {
        if (!hasStarted.get()) {
            return;
        }
        // Marker and plane lists are rebuilt on every frame, so consumers see only the current
        // frame's results.
        slamInfo.markers.clear();
        slamInfo.plans.clear();
        if (algWrapper == null) {
            slamInfo.state[0] = -1;
            slamInfo.uiState = -1;
            return;
        }
        // When the algorithm is unsupported or the frame comes from an external source, no native
        // tracking runs; the listener still receives uiState 3 on every call.
        if (support != 0 || externalSource) {
            slamInfo.state[0] = -1;
            slamInfo.uiState = 3;
            if (null != trackingStateListener) {
                trackingStateListener.onTrackingState(slamInfo.uiState);
            }
            return;
        }
        int ret;
        // The 1 passed here is forwarded unchanged; ProcessFrame fills the pose into matRT and the
        // tracking state into slamInfo.state[0].
        ret = algWrapper.ProcessFrame(data, 1, matRT, slamInfo.state);
        // state 2: tracking succeeded
        if (ret == 0 && slamInfo.state[0] == 2) {
            // Pose, point cloud and marker queries are made only while tracking; otherwise the
            // last view matrix stays in slamInfo.
            ret = algWrapper.ConvertCameraExtrinsicsToGL(matRT, slamInfo.mvMatrix);
            slamInfo.points = algWrapper.GetPointCloudPoints();
            for (List<MarkerInfo> markerList : arData.markerMap.values()) {
                for (MarkerInfo markerInfo : markerList) {
                    // Arrows are queried in world space with a scale, and other non-brush markers
                    // in screen space with a ratio and angle.
                    if (markerInfo.type == MarkerInfo.MarkType.MARK_ARROW.ordinal()) {
                        ret = algWrapper.GetMarker3DInfo(markerInfo.markerId, markerInfo.worldPoints, markerInfo.scale);
                        
                    } else if (markerInfo.type != MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
                        ret = algWrapper.GetMarkerInfo(markerInfo.markerId, markerInfo.screenPoints, markerInfo.ratio, markerInfo.angle);
                    }
                    // Each marker records the preview size its coordinates refer to.
                    markerInfo.preWidth = frameWidth;
                    markerInfo.preHeight = frameHeight;
                    // Brush entries make no native query, so this test sees whatever ret the last
                    // call left.
                    if (ret == 0) {
                        slamInfo.markers.add(markerInfo);
                    } else { //bounds
                        if (markerInfo.type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal() || markerInfo.type == MarkerInfo.MarkType.MARK_ARROW.ordinal()) {
                            markerInfo.screenPoints[0] = -1000;// left out off screen
                            markerInfo.worldPoints[2] = 10;//  out far off
                            slamInfo.markers.add(markerInfo);
                        }
                    }
                }
            }
            // Sorting uses MarkerInfo's own compareTo.
            Collections.sort(slamInfo.markers);
            for (PlaneInfo currentPlane : arData.planeMap.values()) {
                // The point count is read first so the array can be sized to three floats per
                // point, for example 15 floats for 5 points, before GetPointsInPlane fills it.
                ret = algWrapper.GetPointCountInPlane(currentPlane.planeId, currentPlane.pointCount);
                if (ret == 0) {
                    currentPlane.worldPoints = new float[currentPlane.pointCount[0] * 3];
                    
                    ret = algWrapper.GetPointsInPlane(currentPlane.planeId, currentPlane.pointCount[0], currentPlane.worldPoints);
                    if (ret == 0) {
                        slamInfo.plans.add(currentPlane);
                    }
                }
            }
        } else {
            ret = algWrapper.GetInitState();
        }
        // state 2: tracking succeeded, state 3: tracking lost
        if (slamInfo.state[0] == 2) {
            // A new map id gets its keyframe image saved; the boolean result is not used here.
            getCurrentMapInfo(data);
            if (stateCount < 0) {
                stateCount = 0;
            }
            stateCount++;
        } else if (slamInfo.state[0] == 3) {
            if (stateCount > 0) {
                stateCount = 0;
            }
            stateCount--;
        }

        // Worked trace: 61 tracked frames give stateCount 61 > 60, so uiState becomes 1 and the
        // threshold drops to 3; a lost frame then resets the count to 0 and lowers it to -1, and
        // after four lost frames -4 < -3 gives uiState 2; four tracked frames then give 4 > 3 and
        // uiState 1 again.
        if (stateCount > STATE_CHANGE) {
            STATE_CHANGE = LOST_STATE_CHANGE;
            slamInfo.uiState = 1;
        } else if (stateCount < -LOST_STATE_CHANGE) {
            slamInfo.uiState = 2;
        }

        // The listener is called on every processed frame, with the same value when nothing
        // changed.
        if (null != trackingStateListener) {
            trackingStateListener.onTrackingState(slamInfo.uiState);
        }

        // Every failure indicator loses one per frame and is removed once its count drops below
        // zero; the decrement keeps the loop from skipping the element that shifts into the freed
        // slot.
        for (int i = 0; i < slamInfo.failedMarkers.size(); i++) {
            FailedInfo failedMarker = slamInfo.failedMarkers.get(i);
            failedMarker.count--;
            if (failedMarker.count < 0) {
                slamInfo.failedMarkers.remove(failedMarker);
                i--;
            }
        }

    }

    private boolean getCurrentMapInfo(byte[] data) {
        // The model initialization type records no maps and saves no keyframes.
        if (initType == INIT_TYPE_MODEL) {
            return false;
        }
        int[] info = new int[3];
        int ret;
        if (algWrapper != null) {
            ret = algWrapper.GetCurrentMapInfo(info);
            if (ret == 0) {
                // Only the first tracked frame for each map id is captured; later frames of the
                // same map return false.
                if (arData.mapInfoMap.containsKey(info[0])) {
                    return false;
                }
                // The id array is kept as the map's info in arData, so a non-empty mapInfoMap is
                // what lets stopSlam save.
                arData.mapInfoMap.put(info[0], info);
                XLog.i(TAG, "save image: %d start", info[0] );
                // Conversion and saving run on the handler thread, which turns the YUV420SP frame
                // at preview size into a JPEG of quality 80 named after the map id.
                mHandler.post(() -> {
                    String picturePath = currentDir + File.separator + info[0] + "_.jpg";
                    Bitmap bitmap = YUVUtil.yuv420spToBitmap(data.clone(), frameWidth, frameHeight);
                    BitmapUtils.saveBitmapToSDCard(bitmap, picturePath, Bitmap.CompressFormat.JPEG, 80);
                    XLog.i(TAG, "save image: %s", picturePath);
                });
                return true;
            }
        }
        return false;
    }

    public interface TrackingStateListener {

        /**
         * Receives slamInfo.uiState from process on the thread that called process.
         */
        void onTrackingState(int state);

    }
}
