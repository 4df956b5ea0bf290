/*
 * Watches a directory and reports finished .mp4 files through a callback. The directory passed to
 * the constructor is watched, but reported paths are built from Storage.filePath(). That value is
 * read once when the observer is created. With no callback set, events are ignored.
 */
package com.cysavan.hileiaps.utils;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class VideoFileObserver extends FileObserver {
    private static final String TAG = "VideoFileObserver";
    private final String VIDEO_PATH = Storage.filePath();
    private OnVideoFileSaved mVideoSaveCallback;


    public VideoFileObserver(String path, int mask) {
        super(path, mask);
    }

    public interface OnVideoFileSaved {
        void onVideoFileSaved(String filePath);
    }

    @Override
    public void onEvent(int event, String path) {
        // Only a file closed after writing counts, so partly written recordings are not reported.
        if (event == FileObserver.CLOSE_WRITE) {
            Log.d(TAG, "close:" + path);
            if (!TextUtils.isEmpty(path)  && path.endsWith(".mp4")) {
                // The event gives a name relative to the watched folder. For example, "clip.mp4"
                // becomes VIDEO_PATH + "/clip.mp4".
                String filePath = VIDEO_PATH + File.separator + path;
                if(mVideoSaveCallback != null){
                    // The callback runs on the FileObserver's event thread, not the caller's
                    // thread.
                    mVideoSaveCallback.onVideoFileSaved(filePath);
                }
            }
        }
    }

    public void setVideoSaveCallback(OnVideoFileSaved videoSaveCallback) {
        mVideoSaveCallback = videoSaveCallback;
    }
}
