/*
 * Exposes native group operations. The void methods forward ids and names and return nothing.
 * getGroupList and getGroupInfo read bytes from native code and decode them into GroupList or
 * GroupInfo, returning null when no bytes come back or decoding fails. The class keeps no state of
 * its own.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class GroupManager {

    public void requestGroupList() {
        nativeRequestGroupList();
    }

    public void requestGroupMembers(String groupId) {
        nativeRequestGroupMembers(groupId);
    }

    /**
     * The id array is forwarded without empty or null checks, and no group id is returned to the
     * caller here.
     */
    public void createGroup(String[] userIds) {
        nativeCreateGroup(userIds);
    }

    public void dismissGroup(String groupId) {
        nativeDismissGroup(groupId);
    }

    public void retreatGroup(String groupId) {
        nativeRetreatGroup(groupId);
    }

    public void updateGroup(String groupId, String groupName) {
        nativeUpdateGroup(groupId, groupName);
    }

    public void inviteUserJoinGroup(String groupId, String[] userIds) {
        nativeInviteUserJoinGroup(groupId, userIds);
    }

    public void kickOutUserFromGroup(String groupId, String[] userIds) {
        nativeKickOutUserFromGroup(groupId, userIds);
    }

    /**
     * A null reply and a parse failure both return null, while an empty byte array decodes to an
     * empty GroupList.
     */
    public EntityOuterClass.Entity.GroupList getGroupList() {
        EntityOuterClass.Entity.GroupList msg = null;
        byte[] data = nativeGetGroupList();
        try {
            if (data != null) msg = EntityOuterClass.Entity.GroupList.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * groupId is not checked for emptiness before the native call. The result follows the same
     * decode-or-null rule as getGroupList.
     */
    public EntityOuterClass.Entity.GroupInfo getGroupInfo(String groupId) {
        EntityOuterClass.Entity.GroupInfo msg = null;
        byte[] data = nativeGetGroupInfo(groupId);
        try {
            if (data != null) msg = EntityOuterClass.Entity.GroupInfo.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    private native void nativeRequestGroupList();

    private native void nativeRequestGroupMembers(String groupId);

    private native void nativeCreateGroup(String[] userIds);

    private native void nativeDismissGroup(String groupId);

    private native void nativeRetreatGroup(String groupId);

    private native void nativeUpdateGroup(String groupId, String groupName);

    private native void nativeInviteUserJoinGroup(String groupId, String[] userIds);

    private native void nativeKickOutUserFromGroup(String groupId, String[] userIds);

    private native byte[] nativeGetGroupList();

    private native byte[] nativeGetGroupInfo(String groupId);
}
