/*
 * Binds per-user SurfaceViews to the engine's remote streams. setupRemoteVideo with a VideoCanvas
 * holding a view attaches that view to a uid, and one holding null detaches it. addVideoView,
 * enterFullView and resumeVideoView attach; removeVideoView, pauseVideoView and exitFullView
 * detach. Every id that reaches the engine must parse as an int, since each engine call uses
 * Integer.parseInt and throws NumberFormatException otherwise.
 */
package com.cysavan.mediaengine.leiartcimpl;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.IMediaView;
import com.cysavan.mediaengine.entity.MediaView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.briterel.BriteRelEngine;
import org.briterel.SurfaceViewRenderer;
import org.briterel.VideoCanvas;

/**
 * Keeps one SurfaceView per user id, plus a single full-screen view stored under key "0". The
 * local user gets a BriteRelLocalRenderView; everyone else gets an engine renderer view. init must
 * run before any other method, because it creates rendererMap.
 */
public class BriteRelViewManager implements IMediaView {
    private static final String TAG = "LeiaViewManager";
    private final Context mContext;
    /**
     * Key of the shared full-screen view; it lives in the same map as user ids.
     */
    private static final String FULL_INDEX = "0";
    private final String mUserId;
    private Map<String, SurfaceView> rendererMap;
    /**
     * User currently shown in the full view. It is kept because the map key "0" does not record
     * it, and exitFullView and resumeVideoView use it to reach the right remote stream.
     */
    private String mFullUserId;

    public BriteRelViewManager(Context context, String userId) {
        this.mContext = context;
        this.mUserId = userId;
    }

    @Override
    public void init() {
        rendererMap = new HashMap<String, SurfaceView>();
    }

    private SurfaceView initRender(String rendererId, boolean isMyself) {
        // A cached view is reused as is, so isMyself only matters the first time a key is seen. If
        // the full view was created for the local user and not exited, a later enterFullView for a
        // remote user gets the local view type back.
        SurfaceView surfaceViewRender = rendererMap.get(rendererId);
        if (null == surfaceViewRender) {
            XLog.i(TAG, "create LeiaRenderSurfaceView " + rendererId + " isMyself: " + isMyself);
            if (isMyself) {
                surfaceViewRender = new BriteRelLocalRenderView(mContext);
            } else {
                surfaceViewRender = BriteRelEngine.CreateRendererView(mContext);
            }
            rendererMap.put(rendererId, surfaceViewRender);
        }
        surfaceViewRender.setZOrderMediaOverlay(true);
        surfaceViewRender.setVisibility(View.VISIBLE);
        return surfaceViewRender;
    }

