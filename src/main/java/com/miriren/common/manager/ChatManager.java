/*
 * Sends text and file chat messages, pages through history, downloads message files and reads a
 * conversation's last message, all through native methods. Each call carries isGroupMsg and an id,
 * which together pick a group or non-group conversation.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;

public class ChatManager {
    /**
     * Only the ordinal crosses to native code in sendFileMessage, so CHAT_MSG_TYPE_IMAGE is sent
     * as 3 and CHAT_MSG_TYPE_FILE as 4; reordering constants changes the type sent.
     */
    public enum ChatMsgType{
        CHAT_MSG_TYPE_UNKNOWN,
        CHAT_MSG_TYPE_TEXT,
        CHAT_MSG_TYPE_EMOJI,
        CHAT_MSG_TYPE_IMAGE,
        CHAT_MSG_TYPE_FILE,
        CHAT_MSG_TYPE_CALL,
        CHAT_MSG_TYPE_MEETING,
        CHAT_MSG_TYPE_EVENT,
        CHAT_MSG_TYPE_GROUP_INVITE,
        CHAT_MSG_TYPE_GROUP_KICK,
        CHAT_MSG_TYPE_CUSTOM,
        CHAT_MSG_TYPE_ANNOTATION,
        CHAT_MSG_TYPE_LIVECONTROL,
    }

    /**
     * timestamp is passed as the native parameter named offsetTime.
     */
    public void requestPageUp(boolean isGroupMsg, String id, int number, long timestamp) {
        nativeRequestPageUp(isGroupMsg, id, number, timestamp);
    }

    public int sendTextMessage(boolean isGroupMsg, String id, String text) {
        return nativeSendTextMessage(isGroupMsg, id, text);
    }

    /**
     * messageType must not be null, because its ordinal is taken before the native call.
     */
    public int sendFileMessage(boolean isGroupMsg, String id, String filepath, String text, ChatMsgType messageType, double duration) {
        return nativeSendFileMessage(isGroupMsg, id, filepath, text, messageType.ordinal(), duration);
    }

    /**
     * Returns null when native code returns no bytes or the bytes fail to parse as ChatMsgInfo.
     */
    public Entity.ChatMsgInfo getLastMsgData(boolean isGroupMsg, String id) {
        byte[] data = nativeGetLastMsgData(isGroupMsg, id);
        Entity.ChatMsgInfo result = null;
        try {
            if (data != null) {
                result = Entity.ChatMsgInfo.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void downloadMsgFile(boolean isGroupMsg, String id, String uniqueKey) {
        nativeDownloadMsgFile(isGroupMsg, id, uniqueKey);
    }

    private native void nativeRequestPageUp(boolean isGroup, String id, int number, long offsetTime);

    private native int nativeSendTextMessage(boolean isGroupMsg, String chatObject, String message);

    private native int nativeSendFileMessage(boolean isGroupMsg, String chatObject, String filepath, String text, int type, double duration);

    private native byte[] nativeGetLastMsgData(boolean isGroup, String sid);

    private native void nativeDownloadMsgFile(boolean isGroup, String sid, String uniqueKey);
}
