// Stand-in for the RTC engine library's Size (its WebRTC part): a width and a height in pixels.
package org.briterel;

public class Size {
  public int width;
  public int height;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
