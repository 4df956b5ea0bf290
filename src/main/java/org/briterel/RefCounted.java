package org.briterel;

/**
 * Java mirror of rtc::Refcountedbase, a thread safe RefCountInterface implementation.
 */

public interface RefCounted {
  /**
   * Each retain() call must be balanced by exactly one release().
   */
  @CalledByNative void retain();
  @CalledByNative void release();

}
