package org.briterel;

/**
 * BitrateAdjuster that adjusts the bitrate to compensate for changes in the framerate.  Used with
 * hardware codecs that assume the framerate never changes.
 */
class FramerateBitrateAdjuster extends BaseBitrateAdjuster {
  private static final int DEFAULT_FRAMERATE_FPS = 30;

  @Override
  public void setTargets(int targetBitrateBps, double targetFramerateFps) {
    // Keep the framerate fixed, and adjust only the bitrate.
    this.targetFramerateFps = DEFAULT_FRAMERATE_FPS;
    // Example: 500000 bps at 15 fps becomes 500000 * 30 / 15 = 1000000 bps at a fixed 30 fps. A
    // positive bitrate at 0 fps divides to infinity, which the int cast clamps to
    // Integer.MAX_VALUE.
    this.targetBitrateBps = (int) (targetBitrateBps * DEFAULT_FRAMERATE_FPS / targetFramerateFps);
  }
}
