package com.cysavan.easyphotos;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cysavan.easyphotos.engine.ImageEngine;
import com.cysavan.easyphotos.ui.EasyPhotosActivity;

/**
 * Picks one image from the device's gallery: {@code createAlbum(...).start(requestCode)} opens the picker,
 * and the caller's onActivityResult gets the chosen {@link com.cysavan.easyphotos.models.album.entity.Photo}s
 * under {@link #RESULT_PHOTOS}.
 */
public final class EasyPhotos {

    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private EasyPhotos() {
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, null);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(null, fragment);
    }

    public static final class AlbumBuilder {

        private final Activity activity;
        private final Fragment fragment;

        AlbumBuilder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        /** The picker takes no photos, so it needs no file provider. */
        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        /** The picker has no clean menu. */
        public AlbumBuilder setCleanMenu(boolean show) {
            return this;
        }

        /** The picker has no puzzle menu. */
        public AlbumBuilder setPuzzleMenu(boolean show) {
            return this;
        }

        public void start(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(new Intent(fragment.requireContext(), EasyPhotosActivity.class), requestCode);
            } else {
                activity.startActivityForResult(new Intent(activity, EasyPhotosActivity.class), requestCode);
            }
        }
    }
}
