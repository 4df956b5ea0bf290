// Stand-in for the RTC engine library's BaseBitrateAdjuster (its WebRTC part): keeps the targets
// it is given and adjusts nothing.
package org.briterel;

class BaseBitrateAdjuster implements BitrateAdjuster {
  protected int targetBitrateBps;
  protected double targetFramerateFps;

  @Override
  public void setTargets(int targetBitrateBps, double targetFramerateFps) {
    this.targetBitrateBps = targetBitrateBps;
    this.targetFramerateFps = targetFramerateFps;
  }

  @Override
  public void reportEncodedFrame(int size) {
  }

  @Override
  public int getAdjustedBitrateBps() {
    return targetBitrateBps;
  }

  @Override
  public double getAdjustedFramerateFps() {
    return targetFramerateFps;
  }
}
