package com.cysavan.publiclib.video.media;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

/**
 * A media player as the video view drives it; it reports back through {@link IMediaCallback}.
 */
public interface IMediaControl {

    void setDataSource(Context context, String url, Map<String, String> headers) throws Exception;

    void setSurface(Surface surface);

    void prepareAsync();

    void start();

    void pause();

    void seekTo(int position);

    void release();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();
}
