/*
 * Callbacks for surface creation, each available frame, and teardown.
 */
package com.drasarex.glutils;

import android.view.Surface;

public interface RenderHolderCallback {

    public void onCreate(final Surface surface);

    public void onFrameAvailable();

    public void onDestroy();
}
