// Stand-in for the USB camera library's Size: one frame size that a UVC camera supports.
package com.drasarex.usb;

public class Size {
  public int width;
  public int height;
  public int frame_type;

  public Size(int width, int height, int frame_type) {
    this.width = width;
    this.height = height;
    this.frame_type = frame_type;
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }
}
