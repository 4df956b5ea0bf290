/*
 * Fire-and-forget requests to shorten a link or expand a short one; neither call returns a result
 * to its caller.
 */
package com.miriren.common.manager;

public class ShortLinkManager {
    public void requestShortLink(String link) {
        nativeRequestShortLink(link);
    }
    public void requestOriginalLink(String shortLink) {
        nativeRequestOriginalLink(shortLink);
    }

    private native void nativeRequestShortLink(String link);
    private native void nativeRequestOriginalLink(String shortLink);
}
