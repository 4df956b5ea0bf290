/*
 * Creates a NetworkChangeDetector that reports to the given observer, using an Android Context.
 */
package org.briterel;

import android.content.Context;

public interface NetworkChangeDetectorFactory {
  NetworkChangeDetector create(NetworkChangeDetector.Observer observer, Context context);
}
