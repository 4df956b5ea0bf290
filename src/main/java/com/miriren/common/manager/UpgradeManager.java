/*
 * Asks native code for the latest version given current code, package and environment; returns
 * nothing.
 */
package com.miriren.common.manager;

public class UpgradeManager {
    public void requestLatestVersion(int currentCode, String packageName, String environment) {
        nativeRequestLatestVersion(currentCode, packageName, environment);
    }
    private native void nativeRequestLatestVersion(int currentCode, String packageName, String environment);
}
