/*
 * Wraps native IM connection control. Connection, confirmation, device-token and push-payload
 * calls go straight to native code, and getIMState turns the native integer state into an IMState
 * constant by position.
 */
package com.miriren.common.manager;

public class IMManager {

    /**
     * The order of these constants matters. getIMState indexes values() by the native integer, so
     * reordering or inserting constants changes which state each number means.
     */
    public enum IMState {
        IM_UNCONNECT_STATE,
        IM_CONNECTING_STATE,
        IM_WAIT_FOR_CONFIRM,
        IM_CONNECTED_STATE,
        IM_CONNECT_FAILED_STATE,
        IM_CONNECT_LOST_STATE,
        IM_HAS_KICKOUT_STATE,
        IM_TOKEN_EXPIRED_STATE
    }

    public enum IMKeepAliveType {
        BACKGROUND,
        ACTIVE,
        EFFECTIVE
    }

    public IMState getIMState() {
        // Maps the native integer to a constant by position, so 3 gives IM_CONNECTED_STATE. A
        // negative or too-large value throws ArrayIndexOutOfBoundsException.
        return IMState.values()[nativeGetIMState()];
    }

    public void setKeepAliveType(int keepAliveType) {
        nativeSetKeepAliveType(keepAliveType);
    }

    /**
     * Equivalent to connectIM(false).
     */
    @Deprecated
    public void connectIM() {
        connectIM(false);
    }

    public void connectIM(boolean autoConfirm) {
        nativeConnectIM(autoConfirm);
    }

    public void disconnectIM() {
        nativeDisconnectIM();
    }

    public void secondConfirm() {
        nativeSecondConfirm();
    }

    public void updateApnsDeviceToken(String deviceToken) {
        nativeUpdateDeviceToken(deviceToken);
    }

    /**
     * Returns the native verdict on the payload unchanged.
     */
    public boolean handlePushNotify(String payload) {
        return nativeHandlePushNotify(payload);
    }

    private native int nativeGetIMState();

    private native void nativeSetKeepAliveType(int keepAliveType);

    private native void nativeConnectIM(boolean autoConfirm);

    private native void nativeSecondConfirm();

    private native void nativeDisconnectIM();

    private native void nativeUpdateDeviceToken(String deviceToken);

    private native boolean nativeHandlePushNotify(String payload);
}
