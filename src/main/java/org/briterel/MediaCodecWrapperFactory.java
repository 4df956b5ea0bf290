package org.briterel;

import java.io.IOException;

/**
 * Factory for android.media.MediaCodec wrappers.
 */
interface MediaCodecWrapperFactory {
  /**
   * Creates a MediaCodecWrapper with the given codecName.
   *
   * Throws IOException if codecName is not a valid codec name.
   */
  MediaCodecWrapper createByCodecName(String codecName) throws IOException;
}
