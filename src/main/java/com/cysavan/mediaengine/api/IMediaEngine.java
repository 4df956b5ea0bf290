package com.cysavan.mediaengine.api;

import android.graphics.Bitmap;

import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.mediaengine.entity.MediaQualityData;
import com.cysavan.mediaengine.entity.NetworkLost;
import com.cysavan.mediaengine.entity.NetworkQuality;
import com.cysavan.mediaengine.vslam.SlamInfo;

import java.util.List;

import io.reactivex.Observable;

/**
 * The media engine of a call: joins the call's room, sends the local video and audio, and shows
 * the others' video.
 */
public interface IMediaEngine {

    void setChannelStatusListener(ChannelStatusListener listener);

    void setChannelVolumeListener(ChannelVolumeListener listener);

    void setMediaConfig(MediaConfig media);

    Observable<FrameData> listenFrameData();

    Observable<MediaQualityData> listenQualityData();

    /**
     * Joins the room as uid userId; the status listener hears onJoinChannelSuccess.
     */
    void enterChannel(String userId, String roomId);

    void leaveChannel();

    boolean isInChannel(String channel);

    void muteMic(boolean mute);

    void muteSpeaker(boolean mute);

    void pauseChannel();

    void resumeChannel();

    /**
     * @param streamType 0 for the high stream, 1 for the low one
     */
    void setRemoteVideoStreamType(String userId, int streamType);

    void setLandscape(boolean landscape);

    /**
     * One local NV21 frame, with the SLAM state to draw over it.
     */
    void inputVideoFrame(byte[] data, int width, int height, int rotation, int mirror, SlamInfo slamInfo);

    void takePicture(TakePicture takePicture);

    void release();

    interface ChannelStatusListener {
        void onJoinChannelSuccess();

        void onNetworkQuality(NetworkQuality quality);

        void onRtcStats(NetworkLost networkLost);
    }

    interface ChannelVolumeListener {
        void onAudioVolumeIndication(List<MediaAudioVolumeInfo> speakers, int totalVolume);
    }

    interface TakePicture {
        void onTakePicture(Bitmap bitmap);
    }
}
