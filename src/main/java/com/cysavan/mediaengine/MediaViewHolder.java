/*
 * Process-wide singleton holding one IMediaView and the id of its full-screen view; an empty id
 * means no view is full screen. Each method skips the view calls when no view is set but still
 * updates the id.
 */
package com.cysavan.mediaengine;

import com.cysavan.mediaengine.api.IMediaView;
import com.cysavan.mediaengine.entity.MediaView;

public class MediaViewHolder {
    private String fullScreenId = "";

    private static class SingletonHolder {
        static final MediaViewHolder singletonMediaView = new MediaViewHolder();
    }

    private MediaViewHolder() {

    }

    public static MediaViewHolder getInstance() {
        return MediaViewHolder.SingletonHolder.singletonMediaView;
    }

    private IMediaView mediaView;

    public IMediaView  getMediaView(){
        return mediaView;
    }

    public void setMediaView(IMediaView mediaView) {
        this.mediaView = mediaView;
    }

    public boolean isInFullScreen(){
        return !fullScreenId.isEmpty();
    }

    public String getFullScreenId(){
        return fullScreenId;
    }


    public void leaveChannel(){
        if(mediaView != null){
            mediaView.removeAllView();
        }
        fullScreenId = "";
    }

    public void removeAllView(){
        if(mediaView != null){
            mediaView.removeAllView();
        }
    }

    public MediaView enterFullScreen(String withFullScreenId) {
        // The id is set before the null check, so with no view isInFullScreen becomes true while
        // this returns null.
        fullScreenId = withFullScreenId;
        if(mediaView != null){
            mediaView.pauseAllView();
            return mediaView.enterFullView(fullScreenId);
        }
        return null;
    }

    public void exitFullScreen(){
        if(mediaView != null){
            // Undoes enterFullScreen in reverse order: leave the full view, then resume the paused
            // views.
            mediaView.exitFullView();
            mediaView.resumeAllView();
        }
        fullScreenId = "";
    }

    public void clearFullScreen(){
        // Resets only the id and leaves the view untouched.
        fullScreenId = "";
    }
}
