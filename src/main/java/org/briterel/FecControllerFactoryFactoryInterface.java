/*
 * Single factory method returning a native object as a long handle.
 */
package org.briterel;

public interface FecControllerFactoryFactoryInterface {
  public long createNative();
}
