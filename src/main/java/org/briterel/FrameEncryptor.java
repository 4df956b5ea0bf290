/*
 * Exposes its native frame encryptor as a long handle.
 */
package org.briterel;

public interface FrameEncryptor {
  public long getNativeFrameEncryptor();
}
