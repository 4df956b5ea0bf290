// Stand-in for the USB camera library's IImuData: the sensor readings of a camera's IMU.
package com.drasarex.usb;

public interface IImuData {
  void onImuData(float[] values, long timestamp, int type);

  void onLightSensorData(float value);

  void onGravityData(float[] values);

  void onLinearAccData(float[] values);

  void onRelativeData(double[] values);
}
