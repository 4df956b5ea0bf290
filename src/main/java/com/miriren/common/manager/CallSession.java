/*
 * Wraps one native call session, identified by the long held in cPtr, and forwards every query and
 * control to native code with that value as the first argument. CallManager sets the value through
 * the package-private setPtr, so instances obtained from it can be retargeted by later lookups.
 * Integer states, sources, call types and close reasons are mapped to protobuf enums. Getters for
 * structured data parse protobuf bytes and return null when the bytes are missing or malformed.
 * Annotation methods serialize protobuf messages to bytes before sending them.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;
import com.miriren.common.entity.proto.Enums;
import com.miriren.common.entity.proto.Retcode;
import com.miriren.common.entity.proto.Sync;

public class CallSession {

    /**
     * Holds the native session value passed to every native method; it stays 0 until setPtr runs.
     */
    private long cPtr;

    /**
     * Package-private, so only classes in this package, such as CallManager, can retarget the
     * session.
     */
    void setPtr(long ptr) {
        this.cPtr = ptr;
    }

    public String getSessionId() {
        return nativeGetSessionId(cPtr);
    }

    public String getConferenceId() {
        return nativeGetConferenceId(cPtr);
    }

    /**
     * The protobuf forNumber method returns null for a number the generated enum does not define,
     * so callers should allow for a null state.
     */
    public Enums.CallSessionState getSessionState() {
        return Enums.CallSessionState.forNumber(nativeGetSessionState(cPtr));
    }

    public Enums.SessionSource getSessionSource() {
        return Enums.SessionSource.forNumber(nativeGetSessionSource(cPtr));
    }

    public Enums.CallType getCallType() {
        return Enums.CallType.forNumber(nativeGetCallType(cPtr));
    }

    public String getRoomId() {
        return nativeGetRoomId(cPtr);
    }

    public int getRoomKey() {
        return nativeGetRoomKey(cPtr);
    }

    public String getCallerId() {
        return nativeGetCallerId(cPtr);
    }

    /**
     * The close code is mapped through RetCode.forNumber, so an unknown code yields null here too.
     */
    public Retcode.RetCode getCloseReason() {
        return Retcode.RetCode.forNumber(nativeGetCloseReason(cPtr));
    }

    /**
     * Null bytes skip parsing, and malformed bytes print a stack trace; both cases return null.
     */
    public Entity.ChannelUserData getChannelUserData() {
        byte[] data = nativeGetChannelUserData(cPtr);
        Entity.ChannelUserData result = null;
        try {
            if (data != null) {
                result = Entity.ChannelUserData.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * userId is passed to native code to select which participant's state is serialized.
     */
    public Entity.ChannelUserStateInfo getChannelUserStateInfo(String userId) {
        byte[] data = nativeGetChannelUserStateInfo(cPtr, userId);
        Entity.ChannelUserStateInfo result = null;
        try {
            if (data != null) {
                result = Entity.ChannelUserStateInfo.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Entity.MediaEngineConfigInfo getMediaEngineConfigInfo() {
        byte[] data = nativeGetMediaEngineConfigInfo(cPtr);
        Entity.MediaEngineConfigInfo result = null;
        try {
            if (data != null) {
                result = Entity.MediaEngineConfigInfo.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the native int result unchanged; this class gives no meaning to it.
     */
    public int switchCamera(String ownerId, boolean onOff) {
        return nativeSwitchCamera(cPtr, ownerId, onOff);
    }

    public int switchRemoteCamera(String ownerId) {
        return nativeSwitchRemoteCamera(cPtr, ownerId);
    }

    public int switchLight(String ownerId, boolean onOff) {
        return nativeSwitchLight(cPtr, ownerId, onOff);
    }

    public void switchScreenSharing(boolean onOff, String beCtrUserId) {
        nativeSwitchScreenSharing(cPtr, onOff, beCtrUserId);
    }

    public void switchMark(boolean onOff, String beCtrUserId) {
        nativeSwitchMark(cPtr, onOff, beCtrUserId);
    }

    public void switchSlamMark(boolean onOff, String beCtrUserId) {
        nativeSwitchSlamMark(cPtr, onOff, beCtrUserId);
    }

    /**
     * The overload without a group passes an empty string as groupId to the same native call.
     */
    public void sendFileMessage(int type, String filepath) {
        nativeSendFileMessage(cPtr, "", type, filepath);
    }

    public void sendFileMessage(String groupId, int type, String filepath) {
        nativeSendFileMessage(cPtr, groupId, type, filepath);
    }

    /**
     * Like sendFileMessage, this overload passes an empty string as groupId.
     */
    public void sendChannelFile(int type, String filepath) {
        nativeSendChannelFile(cPtr, "", type, filepath);
    }

    public void sendChannelFile(String groupId, int type, String filepath) {
        nativeSendChannelFile(cPtr, groupId, type, filepath);
    }

    public void sendTextMessage(String groupId, String text) {
        nativeSendText(cPtr, groupId, text);
    }

    /**
     * Delegates to nativeSendText with an empty groupId, mirroring the file overloads.
     */
    public void sendTextMessage(String text) {
        nativeSendText(cPtr, "", text);
    }

    /**
     * path is passed to the native side as imgPath.
     */
    public void switchFreeze(boolean onOff, String path) {
        nativeSwitchFreeze(cPtr, onOff, path);
    }

    public void switchBoard(boolean onOff) {
        nativeSwitchBoard(cPtr, onOff);
    }

    public int switchMic(String ownerId, boolean onOff) {
        return nativeSwitchMic(cPtr, ownerId, onOff);
    }

    public int switchSpeaker(String ownerId, boolean onOff) {
        return nativeSwitchSpeaker(cPtr, ownerId, onOff);
    }

    public int focus(String ownerId, int centerX, int centerY) {
        return nativeFocus(cPtr, ownerId, centerX, centerY);
    }

    public int zoom(String ownerId, float ratio) {
        return nativeZoom(cPtr, ownerId, ratio);
    }

    public int hangup(String ownerId) {
        return nativeHangup(cPtr, ownerId);
    }

    /**
     * Serializes mark with toByteArray, so native code receives the protobuf wire bytes of a
     * SyncMarkNotify rather than a Java object.
     */
    public void point(Sync.CSync.SyncMarkNotify mark) {
        nativePoint(cPtr, mark.toByteArray());
    }

    /**
     * Serialized the same way as point, but from a SlamMarkNotify message.
     */
    public void addSlamMark(Sync.CSync.SlamMarkNotify mark) {
        nativeAddSlamMark(cPtr, mark.toByteArray());
    }

    /**
     * The brush message is sent as protobuf bytes, like point.
     */
    public void draw(Sync.CSync.DrawDataWebNotify brush) {
        nativeDraw(cPtr, brush.toByteArray());
    }

    public void erase() {
        nativeErase(cPtr);
    }

    public void clear() {
        nativeClear(cPtr);
    }

    /**
     * Returns early on null bytes and returns null after a parse failure, matching the other
     * getters.
     */
    public Entity.ChannelCooperationInfo getChannelCooperationInfo() {
        byte[] data = nativeGetChannelCooperationInfo(cPtr);
        if (data == null) {
            return null;
        }
        try {
            return Entity.ChannelCooperationInfo.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every native binding receives the session value as sessionPtr, and the Java wrappers always
     * pass cPtr.
     */
    private native int nativeSwitchCamera(long sessionPtr, String ownerId, boolean onOff);

    private native void nativeSwitchSlamMark(long sessionPtr, boolean onOff, String beCtrUserId);

    private native void nativeSwitchMark(long sessionPtr, boolean onOff, String beCtrUserId);

    private native void nativeSwitchScreenSharing(long sessionPtr, boolean onOff, String beCtrUserId);

    private native void nativeSwitchFreeze(long sessionPtr, boolean onOff, String imgPath);

    private native void nativeSendFileMessage(long sessionPtr, String groupId, int type, String filepath);

    private native void nativeSendChannelFile(long sessionPtr, String groupId, int type, String filepath);

    private native void nativeSendText(long sessionPtr, String groupId, String text);

    private native void nativeSwitchBoard(long sessionPtr, boolean onOff);

    private native int nativeSwitchMic(long sessionPtr, String ownerId, boolean onOff);

    private native int nativeSwitchSpeaker(long sessionPtr, String ownerId, boolean onOff);

    private native int nativeSwitchLight(long sessionPtr, String ownerId, boolean onOff);

    private native void nativePoint(long sessionPtr, byte[] mark);

    private native void nativeAddSlamMark(long sessionPtr, byte[] mark);

    private native void nativeDraw(long sessionPtr, byte[] brush);

    private native void nativeErase(long sessionPtr);

    private native void nativeClear(long sessionPtr);

    private native int nativeFocus(long sessionPtr, String ownerId, int centerX, int centerY);

    private native int nativeZoom(long sessionPtr, String ownerId, float ratio);

    private native int nativeHangup(long sessionPtr, String ownerId);

    private native int nativeSwitchRemoteCamera(long sessionPtr, String beCtrUserId);

    private native byte[] nativeGetChannelCooperationInfo(long sessionPtr);

    private native String nativeGetSessionId(long sessionPtr);

    private native String nativeGetConferenceId(long sessionPtr);

    private native int nativeGetSessionState(long sessionPtr);

    private native int nativeGetCallType(long sessionPtr);

    private native int nativeGetSessionSource(long sessionPtr);

    private native String nativeGetRoomId(long sessionPtr);

    private native int nativeGetRoomKey(long sessionPtr);

    private native String nativeGetCallerId(long sessionPtr);

    /**
     * getCloseReason maps this int through RetCode.forNumber.
     */
    private native int nativeGetCloseReason(long sessionPtr);

    private native byte[] nativeGetChannelUserData(long sessionPtr);

    private native byte[] nativeGetChannelUserStateInfo(long sessionPtr, String userId);

    private native byte[] nativeGetMediaEngineConfigInfo(long sessionPtr);
}
