package com.cysavan.mediaengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.engines.IMiriRenPSVideoSource;
import com.cysavan.mediaengine.engines.IVideoSource;
import com.cysavan.mediaengine.engines.NativeCameraEngine;
import com.cysavan.mediaengine.engines.CameraPlugin;
import com.cysavan.mediaengine.engines.ScreenCaptureEngine;
import com.cysavan.mediaengine.entity.ExtImageInfo;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.mediaengine.entity.SlamMarkNotify;
import com.cysavan.mediaengine.leiartcimpl.BriteRelHelper;
import com.cysavan.mediaengine.leiartcimpl.BriteRelViewManager;
import com.cysavan.mediaengine.vslam.SlamInfo;
import com.cysavan.mediaengine.vslam.VSlamEngine;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media side of a call, as the screens reach it: the channel (through the media engine), the
 * camera that feeds it, the SLAM engine that marks its frames, the overlay images, and the
 * external video sources.
 */
public class MediaEngineHolder {
    private static final String TAG = "MediaEngineHolder";

    private static final MediaEngineHolder INSTANCE = new MediaEngineHolder();

    private IMediaEngine mediaEngine;
    private BriteRelViewManager viewManager;
    private ICameraEngine cameraEngine;
    private VSlamEngine vSlamEngine;
    private VSlamEngine.TrackingStateListener trackingStateListener;
    private IMediaEngine.ChannelStatusListener channelStatusListener;
    private IMediaEngine.ChannelVolumeListener channelVolumeListener;
    private volatile FrameDataCallback frameDataCallback;
    private final List<IVideoSource> videoSourceList = new CopyOnWriteArrayList<>();
    private final List<ExtImageInfo> extImageList = new CopyOnWriteArrayList<>();
    private final SlamInfo noSlamInfo = new SlamInfo();
    private String userId = "";
    private String arPath = "";
    private int qualityLevel = 1;
    private int cameraErrorCode = 0;
    private final int[] renderSize = {1280, 720};

    private final ICameraEngine.OnNewFrameListener frameListener = (data, width, height, rotation) -> {
        ICameraEngine engine = cameraEngine;
        SlamInfo slamInfo = noSlamInfo;
        VSlamEngine slam = vSlamEngine;
        if (slam != null) {
            slam.process(data, engine instanceof IVideoSource || engine instanceof IMiriRenPSVideoSource);
            slamInfo = slam.slamInfo;
        }
        IMediaEngine media = mediaEngine;
        if (media != null) {
            int mirror = engine != null && engine.isFrontCamera()
                    ? MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_ENABLED
                    : MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_DISABLED;
            media.inputVideoFrame(data, width, height, rotation, mirror, slamInfo);
        }
        FrameDataCallback callback = frameDataCallback;
        if (callback != null) {
            callback.frameData(data, width, height, MediaEngineConstant.VideoFMT.VIDEO_FMT_NV21, rotation);
        }
    };

    private MediaEngineHolder() {
    }

    public static MediaEngineHolder getInstance() {
        return INSTANCE;
    }

    public IMediaEngine getMediaEngine() {
        return mediaEngine;
    }

    public ICameraEngine getCameraEngine() {
        return cameraEngine;
    }

    /**
     * The result of the last camera open: 0 when it opened, greater than 0 when it failed.
     */
    public int getCameraErrorCode() {
        return cameraErrorCode;
    }

    public void setChannelListener(IMediaEngine.ChannelStatusListener statusListener,
                                   IMediaEngine.ChannelVolumeListener volumeListener) {
        channelStatusListener = statusListener;
        channelVolumeListener = volumeListener;
        if (mediaEngine != null) {
            mediaEngine.setChannelStatusListener(statusListener);
            mediaEngine.setChannelVolumeListener(volumeListener);
        }
    }

