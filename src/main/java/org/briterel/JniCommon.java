/*
 * Static native methods that add or release references on native objects by long handle, and
 * allocate or free ByteBuffers natively.
 */
package org.briterel;

import java.nio.ByteBuffer;

public class JniCommon {

  public static native void nativeAddRef(long refPtr);
  public static native void nativeReleaseRef(long refPtr);

  public static native ByteBuffer nativeAllocateByteBuffer(int size);
  public static native void nativeFreeByteBuffer(ByteBuffer buffer);

}
