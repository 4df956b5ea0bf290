package com.miriren.common.enginer;

import com.miriren.common.entity.MessageCallback;
import com.miriren.common.entity.MultiVal;
import com.miriren.common.entity.proto.Enums;
import com.miriren.common.manager.AccountManager;
import com.miriren.common.manager.CallManager;
import com.miriren.common.manager.IMManager;
import com.miriren.common.manager.SettingManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the messaging engine: loads its native library, starts it once, hands out its
 * managers and passes every message the engine reports to the registered callbacks.
 */
public class LeiaBoxEngine {

    static {
        System.loadLibrary("leiabox");
    }

    public static final LeiaBoxEngine instance = new LeiaBoxEngine();

    private final List<MessageCallback> callbacks = new CopyOnWriteArrayList<>();
    private final AccountManager accountManager = new AccountManager();
    private final CallManager callManager = new CallManager();
    private final IMManager imManager = new IMManager();
    private final SettingManager settingManager = new SettingManager();
    private volatile boolean initialized;

    public static LeiaBoxEngine getInstance() {
        return instance;
    }

    /**
     * Starts the engine with its working folder and this device's description; later calls are
     * ignored.
     */
    public synchronized void initialize(String rootDir, Enums.DeviceType deviceType, String deviceName,
                                        String osVersion, String appVersion) {
        if (!initialized) {
            initialized = nativeInitialize(rootDir, deviceType.getNumber(), deviceName, osVersion, appVersion);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void addMessageCallback(MessageCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeMessageCallback(MessageCallback callback) {
        callbacks.remove(callback);
    }

    public AccountManager accountManager() {
        return accountManager;
    }

    public CallManager callManager() {
        return callManager;
    }

    public IMManager imManager() {
        return imManager;
    }

    public SettingManager settingManager() {
        return settingManager;
    }

    /**
     * Called by the native library, on its thread, for each message it reports.
     */
    private void onNewMessage(int code, byte[] buffer, String string) {
        MultiVal data = new MultiVal();
        data.buffer = buffer;
        data.string = string;
        for (MessageCallback callback : callbacks) {
            callback.onNewMessage(code, data);
        }
    }

    private native boolean nativeInitialize(String rootDir, int deviceType, String deviceName,
                                            String osVersion, String appVersion);
}
