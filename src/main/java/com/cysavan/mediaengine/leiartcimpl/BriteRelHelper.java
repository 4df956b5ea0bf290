package com.cysavan.mediaengine.leiartcimpl;

import android.content.Context;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.AbstractMediaEngine;
import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.mediaengine.vslam.SlamInfo;

import org.briterel.BriteRelEngine;
import org.briterel.IRtcEngineEventHandler;
import org.briterel.RemoteVideoStreamType;
import org.briterel.VideoEncoderConfiguration;

/**
 * The media engine on the BriteRel RTC engine: it joins the call's room with the user id as uid,
 * sends the locally rendered video through a BriteRelTextureSource, and keeps the mute state.
 */
public class BriteRelHelper extends AbstractMediaEngine {
    private static final String TAG = "BriteRelHelper";
    private static final int FRAME_RATE = 15;

    private static volatile BriteRelHelper instance;

    private BriteRelEngine mRtcEngine;
    private BriteRelTextureSource textureSource;
    private boolean micMuted;
    private boolean speakerMuted;

    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            XLog.i(TAG, "onJoinChannelSuccess %s uid: %d", channel, uid);
            inChannel = true;
            if (mChannelStatusListener != null) {
                mChannelStatusListener.onJoinChannelSuccess();
            }
        }

        @Override
        public void onLeaveChannel() {
            XLog.i(TAG, "onLeaveChannel");
            inChannel = false;
        }
    };

    private BriteRelHelper() {
        engineConfig = new EngineConfigInfo();
    }

    public static BriteRelHelper getInstance() {
        if (instance == null) {
            synchronized (BriteRelHelper.class) {
                if (instance == null) {
                    instance = new BriteRelHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public BriteRelEngine getRtcEngine() {
        return mRtcEngine;
    }

    public BriteRelTextureSource getTextureSource() {
        return textureSource;
    }

    @Override
    public void enterChannel(String userId, String roomId) {
        XLog.i(TAG, "enterChannel user: %s room: %s", userId, roomId);
        mUserId = userId;
        MediaConfig config = mediaConfig != null ? mediaConfig : new MediaConfig(1, false, "");
        if (mRtcEngine == null) {
            mRtcEngine = BriteRelEngine.create(mContext, engineConfig.appId, eventHandler);
            if (!engineConfig.loginServer.isEmpty()) {
                mRtcEngine.setLoginServer(engineConfig.loginServer);
            }
        }
        int width = config.getVideoWidth();
        int height = config.getVideoHeight();
        // About 0.1 bit a pixel a frame: 1280x720 at 15 fps gives 1382 kbps.
        int bitrate = width * height * FRAME_RATE / 10 / 1000;
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(width, height), FRAME_RATE, bitrate,
                VideoEncoderConfiguration.OrientationMode.FIXED_LANDSCAPE,
                config.enableCBR ? VideoEncoderConfiguration.DegradationPreference.MAINTAIN_FRAMERATE
                        : VideoEncoderConfiguration.DegradationPreference.BALANCED));
        mRtcEngine.enableVideo();
        mRtcEngine.enableAudio();
        mRtcEngine.enableAudioVolumeIndication(500, 3, false);
        if (textureSource == null) {
            textureSource = new BriteRelTextureSource(mContext, BriteRelEngine.getEGLContext(), config.arPath);
            textureSource.startThread(config.qualityLevel);
        }
        mRtcEngine.setVideoSource(textureSource);
        mRtcEngine.muteLocalAudioStream(micMuted);
        mRtcEngine.muteAllRemoteAudioStreams(speakerMuted);
        mRtcEngine.joinChannel(null, roomId, "", Integer.parseInt(userId));
    }

    @Override
    public void leaveChannel() {
        XLog.i(TAG, "leaveChannel");
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        inChannel = false;
        if (textureSource != null) {
            textureSource.stopThread();
            textureSource = null;
        }
    }

    @Override
    public void muteMic(boolean mute) {
        micMuted = mute;
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(mute);
        }
    }

    @Override
    public void muteSpeaker(boolean mute) {
        speakerMuted = mute;
        if (mRtcEngine != null) {
            mRtcEngine.muteAllRemoteAudioStreams(mute);
        }
    }

    /**
     * While a phone call holds the audio, the call sends and plays none; the user's own mute
     * choices are kept for resumeChannel.
     */
    @Override
    public void pauseChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(true);
            mRtcEngine.muteAllRemoteAudioStreams(true);
        }
    }

    @Override
    public void resumeChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(micMuted);
            mRtcEngine.muteAllRemoteAudioStreams(speakerMuted);
        }
    }

    @Override
    public void setRemoteVideoStreamType(String userId, int streamType) {
        if (mRtcEngine != null) {
            mRtcEngine.setRemoteVideoStreamType(Integer.parseInt(userId),
                    streamType == 0 ? RemoteVideoStreamType.REMOTE_VIDEO_STREAM_HIGH : RemoteVideoStreamType.REMOTE_VIDEO_STREAM_LOW);
        }
    }

    @Override
    public void setLandscape(boolean landscape) {
        if (textureSource != null) {
            textureSource.setLandscape(landscape);
        }
    }

    @Override
    public void inputVideoFrame(byte[] data, int width, int height, int rotation, int mirror, SlamInfo slamInfo) {
        if (textureSource != null) {
            textureSource.inputVideoFrame(data, data.length, width, height, rotation, mirror, System.currentTimeMillis(), slamInfo);
        }
        mFrameListener.accept(new FrameData(data, width, height, rotation));
    }

    @Override
    public void takePicture(TakePicture takePicture) {
        if (textureSource != null) {
            textureSource.takePicture(takePicture);
        }
    }

    @Override
    public void release() {
        leaveChannel();
        if (mRtcEngine != null) {
            mRtcEngine.destroy();
            mRtcEngine = null;
        }
    }
}
