/*
 * Abstract listener that receives either the chosen photos plus the original-size flag or a
 * cancellation.
 */
package com.cysavan.easyphotos.callback;

import com.cysavan.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    public abstract void onCancel();
}
