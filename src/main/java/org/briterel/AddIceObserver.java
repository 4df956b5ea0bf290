/*
 * Callbacks from native code reporting whether an add succeeded, or failed with a message.
 */
package org.briterel;

public interface AddIceObserver {
    @CalledByNative
    void onAddSuccess();

    @CalledByNative
    void onAddFailure(String msg);
}
