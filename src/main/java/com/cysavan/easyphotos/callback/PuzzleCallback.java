/*
 * Abstract listener with two outcomes, one finished photo or a cancellation.
 */
package com.cysavan.easyphotos.callback;

import com.cysavan.easyphotos.models.album.entity.Photo;

public abstract class PuzzleCallback {
    public abstract void onResult(Photo resultPhoto);

    public abstract void onCancel();
}
