/*
 * Base for video sources that find devices by scanning and hold a callback that takes a string for
 * each scanned device. Two sources are equal when they share the same concrete class and
 * className, and the comparison allows className to be null.
 */
package com.cysavan.mediaengine.engines;

import com.cysavan.mediaengine.api.AbstractCameraEngine;

import java.util.Objects;

public abstract class  IVideoSource extends AbstractCameraEngine {

    protected ScannerDeviceCallback scannerDeviceCallback;

    public abstract void startScan();

    public abstract void stopScan();

    public abstract String className();

    public void setScannerDeviceCallback(ScannerDeviceCallback scannerDeviceCallback) {
        this.scannerDeviceCallback = scannerDeviceCallback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        IVideoSource that = (IVideoSource) o;
        return Objects.equals(className(), that.className());
    }
    public interface ScannerDeviceCallback {
        void scanned(String mac);
    }
}
