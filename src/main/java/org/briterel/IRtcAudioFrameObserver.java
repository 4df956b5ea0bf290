package org.briterel;

/**
 * Every hook returns true by default, so a subclass overrides only the ones it needs. For 48000 Hz
 * stereo 16-bit audio, sampleRate * channels * byteSize / 1000 is 48000 * 2 * 2 / 1000 = 192
 * bytes, the padding threshold named below.
 */
public abstract class IRtcAudioFrameObserver {
  /**
   * Get the captured audio frame.
   *
   * @param dataArray The captured audio frame.
   * @param channels The number of audio channels (The number of channels is 1 for mono, and 2 for
   *     stereophonic).
   * @param sampleRate The sampling rate (Hz).
   * @param byteSize The number of bytes per sample. TWO bytes per sample for 16bit PCM.
   * @return Whether to apply the callback data.
   * <p>
   *     - If the length of the captured audio frame data is less than `(sampleRate * channels *
   *     byteSize/1000)`, it is padded with 0 before calculation.
   *     - The captured PCM audio data can also be read and encoded by the proprietary encoding SDK
   *     to get the audio frame data and used for streaming services.
   */
  public boolean onRecordAudioFrame(byte[] dataArray, int channels, int sampleRate, int byteSize) {
    return true;
  }

  /**
   * Get the audio frame of a specified user before mixing.
   *
   * @param uid The user ID of the specified speaker.
   * @param dataArray The captured audio frame.
   * @param channels The number of audio channels (The number of channels is 1 for mono, and 2 for
   *     stereophonic).
   * @param sampleRate The sampling rate (Hz).
   * @param byteSize The number of bytes per sample. TWO bytes per sample for 16bit PCM.
   * @return Whether to apply the callback data.
   * <p>
   *     - The audio data of the specified user is obtained by the callback. If the length
   *     of the audio frame data is less than `(sampleRate * channels * byteSize / 1000)`,
   *     it is padded with 0 before calculation.
   */
  public boolean onPlaybackAudioFrameBeforeMixing(int uid, byte[] dataArray, int channels, int sampleRate, int byteSize) {
    // Called per speaker uid before mixing; returning false declines that speaker's data.
    return true;
  }

  /**
   * Get the audio frame for playback.
   *
   * @param dataArray The audio frame.
   * @param channels The number of audio channels (The number of channels is 1 for mono, and 2 for
   *     stereophonic).
   * @param sampleRate The sampling rate (Hz).
   * @param byteSize The number of bytes per sample. TWO bytes per sample for 16bit PCM.
   * @return Whether to apply the callback data.
   * <p>
   *     - The audio data is obtained by the callback. If the length of the audio frame data
   *     is less than `(sampleRate * channels * byteSize / 1000)`, it is padded with 0 before
   *     calculation.
   *     -After the callback, the audio data for `uid` is mixed with the SDK and then played out
   *     from the audio device.
   */
  public boolean onPlaybackAudioFrame(byte[] dataArray, int channels, int sampleRate, int byteSize) {
    return true;
  }

}
