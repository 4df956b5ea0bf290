/*
 * Forwards feedback content and contact text unchanged to a native sender.
 */
package com.miriren.common.manager;

public class FeedbackManager {
    public void sendFeedback(String content, String contact) {
        nativeSendFeedback(content, contact);
    }

    private native void nativeSendFeedback(String content, String contact);
}
