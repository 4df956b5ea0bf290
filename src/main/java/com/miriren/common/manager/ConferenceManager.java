/*
 * Wraps a native conference library behind plain Java methods, with one public method for each
 * private native declaration. Most methods pass their arguments through unchanged and return
 * nothing, so their outcome never reaches the caller through this class. The two notification
 * queries are the exception. They receive bytes from native code and decode them into
 * ConferenceUpdateNtyList messages, returning null when no bytes came back or decoding failed. The
 * class has no fields, so calls share no Java-side state and need no particular order here.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

import java.util.ArrayList;

/**
 * Has no fields and no constructor logic, so any two instances behave the same from the Java side.
 */
public class ConferenceManager {

    /**
     * The conference details arrive already serialized as bytes and are neither validated nor
     * parsed in Java before being handed over.
     */
    public void createConference(byte[] conferenceDetailInfo) {
        nativeCreateConference(conferenceDetailInfo);
    }

    /**
     * isSelfMute is passed straight through, and nothing here checks that createConference was
     * called earlier.
     */
    public void startConference(String conferenceId, boolean isSelfMute) {
        nativeStartConference(conferenceId, isSelfMute);
    }

    public void cancelConference(String conferenceId) {
        nativeCancelConference(conferenceId);
    }

    public void joinInConference(String conferenceId) {
        nativeJoinInConference(conferenceId);
    }

    public void updateConference(byte[] modifyParam) {
        nativeUpdateConference(modifyParam);
    }

    public void stopConference(String conferenceId) {
        nativeStopConference(conferenceId);
    }

    /**
     * isAccept is an int rather than a boolean and is forwarded with no range check, so any value
     * reaches native code.
     */
    public void confirmInvite(String conferenceId, int isAccept) {
        nativeConfirmInvite(conferenceId, isAccept);
    }

    public void querySpecificConference(String conferenceId) {
        nativeQuerySpecificConference(conferenceId);
    }

    /**
     * offset and size are forwarded without bounds checks, so negative or zero values reach native
     * code as given.
     */
    public void queryConferenceSummaryList(byte[] condition, int offset, int size) {
        nativeQueryConferenceSummaryList(condition, offset, size);
    }

    /**
     * The list object itself is handed to native code, and an empty list is not filtered out here.
     */
    public void addMemberConference(String conferenceId, ArrayList<String> addIds) {
        nativeAddMemberConference(conferenceId, addIds);
    }

    public void removeMemberConference(String conferenceId, ArrayList<String> removeIds) {
        nativeRemoveMemberConference(conferenceId, removeIds);
    }

    public void kickOutMemberConference(String conferenceId, ArrayList<String> kickLoutIds) {
        nativeKickOutMemberConference(conferenceId, kickLoutIds);
    }

    /**
     * This method takes an int confId, while the member methods above take a String conferenceId,
     * so callers must supply the matching form. The role entries are raw byte arrays that are
     * forwarded without decoding.
     */
    public void addRoleForConference(int confId, String fromId, ArrayList<byte[]> roleList) {
        nativeAddRoleForConference(confId, fromId, roleList);
    }

    public void confirmRoleForConference(int confId, String fromId, String invalid, int role, boolean isOk) {
        nativeConfirmRoleForConference(confId, fromId, invalid, role, isOk);
    }

    public void delRoleForConference(String fromId, ArrayList<byte[]> roleList) {
        nativeDelRoleForConference(fromId, roleList);
    }

    public void transferRoleForConference(String fromId, String invalid, String toId, int role) {
        nativeTransferRoleForConference(fromId, invalid, toId, role);
    }

    /**
     * isNew is forwarded alongside the attachment list, and the Java side makes no distinction
     * between the two cases.
     */
    public void addConferenceAttachments(String fromId, String invalid, ArrayList<byte[]> data,
                                         boolean isNew) {
        nativeAddConferenceAttachments(fromId, invalid, data, isNew);
    }

    public void delConferenceAttachments(String fromId, String invalid, ArrayList<byte[]> data) {
        nativeDelConferenceAttachments(fromId, invalid, data);
    }

    public void updateConferenceAttachments(String fromId, String invalid, ArrayList<byte[]> data) {
        nativeUpdateConferenceAttachments(fromId, invalid, data);
    }

    public void queryConferenceAttachments(String invalid) {
        nativeQueryConferenceAttachments(invalid);
    }

    public void createConferenceTag(String tag) {
        nativeCreateConferenceTag(tag);
    }

    public void requestConferenceTagList() {
        nativeRequestConferenceTagList();
    }

    /**
     * The tag is forwarded even when it is empty, because there is no isEmpty guard like the ones
     * on ContactManager's id lookups.
     */
    public void queryConferenceTagListByName(String tag) {
        nativeQueryConferenceTagList(tag);
    }