    @Override
    public MediaView addVideoView(String userId) {
        XLog.i(TAG, "addVideoView: %s", userId);
        SurfaceView surfaceViewRender = initRender(userId, userId.equals(mUserId));
        // Detaching calls removeAllViews on the old parent, which drops every child of that
        // parent, not only this view.
        if (surfaceViewRender.getParent() != null) {
            ((ViewGroup) surfaceViewRender.getParent()).removeAllViews();
        }
        if (userId.equals(mUserId)) {
            // 不用处理
        } else {
            // 通知sdk使用该视图作为该id的渲染窗口
            BriteRelHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceViewRender, 2, Integer.parseInt(userId)));
        }
        return new MediaView(surfaceViewRender, userId);
    }

    @Override
    public void removeVideoView(String userId) {
        XLog.i(TAG, "removeVideoView: %s", userId);
        // Unknown ids are ignored.
        SurfaceView surfaceViewRender = rendererMap.get(userId);
        if (null != surfaceViewRender) {
            XLog.i(TAG, "surfaceViewRender removeVideoView: %s", userId);
            if (surfaceViewRender.getParent() != null) {
                ((ViewGroup) surfaceViewRender.getParent()).removeAllViews();
            }
            rendererMap.remove(userId);
            // Dropping the cached view means a later addVideoView builds a new one;
            // closeRemoteVideo then unbinds the uid at the engine.
            closeRemoteVideo(userId);
        }
    }

    @Override
    public MediaView enterFullView(String userId) {
        XLog.i(TAG, "enterFullView: %s", userId);
        SurfaceView surfaceViewRender = initRender(FULL_INDEX, userId.equals(mUserId));
        // Recorded so that exitFullView can unbind the same user later.
        mFullUserId = userId;
        surfaceViewRender.setZOrderMediaOverlay(true);
        surfaceViewRender.setVisibility(View.VISIBLE);
        openRemoteVideo(surfaceViewRender, userId);
        return new MediaView(surfaceViewRender, userId);
    }

    @Override
    public void exitFullView() {
        XLog.i(TAG, "exitFullView");
        SurfaceView surfaceViewRender = rendererMap.get(FULL_INDEX);
        if (null != surfaceViewRender) {
            surfaceViewRender.setZOrderMediaOverlay(false);
            surfaceViewRender.setVisibility(View.GONE);
            rendererMap.remove(FULL_INDEX);
            // Whether to unbind is decided by the view's type, not by comparing mFullUserId with
            // the local id.
            boolean isSelf = surfaceViewRender instanceof BriteRelLocalRenderView;
            if (!isSelf) {
                // 设置空View
                BriteRelHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(null, 2, Integer.parseInt(mFullUserId)));
            }
        }
    }

    @Override
    public void pauseVideoView(String userId) {
        XLog.i(TAG, "pauseVideoView: %s", userId);
        SurfaceView surfaceViewRender = rendererMap.get(userId);
        if (null != surfaceViewRender) {
            // Visibility serves as the paused flag: a view already GONE is skipped, so pausing
            // twice sends the engine only one unbind.
            if (surfaceViewRender.getVisibility() != View.GONE) {
                surfaceViewRender.setVisibility(View.GONE);
                closeRemoteVideo(userId);
            }
        }
    }

    private void openRemoteVideo(SurfaceView surfaceViewRender, String userId) {
        if (userId.equals(mUserId)) {

        } else {
            // 设置RTCUid的画面流不静音
            BriteRelHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), false);
            // 设置surfaceViewRender 为 RTCUid的窗口
            BriteRelHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceViewRender, 2, Integer.parseInt(userId)));
        }
    }

    private void closeRemoteVideo(String userId) {
        if (userId.equals(mUserId)) {

        } else {
            // 设置空Canvas
            XLog.i(TAG, "closeRemoteVideo id=%s,my userId=%s", userId, mUserId);
            BriteRelHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(null, 2, Integer.parseInt(userId)));
        }
    }

    @Override
    public void resumeVideoView(String userId) {
        XLog.i(TAG, "resumeVideoView id=%s,my userId=%s", userId, mUserId);
        SurfaceView surfaceViewRender = rendererMap.get(userId);
        if (null != surfaceViewRender) {
            // Only views that are not already VISIBLE are rebound. The full view is stored under
            // "0", so that key is translated back: after enterFullView("42"), resumeVideoView("0")
            // unmutes and binds uid 42.
            if (surfaceViewRender.getVisibility() != View.VISIBLE) {
                surfaceViewRender.setVisibility(View.VISIBLE);
                openRemoteVideo(surfaceViewRender, FULL_INDEX.equals(userId) ? mFullUserId : userId);
            }
        }
    }

    @Override
    public void removeAllView() {
        XLog.i(TAG, "removeAllView");
        Set<String> keySet = rendererMap.keySet();
        for (String key : keySet) {
            SurfaceView surfaceViewRender = rendererMap.get(key);
            // Only SurfaceViewRenderer instances are released; other views are just dropped from
            // the map, and no engine binding is cleared here.
            if (surfaceViewRender instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) surfaceViewRender).release();
            }
        }
        rendererMap.clear();
    }

    @Override
    public void pauseAllView() {
        Set<String> keySet = rendererMap.keySet();
        for (String key : keySet) {
            // pauseVideoView and resumeVideoView never add or remove map entries, so calling them
            // does not disturb iteration over the live key set.
            pauseVideoView(key);
        }
    }

    @Override
    public void resumeAllView() {
        Set<String> keySet = rendererMap.keySet();
        for (String key : keySet) {
            resumeVideoView(key);
        }
    }
}
