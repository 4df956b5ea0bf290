/*
 * Starts, joins and controls calls through native code, and hands out CallSession views of native
 * sessions. Each lookup gets a long from native code. A zero value becomes null; otherwise the
 * value is loaded into the single CallSession held in callSession, and that same object is
 * returned. Because every lookup reuses that object, a CallSession obtained earlier is redirected
 * to whatever session the latest successful lookup found.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;
import com.miriren.common.entity.proto.Enums;

public class CallManager {

    /**
     * This one instance is shared by all three lookup methods; it is never replaced, only
     * re-pointed through setPtr.
     */
    private CallSession callSession = new CallSession();

    public String getSelfUserId() {
        return nativeGetSelfUserId();
    }

    /**
     * If the native side returns 0 the caller gets null. Any other value is stored in the shared
     * session, which is returned.
     */
    public CallSession getCurCallSession() {
        long ptr = nativeGetCallSession();
        if (ptr != 0) {
            callSession.setPtr(ptr);
            return callSession;
        }
        return null;
    }

    public boolean isBusy() {
        return nativeIsBusy();
    }

    /**
     * The value is checked before setPtr, so a failed lookup leaves the shared session pointing at
     * its previous target.
     */
    public CallSession getSessionById(String sessionId) {
        long ptr = nativeGetSessionById(sessionId);
        if (ptr != 0) {
            callSession.setPtr(ptr);
            return callSession;
        }
        return null;
    }

    public CallSession getSessionByRoomId(String roomId) {
        long ptr = nativeGetSessionByRoomId(roomId);
        if (ptr != 0) {
            callSession.setPtr(ptr);
            return callSession;
        }
        return null;
    }

    public String getRoomId() {
        return nativeGetRoomId();
    }

    public void setCallTimeOut(int timeout) {
        nativeSetCallTimeOut(timeout);
    }

    public void setInviteTimeOut(int timeout) {
        nativeSetInviteTimeOut(timeout);
    }

    public void setTickTimeDuration(int timeout) {
        nativeSetTickTimeDuration(timeout);
    }

    /**
     * Sends the protobuf enum number of source (getNumber, not ordinal), so the value follows the
     * enum's declared numbers rather than declaration order. The returned string comes straight
     * from native code.
     */
    public String call(Enums.SessionSource source, String sourceId, String[] userIds) {
        return nativeCall(source.getNumber(), sourceId, userIds);
    }

    /**
     * Uses the same source encoding as call, and also passes roomId, roomKey and the user list.
     */
    public String joinAndInvite(Enums.SessionSource source, String sourceId, String roomId, int roomKey, String[] userIds) {
        return nativeJoinAndInvite(source.getNumber(), sourceId, roomId, roomKey, userIds);
    }

    public boolean invite(String sessionId, String[] userIds) {
        return nativeInvite(sessionId, userIds);
    }

    public boolean accept(String sessionId, boolean mute) {
        return nativeAccept(sessionId, mute);
    }

    public boolean refuse(String sessionId) {
        return nativeRefuse(sessionId);
    }

    public boolean hangup(String sessionId) {
        return nativeHangup(sessionId);
    }

    /**
     * mute is forwarded with the join, as in accept.
     */
    public String join(Enums.SessionSource source, String sourceId, String roomId, int roomKey, boolean mute) {
        return nativeJoin(source.getNumber(), sourceId, roomId, roomKey, mute);
    }

    /**
     * Parses the native bytes as a ChannelList; a parse failure is printed and yields null.
     */
    public Entity.ChannelList getChannelList(String groupId) {
        byte[] data = nativeGetChannelList(groupId);
        Entity.ChannelList channelData = null;
        try {
            channelData = Entity.ChannelList.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return channelData;
    }

    private native String nativeGetSelfUserId();

    private native long nativeGetCallSession();

    private native boolean nativeIsBusy();

    private native long nativeGetSessionById(String sessionId);

    private native long nativeGetSessionByRoomId(String roomId);

    private native String nativeGetRoomId();

    private native void nativeSetCallTimeOut(int timeout);

    private native void nativeSetInviteTimeOut(int timeout);

    private native void nativeSetTickTimeDuration(int timeout);

    private native String nativeCall(int source, String sourceId, String[] userIds);

    private native String nativeJoinAndInvite(int source, String sourceId, String roomId, int roomKey, String[] userIds);

    private native String nativeJoin(int source, String sourceId, String roomId, int roomKey, boolean mute);

    private native boolean nativeInvite(String sessionId, String[] userIds);

    private native boolean nativeAccept(String sessionId, boolean mute);

    private native boolean nativeRefuse(String sessionId);

    private native boolean nativeHangup(String sessionId);

    private native byte[] nativeGetChannelList(String groupId);
}
