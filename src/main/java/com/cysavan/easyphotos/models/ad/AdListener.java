/*
 * Two hooks fired when photo-list or album-list ads finish loading.
 */
package com.cysavan.easyphotos.models.ad;

public interface AdListener {
    void onPhotosAdLoaded();
    void onAlbumItemsAdLoaded();
}