    /**
     * Joins the call's room with userId as uid, and shows the channel's videos through a
     * BriteRelViewManager in MediaViewHolder. The status listener hears onJoinChannelSuccess.
     */
    public void enterChannel(String userId, String roomId, int qualityLevel, boolean enableCBR, String arPath) {
        XLog.i(TAG, "enterChannel user: %s room: %s quality: %d", userId, roomId, qualityLevel);
        Context context = LeiaBoxUtils.getContext();
        this.userId = userId;
        this.arPath = arPath;
        this.qualityLevel = qualityLevel;
        setRenderViewSize();
        BriteRelHelper engine = BriteRelHelper.getInstance();
        engine.init(context);
        mediaEngine = engine;
        mediaEngine.setChannelStatusListener(channelStatusListener);
        mediaEngine.setChannelVolumeListener(channelVolumeListener);
        mediaEngine.setMediaConfig(new MediaConfig(qualityLevel, enableCBR, arPath));
        viewManager = new BriteRelViewManager(context, userId);
        viewManager.init();
        MediaViewHolder.getInstance().setMediaView(viewManager);
        mediaEngine.enterChannel(userId, roomId);
    }

    public boolean isInChannel(String channel) {
        return mediaEngine != null && mediaEngine.isInChannel(channel);
    }

    /**
     * Opens the chosen camera (the first registered one when none is chosen yet).
     */
    public void openCamera(int qualityLevel) {
        ICameraEngine engine = cameraEngine != null && !(cameraEngine instanceof ScreenCaptureEngine)
                ? cameraEngine : CameraPlugin.getInstance().nextCameraEngine(false);
        if (engine == null) {
            XLog.e(TAG, "openCamera: no camera registered");
            cameraErrorCode = 1;
            return;
        }
        openCamera(qualityLevel, engine);
    }

    /**
     * Closes the open camera if it is another one, then opens engine and feeds its frames to the
     * channel, the SLAM engine and the frame listener; the camera already open stays as it is.
     */
    public synchronized void openCamera(int qualityLevel, ICameraEngine engine) {
        XLog.i(TAG, "openCamera %s quality: %d", engine.getInfo(), qualityLevel);
        if (engine == cameraEngine && engine.inUse()) {
            return;
        }
        if (cameraEngine != null && cameraEngine != engine && cameraEngine.inUse()) {
            cameraEngine.closeCamera();
        }
        this.qualityLevel = qualityLevel;
        cameraEngine = engine;
        engine.setOnNewFrameListener(frameListener);
        // Frames come through the listener; each engine keeps its own preview texture.
        int ret = engine.openCamera(qualityLevel, null);
        cameraErrorCode = ret == 0 ? 0 : Math.abs(ret);
    }

    public synchronized void closeCamera() {
        if (cameraEngine != null) {
            XLog.i(TAG, "closeCamera %s", cameraEngine.getInfo());
            cameraEngine.closeCamera();
            cameraEngine.setOnNewFrameListener(null);
        }
        cameraErrorCode = 0;
    }

    /**
     * Switches between the back and the front phone camera.
     */
    public synchronized void reverseCamera(int qualityLevel) {
        boolean front = cameraEngine != null && cameraEngine.isFrontCamera();
        List<ICameraEngine> cameras = CameraPlugin.getInstance().getCameraList();
        for (int i = 0; i < cameras.size(); i++) {
            ICameraEngine engine = cameras.get(i);
            if (engine != cameraEngine && engine.isFrontCamera() != front) {
                CameraPlugin.getInstance().chooseCameraEngine(i);
                openCamera(qualityLevel, engine);
                return;
            }
        }
        XLog.e(TAG, "reverseCamera: no camera facing the other way");
    }

    public void openFlashLight() {
        if (cameraEngine != null) {
            cameraEngine.openFlashLight(LeiaBoxUtils.getContext());
        }
    }

    public void closeFlashLight() {
        if (cameraEngine != null) {
            cameraEngine.closeFlashLight(LeiaBoxUtils.getContext());
        }
    }

    /**
     * Sends the screen instead of the camera.
     */
    public void startScreenCapture(int qualityLevel, ScreenCaptureEngine screenCapture) {
        if (screenCapture == null) {
            XLog.e(TAG, "startScreenCapture: no screen capture engine");
            return;
        }
        openCamera(qualityLevel, screenCapture);
    }

    public synchronized void stopScreenCapture() {
        if (cameraEngine instanceof ScreenCaptureEngine) {
            closeCamera();
            cameraEngine = null;
        }
    }

    /**
     * Hands every local frame to callback as well (NV21); null stops it.
     */
    public void frameCameraData(FrameDataCallback callback) {
        frameDataCallback = callback;
    }

