/*
 * Common state for media engines: context, user, config, channel flag and listeners, set by
 * callers and read by subclasses. Frame and quality data travel through two PublishRelays that
 * subclasses push into and callers subscribe to via the listen methods. A PublishRelay neither
 * replays earlier values nor terminates, so subscribers only see data emitted after they
 * subscribe.
 */
package com.cysavan.mediaengine.api;

import android.content.Context;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.mediaengine.entity.MediaQualityData;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体引擎的公共基类
 */
public abstract class AbstractMediaEngine implements IMediaEngine {

    private final static String TAG = "AbstractMediaEngine";

    protected Context mContext;
    protected String mUserId;
    protected MediaConfig mediaConfig;
    /**
     * Shared volume list that subclasses fill.
     */
    protected List<MediaAudioVolumeInfo> mMediaAudioVolumeInfos = new ArrayList<>();
    protected boolean inChannel = false;
    protected EngineConfigInfo engineConfig;
    /**
     * Upper bound of the volume scale, 255.
     */
    public static final int MAXVOLUME = 255;
    protected ChannelStatusListener mChannelStatusListener;
    protected ChannelVolumeListener mChannelVolumeListener;

    protected Relay<FrameData> mFrameListener;
    protected Relay<MediaQualityData> mQualityListener;

    /**
     * Both relays are created here, so the listen methods never return null.
     */
    public AbstractMediaEngine() {
        this.mFrameListener = PublishRelay.create();
        this.mQualityListener = PublishRelay.create();
    }

    @Override
    public void setChannelStatusListener(ChannelStatusListener listener) {
        this.mChannelStatusListener = listener;
    }

    @Override
    public void setChannelVolumeListener(ChannelVolumeListener listener) {
        this.mChannelVolumeListener = listener;
    }

    @Override
    public void setMediaConfig(MediaConfig media) {
        XLog.d(TAG, "setMediaConfig");
        this.mediaConfig = media;
    }

    @Override
    public Observable<FrameData> listenFrameData() {
        return mFrameListener;
    }

    @Override
    public Observable<MediaQualityData> listenQualityData() {
        return mQualityListener;
    }

    /**
     * Returns the single inChannel flag whatever channel name is passed; subclasses set the flag.
     */
    @Override
    public boolean isInChannel(String channel) {
        return inChannel;
    }
}
