// Stand-in for the USB camera library's frame callback: one preview frame of a UVC camera.
package com.drasarex.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
  void onFrame(ByteBuffer frame, long timestamp);
}
