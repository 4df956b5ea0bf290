package com.cysavan.mediaengine.vslam;

/**
 * Readings of a camera's IMU, in the sensor's own units.
 */
public interface ImuDataCallback {

    void onAccelerometerChanged(double x, double y, double z);

    void onGyroscopeChanged(double x, double y, double z);

    /**
     * The SLAM engine uses no magnetometer, so listeners may leave this out.
     */
    default void onMagneticValues(double x, double y, double z) {
    }
}
