package org.briterel;

/**
 * Used as an interface for swapping out the bitrate adjustment strategy.
 */
interface BitrateAdjuster {
  void setTargets(int targetBitrateBps, double targetFramerateFps);
  void reportEncodedFrame(int size);

  /**
   * Getters report adjusted values, which may differ from those passed to setTargets.
   */
  int getAdjustedBitrateBps();
  double getAdjustedFramerateFps();
}
