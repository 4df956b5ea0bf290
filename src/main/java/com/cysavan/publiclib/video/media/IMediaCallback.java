/*
 * Receives playback events: prepared, completed, seek done, info and error codes, video size
 * changes and buffering progress, each with the IMediaControl raising it.
 */
package com.cysavan.publiclib.video.media;

public interface IMediaCallback {

    void onPrepared(IMediaControl mp);

    void onCompletion(IMediaControl mp);

    void onSeekComplete(IMediaControl mp);

    void onInfo(IMediaControl mp, int infoCode, int extra);

    void onVideoSizeChanged(IMediaControl mp, int width, int height);

    void onError(IMediaControl mp, int what, int extra);

    void onBufferingUpdate(IMediaControl mp, float percent);
}
