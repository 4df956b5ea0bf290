/*
 * Contract for showing video views keyed by string id: add or remove, pause or resume one or all,
 * and enter or exit full view.
 */
package com.cysavan.mediaengine.api;

import com.cysavan.mediaengine.entity.MediaView;

public interface IMediaView {

    void init();

    MediaView addVideoView(String id);

    void removeVideoView(String id);

    MediaView enterFullView(String id);

    void exitFullView();

    void pauseVideoView(String id) throws Exception;

    void resumeVideoView(String id) throws Exception;

    void removeAllView();

    void pauseAllView();

    void resumeAllView();
}
