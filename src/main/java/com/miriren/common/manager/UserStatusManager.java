/*
 * Passes a batch of user identifiers to native code for a status query.
 */
package com.miriren.common.manager;

public class UserStatusManager {
    public void requestUserStatus(String[] users) {
        nativeRequestUserStatus(users);
    }

    private native void nativeRequestUserStatus(String[] users);
}