    public void updateConferenceTag(byte[] content) {
        nativeUpdateConferenceTag(content);
    }

    public void deleteConferenceTag(String tag) {
        nativeDeleteConferenceTag(tag);
    }

    /**
     * Reads a page of notifications synchronously. Native code returns serialized bytes, which are
     * decoded into a ConferenceUpdateNtyList, and notificationId, limitSize and next are passed
     * through unchanged. Null comes back in two cases that look the same to the caller: native
     * code returned null, or the bytes were malformed. Callers must check for null.
     */
    public EntityOuterClass.Entity.ConferenceUpdateNtyList queryLocalConferenceNotificationSync(String notificationId,
                                                                                                int limitSize, boolean next) {
        // Starts as null so that both the null-data path and the catch path fall through to
        // returning null.
        EntityOuterClass.Entity.ConferenceUpdateNtyList msg = null;
        byte[] data = nativeQueryConferenceNotificationSync(notificationId, limitSize, next);
        try {
            // An empty array is not null, so it still gets parsed, and protobuf decodes zero bytes
            // into a message with every field at its default. The caller then sees an empty list
            // rather than null.
            if (data != null) msg = EntityOuterClass.Entity.ConferenceUpdateNtyList.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            // The parse error is printed and swallowed rather than rethrown, which leaves msg as
            // null.
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Follows the same decode-or-null contract as queryLocalConferenceNotificationSync, but runs
     * the unread-notification native query.
     */
    public EntityOuterClass.Entity.ConferenceUpdateNtyList queryLocalUnreadConferenceNotificationSync(String notificationId,
                                                                                                      int limitSize, boolean next) {
        EntityOuterClass.Entity.ConferenceUpdateNtyList msg = null;
        byte[] data = nativeQueryUnreadConferenceNotificationSync(notificationId, limitSize, next);
        try {
            if (data != null) msg = EntityOuterClass.Entity.ConferenceUpdateNtyList.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The boolean comes straight from native code, and the id array is passed as is, with no null
     * or empty check here.
     */
    public boolean setConferenceNotificationToRead(String[] nids) {
        return nativeSetConferenceNotificationToRead(nids);
    }

    /**
     * Each public method above calls exactly one of these native declarations.
     */
    private native void nativeCreateConference(byte[] conferenceDetailInfo);

    private native void nativeStartConference(String conferenceId, boolean isSelfMute);

    private native void nativeCancelConference(String conferenceId);

    private native void nativeJoinInConference(String conferenceId);

    private native void nativeUpdateConference(byte[] modifyParam);

    private native void nativeStopConference(String conferenceId);

    private native void nativeConfirmInvite(String conferenceId, int isAccept);

    private native void nativeQuerySpecificConference(String conferenceId);

    private native void nativeQueryConferenceSummaryList(byte[] condition, int offset, int size);

    private native void nativeAddMemberConference(String conferenceId, ArrayList<String> addIds);

    private native void nativeRemoveMemberConference(String conferenceId, ArrayList<String> removeIds);

    private native void nativeKickOutMemberConference(String conferenceId, ArrayList<String> kickLoutIds);

    private native void nativeAddRoleForConference(int confId, String fromId, ArrayList<byte[]> roleList);

    private native void nativeConfirmRoleForConference(int confId, String fromId, String invalid, int role, boolean isOk);

    private native void nativeDelRoleForConference(String fromId, ArrayList<byte[]> roleList);

    private native void nativeTransferRoleForConference(String fromId, String invalid, String toId, int role);

    private native void nativeAddConferenceAttachments(String fromId, String invalid, ArrayList<byte[]> data,
                                                       boolean isNew);

    private native void nativeDelConferenceAttachments(String fromId, String invalid, ArrayList<byte[]> data);

    private native void nativeUpdateConferenceAttachments(String fromId, String invalid, ArrayList<byte[]> data);

    private native void nativeQueryConferenceAttachments(String invalid);

    private native void nativeCreateConferenceTag(String tag);

    private native void nativeRequestConferenceTagList();

    private native void nativeQueryConferenceTagList(String tag);

    private native void nativeUpdateConferenceTag(byte[] content);

    private native void nativeDeleteConferenceTag(String tag);

    /**
     * Returns serialized bytes or null, and the public wrapper handles both cases.
     */
    private native byte[] nativeQueryConferenceNotificationSync(String notificationId, int limitSize, boolean next);

    private native byte[] nativeQueryUnreadConferenceNotificationSync(String notificationId, int limitSize, boolean next);

    private native boolean nativeSetConferenceNotificationToRead(String[] nids);
}
