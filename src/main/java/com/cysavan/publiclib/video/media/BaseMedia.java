package com.cysavan.publiclib.video.media;

/**
 * Base of the video view's players: a subclass plays the media and calls the {@link IMediaCallback}
 * given here. The host may configure its own subclass (it needs a constructor taking the callback).
 */
public abstract class BaseMedia implements IMediaControl {

    protected final IMediaCallback callback;

    public BaseMedia(IMediaCallback callback) {
        this.callback = callback;
    }
}
