package com.cysavan.publiclib.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysavan.publiclib.video.cache.Proxy;
import com.cysavan.publiclib.video.media.AndroidMedia;
import com.cysavan.publiclib.video.media.BaseMedia;
import com.cysavan.publiclib.video.media.IMediaCallback;
import com.cysavan.publiclib.video.media.IMediaControl;
import com.cysavan.videocache.HttpProxyCacheServer;

/**
 * A video player view: {@link #setUp} a local path or an http(s) url (played through the caching
 * {@link Proxy}), then {@link #play}. It renders on a TextureView in {@link #videoView}, with the
 * player class set by {@link #setDecodeMedia} (AndroidMedia unless set). Subclasses show their controls
 * in {@link #setUIWithStateAndMode} and {@link #onBuffering}.
 */
public class SimpleVideoView extends FrameLayout implements IMediaCallback, TextureView.SurfaceTextureListener {

    private static final String TAG = "SimpleVideoView";

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_COMPLETE = 5;
    public static final int STATE_ERROR = 6;

    /** The view plays in its own bounds; it has no full-screen mode. */
    public static final int MODE_NORMAL = 0;

    protected final FrameLayout videoView;
    protected int currentMode = MODE_NORMAL;
    protected int currentState = STATE_NORMAL;

    private final TextureView textureView;
    private Surface surface;
    private Class<? extends BaseMedia> mediaClass = AndroidMedia.class;
    private BaseMedia media;
    private HttpProxyCacheServer proxy;
    private String url;
    private boolean playWhenPrepared;
    private int seekWhenPrepared = -1;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new FrameLayout(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        videoView.addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setDecodeMedia(Class<? extends BaseMedia> mediaClass) {
        if (mediaClass != null) {
            this.mediaClass = mediaClass;
        }
    }

    public void setUp(String url) {
        releaseMedia();
        this.url = url;
        changeState(STATE_NORMAL);
    }

    public void play() {
        if (url == null) {
            return;
        }
        if (media == null) {
            playWhenPrepared = true;
            openMedia();
        } else if (currentState == STATE_PAUSE || currentState == STATE_PREPARED || currentState == STATE_COMPLETE) {
            media.start();
            changeState(STATE_PLAYING);
        } else if (currentState == STATE_PREPARING) {
            playWhenPrepared = true;
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (media != null && currentState == STATE_PLAYING) {
            media.pause();
            changeState(STATE_PAUSE);
        }
    }

    public void seekTo(int position) {
        if (media != null && currentState != STATE_PREPARING && currentState != STATE_ERROR) {
            media.seekTo(position);
        } else {
            seekWhenPrepared = position;
        }
    }

    /** Stops and frees the player (and its proxy); a later {@link #play} starts the same url again. */
    public void release() {
        releaseMedia();
        changeState(STATE_NORMAL);
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public int getCurrentState() {
        return currentState;
    }

    /** The playing position in ms, 0 without a player. */
    public int getPosition() {
        return media == null || currentState == STATE_PREPARING ? 0 : media.getCurrentPosition();
    }

    /** @return true when the view used the back press; it has no full-screen mode to leave, so false. */
    public boolean onBackPressed() {
        return false;
    }

    protected void clickPlay() {
        if (currentState == STATE_PLAYING) {
            pause();
        } else {
            play();
        }
    }

    /** Shows the controls of the state in the mode; this view has none. */
    protected void setUIWithStateAndMode(int state, int mode) {
    }

    protected void onBuffering(boolean isBuffering) {
    }

    private void changeState(int state) {
        currentState = state;
        setUIWithStateAndMode(state, currentMode);
    }

    private void openMedia() {
        try {
            media = mediaClass.getConstructor(IMediaCallback.class).newInstance(this);
            String source = url;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                proxy = Proxy.getProxy(getContext(), null);
                source = proxy.getProxyUrl(url);
            }
            media.setDataSource(getContext(), source, null);
            if (surface != null) {
                media.setSurface(surface);
            }
            changeState(STATE_PREPARING);
            media.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Can't open " + url, e);
            releaseMedia();
            changeState(STATE_ERROR);
        }
    }

    private void releaseMedia() {
        playWhenPrepared = false;
        if (media != null) {
            media.release();
            media = null;
        }
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

    @Override
    public void onPrepared(IMediaControl mp) {
        changeState(STATE_PREPARED);
        if (seekWhenPrepared >= 0) {
            mp.seekTo(seekWhenPrepared);
            seekWhenPrepared = -1;
        }
        if (playWhenPrepared) {
            mp.start();
            changeState(STATE_PLAYING);
        }
    }

    @Override
    public void onCompletion(IMediaControl mp) {
        changeState(STATE_COMPLETE);
    }

    @Override
    public void onSeekComplete(IMediaControl mp) {
    }

    @Override
    public void onInfo(IMediaControl mp, int infoCode, int extra) {
        if (infoCode == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            onBuffering(true);
        } else if (infoCode == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            onBuffering(false);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaControl mp, int width, int height) {
        if (width <= 0 || height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // fits the video in the view, keeping its aspect ratio
        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = Math.round(width * scale);
        params.height = Math.round(height * scale);
        textureView.setLayoutParams(params);
    }

    @Override
    public void onError(IMediaControl mp, int what, int extra) {
        Log.e(TAG, "Playback error " + what + "/" + extra + " for " + url);
        releaseMedia();
        changeState(STATE_ERROR);
    }

    @Override
    public void onBufferingUpdate(IMediaControl mp, float percent) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (media != null) {
            media.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (media != null) {
            media.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
