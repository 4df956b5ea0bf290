/*
 * Callback invoked from native code with an array of StatsReport results.
 */
package org.briterel;

public interface StatsObserver {
    @CalledByNative
    public void onComplete(StatsReport[] reports);
}
