/*
 * Keeps one SurfaceView per user id for a call, plus the full-screen view under the key "0". It
 * binds remote users' views to the BriteRel engine through setupRemoteVideo, and unbinds them by
 * passing a null view for the same id. The local user gets a BriteRelLocalRenderView, which is
 * never bound; the engine creates views for everyone else. init must run first, because it creates
 * the map. Pause and resume toggle visibility and unbind or rebind, while remove and exitFullView
 * also drop the map entry.
 */
package com.cysavan.mediaengine.leiartcimpl;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaViewHolder;
import com.cysavan.mediaengine.api.IMediaView;
import com.cysavan.mediaengine.entity.MediaView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.briterel.BriteRelEngine;
import org.briterel.SurfaceViewRenderer;
import org.briterel.VideoCanvas;

public class BriteRelViewManager implements IMediaView {
    private static final String FULL_INDEX = "0";
    private static final String TAG = "LeiaViewManager";
    private final Context mContext;
    private final String mUserId;
    /**
     * Keys are user id strings; the full-screen view sits under FULL_INDEX beside them.
     */
    private Map<String, SurfaceView> rendererMap;
    private String mFullUserId;

    public BriteRelViewManager(Context mContext, String userId) {
        this.mContext = mContext;
        this.mUserId = userId;
    }

    @Override
    public void init() {
        rendererMap = new HashMap<>();
    }

    /**
     * Creates a view only when the key is missing, so isMySelf picks the view type just once. For
     * example, calling enterFullView twice without exitFullView reuses the first full-screen view,
     * even if the second user differs. Every call marks the view as a media overlay and makes it
     * visible.
     */
    private SurfaceView initRender(String userId, boolean isMySelf) {
        SurfaceView renderer = rendererMap.get(userId);
        if (null == renderer) {
            XLog.i(TAG, "create LeiaRenderSurfaceView " + userId + " isMyself: " + isMySelf);
            if (isMySelf) {
                renderer = new BriteRelLocalRenderView(mContext);
            } else {
                renderer = BriteRelEngine.CreateRendererView(mContext);
            }
            rendererMap.put(userId, renderer);
        }
        renderer.setZOrderMediaOverlay(true);
        renderer.setVisibility(View.VISIBLE);
        return renderer;
    }

    // 添加
    public MediaView addVideoView(String userId) {
        XLog.i(TAG, "addVideoView: %s", userId);
        SurfaceView surfaceViewRender = initRender(userId, userId.equals(mUserId));
        // Detaching through the parent's removeAllViews also removes every sibling in that
        // container.
        if (surfaceViewRender.getParent() != null) {
            ((ViewGroup) surfaceViewRender.getParent()).removeAllViews();
        }
        if (!userId.equals(mUserId)) {
            // Remote ids must be numeric strings, as Integer.parseInt throws otherwise; the same
            // holds wherever an id is parsed below.
            BriteRelHelper.getInstance().getRtcEngine()
                    .setupRemoteVideo(new VideoCanvas(surfaceViewRender, 2, Integer.parseInt(userId)));
        }
        return new MediaView(surfaceViewRender, userId);
    }

    // 移除
    public void removeVideoView(String userId) {
        XLog.i(TAG, "removeVideoView: %s", userId);
        // An unknown id does nothing; a known one is detached, forgotten and, if remote, unbound.
        SurfaceView surfaceViewRender = rendererMap.get(userId);
        if (surfaceViewRender != null) {
            XLog.i(TAG, "surfaceViewRender removeVideoView: %s", userId);
            if (surfaceViewRender.getParent() != null) {
                ((ViewGroup) surfaceViewRender.getParent()).removeAllViews();
            }
            rendererMap.remove(userId);
            closeRemoteVideo(userId);
        }
    }

    // 进入全屏
    public MediaView enterFullView(String userId) {
        XLog.i(TAG, "enterFullView: %s", userId);
        // The full-screen view's type follows the user being shown; mFullUserId is kept so
        // exitFullView and resumeVideoView know whom it showed.
        SurfaceView surfaceViewRender = initRender(FULL_INDEX, userId.equals(mUserId));
        mFullUserId = userId;
        surfaceViewRender.setZOrderMediaOverlay(true);
        surfaceViewRender.setVisibility(View.VISIBLE);
        // For a remote user this unmutes the stream before binding it to the full-screen view.
        openRemoteVideo(surfaceViewRender, userId);
        return new MediaView(surfaceViewRender, userId);
    }

