/*
 * Wraps one Android MediaPlayer as a BaseMedia: each IMediaControl call goes straight to the
 * player, and the constructor registers listeners that forward every player event to the callback.
 * Each callback receives this wrapper, not the raw player, so the host only deals with
 * IMediaControl.
 */
package com.cysavan.publiclib.video.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.util.Map;

/**
 * The default player: Android's MediaPlayer.
 */
public class AndroidMedia extends BaseMedia {

    /**
     * One player per instance; once release() has run, MediaPlayer cannot be used again, so a new
     * AndroidMedia is needed.
     */
    private final MediaPlayer player = new MediaPlayer();

    public AndroidMedia(IMediaCallback callback) {
        super(callback);
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        player.setOnPreparedListener(mp -> callback.onPrepared(this));
        player.setOnCompletionListener(mp -> callback.onCompletion(this));
        player.setOnSeekCompleteListener(mp -> callback.onSeekComplete(this));
        player.setOnInfoListener((mp, what, extra) -> {
            callback.onInfo(this, what, extra);
            // Returning false tells MediaPlayer the info event was not consumed here.
            return false;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> callback.onVideoSizeChanged(this, width, height));
        player.setOnErrorListener((mp, what, extra) -> {
            callback.onError(this, what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not also fire the
            // completion listener after it.
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> callback.onBufferingUpdate(this, percent));
    }

    @Override
    public void setDataSource(Context context, String url, Map<String, String> headers) throws Exception {
        // The url string is parsed into a Uri, and the headers go to the player along with it.
        player.setDataSource(context, Uri.parse(url), headers);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        // Preparation is asynchronous: start() is only valid once callback.onPrepared has arrived.
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int position) {
        player.seekTo(position);
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }
}
