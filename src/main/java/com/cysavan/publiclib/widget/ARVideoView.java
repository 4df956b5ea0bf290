/*
 * Plain VideoView subclass: its three constructors pass straight to VideoView, and its setVideoURI
 * override only calls super, so playback behaves as in VideoView.
 */
package com.cysavan.publiclib.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ARVideoView extends VideoView {
    public ARVideoView(Context context) {
        super(context);
    }

    public ARVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ARVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }
}
