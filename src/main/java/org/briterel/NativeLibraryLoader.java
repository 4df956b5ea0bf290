package org.briterel;

/**
 * NativeLibrary is a interface used to load native libraries.
 */
public interface NativeLibraryLoader {
  /**
   * Loads the named native library; the result reports whether loading succeeded.
   */
  boolean load(String name);
}