    // 取消全屏;
    public void exitFullView() {
        XLog.i(TAG, "exitFullView");
        SurfaceView surfaceViewRender = rendererMap.get(FULL_INDEX);
        if (surfaceViewRender != null) {
            surfaceViewRender.setZOrderMediaOverlay(false);
            surfaceViewRender.setVisibility(View.GONE);
            rendererMap.remove(FULL_INDEX);
            // The local render view was never bound to the engine, so only a remote full-screen
            // view is unbound.
            if (!(surfaceViewRender instanceof BriteRelLocalRenderView)) {
                BriteRelHelper.getInstance().getRtcEngine()
                        .setupRemoteVideo(new VideoCanvas(null, 2, Integer.parseInt(mFullUserId)));
            }
        }
    }

    // 暂停;
    public void pauseVideoView(String userId) {
        XLog.i(TAG, "pauseVideoView: %s", userId);
        SurfaceView surfaceViewRender = rendererMap.get(userId);
        // Views already GONE are skipped, so a repeated pause does not unbind again; the stream
        // stays unmuted.
        if (surfaceViewRender != null && surfaceViewRender.getVisibility() != View.GONE) {
            surfaceViewRender.setVisibility(View.GONE);
            closeRemoteVideo(userId);
        }
    }

    private void openRemoteVideo(SurfaceView surfaceViewRender, String userId) {
        if (!userId.equals(mUserId)) {
            BriteRelHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), false);
            BriteRelHelper.getInstance().getRtcEngine()
                    .setupRemoteVideo(new VideoCanvas(surfaceViewRender, 2, Integer.parseInt(userId)));
        }
    }

    private void closeRemoteVideo(String userId) {
        if (!userId.equals(mUserId)) {
            XLog.i(TAG, "closeRemoteVideo id=%s,my userId=%s", userId, mUserId);
            BriteRelHelper.getInstance().getRtcEngine()
                    .setupRemoteVideo(new VideoCanvas(null, 2, Integer.parseInt(userId)));
        }
    }

    // 继续;
    public void resumeVideoView(String userId) {
        XLog.i(TAG, "resumeVideoView id=%s,my userId=%s", userId, mUserId);
        SurfaceView surfaceViewRender = rendererMap.get(userId);
        if (surfaceViewRender != null) {
            if (surfaceViewRender.getVisibility() != View.VISIBLE) {
                surfaceViewRender.setVisibility(View.VISIBLE);
                // The full-screen entry is rebound to the user it showed. For example, after
                // pauseAllView, resuming key "0" makes it visible and calls openRemoteVideo with
                // mFullUserId.
                openRemoteVideo(surfaceViewRender, FULL_INDEX.equals(userId) ? mFullUserId : userId);
            }
        }
    }

    /**
     * The view that shows userId now: the full-screen one while that user is in full screen.
     */
    public SurfaceView getRenderView(String userId) {
        // Returns the full-screen view only when this id is the holder's full-screen id and that
        // view exists; otherwise it returns the per-user view, which may be null.
        if (userId.equals(MediaViewHolder.getInstance().getFullScreenId()) && rendererMap.containsKey(FULL_INDEX)) {
            return rendererMap.get(FULL_INDEX);
        }
        return rendererMap.get(userId);
    }

    // 移除所有渲染.
    public void removeAllView() {
        XLog.i(TAG, "removeAllView");
        Set<String> keySet = rendererMap.keySet();
        for (String key : keySet) {
            SurfaceView surfaceViewRenderer = rendererMap.get(key);
            // Only engine SurfaceViewRenderer views are released; other views are just dropped
            // from the map, not detached or unbound.
            if (surfaceViewRenderer instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) surfaceViewRenderer).release();
            }
        }
        rendererMap.clear();
    }

    // 暂停所有渲染;
    public void pauseAllView() {
        // pauseVideoView and resumeVideoView never change the map, so looping over its key set
        // while calling them is allowed.
        Set<String> keySet = rendererMap.keySet();
        for (String key : keySet) {
            pauseVideoView(key);
        }
    }

    // 继续所有渲染;
    public void resumeAllView() {
        Set<String> keySet = rendererMap.keySet();
        for (String key : keySet) {
            resumeVideoView(key);
        }
    }

}
