/*
 * Base for video sources that start and stop through play and stop rather than through a USB
 * device. openCamera and closeCamera set inUse, delegate to them and return 0. Two sources are
 * equal when they are the same concrete class with equal IDs.
 */
package com.cysavan.mediaengine.engines;

import android.graphics.SurfaceTexture;

import com.cysavan.mediaengine.api.AbstractCameraEngine;

public abstract class IMiriRenPSVideoSource extends AbstractCameraEngine {

    @Override
    public String getInfo() {
        return getName();
    }

    @Override
    public int openCamera(int qualityLevel, SurfaceTexture surfaceTexture) {
        inUse = true;
        play();
        return 0;
    }

    @Override
    public int closeCamera() {
        inUse = false;
        stop();
        return 0;
    }

    public abstract void play();

    public abstract void stop();

    public abstract String getID();

    public abstract String getName();

    public abstract String getDescription();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IMiriRenPSVideoSource that = (IMiriRenPSVideoSource) o;
        // getID must not return null on this side, because equals is called on its result.
        return getID().equals(that.getID());
    }
}