    public void addVideoSource(IVideoSource videoSource) {
        if (videoSource != null && !videoSourceList.contains(videoSource)) {
            videoSourceList.add(videoSource);
        }
    }

    public void removeVideoSource(IVideoSource videoSource) {
        videoSourceList.remove(videoSource);
    }

    public List<IVideoSource> getVideoSourceList() {
        return videoSourceList;
    }

    /**
     * The size of the rendered local video, {width, height}: what overlay images are placed in.
     */
    public int[] getRenderSize() {
        return renderSize.clone();
    }

    /**
     * Takes the render size from the quality level (2 = 1920x1080, others 1280x720).
     */
    public void setRenderViewSize() {
        renderSize[0] = qualityLevel == 2 ? 1920 : 1280;
        renderSize[1] = qualityLevel == 2 ? 1080 : 720;
    }

    public void addExtImage(ExtImageInfo info) {
        extImageList.add(info);
    }

    public List<ExtImageInfo> getExtImageList() {
        return extImageList;
    }

    public void clearExtImage() {
        extImageList.clear();
    }

    /**
     * Starts tracking the open camera's frames; marks can be added from then on.
     */
    public synchronized boolean startSlam() {
        if (cameraEngine == null) {
            XLog.e(TAG, "startSlam: no camera open");
            return false;
        }
        if (vSlamEngine == null) {
            vSlamEngine = new VSlamEngine(LeiaBoxUtils.getContext(), arPath);
            vSlamEngine.setTrackingStateListener(trackingStateListener);
        }
        return vSlamEngine.startSlam(cameraEngine);
    }

    public synchronized void stopSlam(boolean saveAtlas) {
        if (vSlamEngine != null) {
            vSlamEngine.stopSlam(saveAtlas);
            vSlamEngine = null;
        }
    }

    public void setTrackingStateListener(VSlamEngine.TrackingStateListener listener) {
        trackingStateListener = listener;
        if (vSlamEngine != null) {
            vSlamEngine.setTrackingStateListener(listener);
        }
    }

    public boolean addMarker(SlamMarkNotify notify) {
        VSlamEngine slam = vSlamEngine;
        return slam != null && slam.addMarker(notify);
    }

    public void removeMarker(String controlUserId, boolean all) {
        VSlamEngine slam = vSlamEngine;
        if (slam != null) {
            slam.removeMarker(controlUserId, all);
        }
    }

    /**
     * A picture of userId's video: the rendered local frame for the own user, a copy of the shown
     * view for another one. The callback gets null when there is nothing to copy.
     */
    public void snapshot(Context context, String userId, IMediaEngine.TakePicture callback) {
        if (mediaEngine != null && userId.equals(this.userId)) {
            mediaEngine.takePicture(callback);
            return;
        }
        SurfaceView view = viewManager != null ? viewManager.getRenderView(userId) : null;
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0 || Build.VERSION.SDK_INT < 24) {
            XLog.e(TAG, "snapshot: no video of user %s shown", userId);
            callback.onTakePicture(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(view, bitmap, result -> callback.onTakePicture(result == PixelCopy.SUCCESS ? bitmap : null),
                new Handler(Looper.getMainLooper()));
    }

    /**
     * A picture of the SLAM scene, which the controlled user's device renders.
     */
    public void slamSnapshot(Context context, String beCtrlUserId, String myUserId, IMediaEngine.TakePicture callback) {
        snapshot(context, beCtrlUserId, callback);
    }

    /**
     * The recording screen is left: the phone cameras it registered for itself go from the
     * camera list, and the holder forgets its camera.
     */
    public synchronized void leaveRecord() {
        for (ICameraEngine engine : CameraPlugin.getInstance().getCameraList()) {
            if (engine instanceof NativeCameraEngine) {
                CameraPlugin.getInstance().unRegisterCamera(engine);
            }
        }
        cameraEngine = null;
        frameDataCallback = null;
    }

    /**
     * Leaves the channel and releases the engine, the SLAM engine and the camera.
     */
    public synchronized void destroy() {
        XLog.i(TAG, "destroy");
        stopSlam(false);
        closeCamera();
        cameraEngine = null;
        frameDataCallback = null;
        if (mediaEngine != null) {
            mediaEngine.release();
            mediaEngine = null;
        }
        MediaViewHolder.getInstance().setMediaView(null);
        viewManager = null;
    }
}
