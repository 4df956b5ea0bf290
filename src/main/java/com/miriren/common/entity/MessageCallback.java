package com.miriren.common.entity;

/**
 * Receives the engine's messages (Handler.HandlerMsgIds numbers) on the engine's own thread.
 */
public interface MessageCallback {
    void onNewMessage(int responseCode, MultiVal data);
}
