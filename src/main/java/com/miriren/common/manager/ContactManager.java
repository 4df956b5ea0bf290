/*
 * Bridges Java callers to native contact and organization lookups. The lookup methods take bytes
 * from native code and decode them into protobuf messages, returning null when no reply arrives or
 * the bytes are malformed. The request and invite methods forward their arguments and return
 * nothing. Several methods check isEmpty and, for an empty id, skip the native call and return a
 * fixed fallback. For the same reason, a null argument to those methods throws
 * NullPointerException. The class has no fields, so calls carry no Java-side state between them.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class ContactManager {

    /**
     * An empty userId gives false without calling native code, so isContactExists("") is false,
     * while a null userId throws from isEmpty.
     */
    public boolean isContactExists(String userId) {
        return !userId.isEmpty() ? nativeIsContactExists(userId) : false;
    }

    /**
     * An empty corpId turns this into a silent no-op. isSync is a boxed Boolean handed over as is,
     * so a null value is forwarded unchanged.
     */
    public void requestCorpContactDetails(Boolean isSync, String corpId) {
        if (!corpId.isEmpty()) nativeRequestCorpContactDetails(isSync, corpId);
    }

    /**
     * Native bytes are parsed into ContactBaseData. Null bytes and a parse failure both produce
     * null.
     */
    public EntityOuterClass.Entity.ContactBaseData getContactBaseData() {
        EntityOuterClass.Entity.ContactBaseData msg = null;
        byte[] node = nativeGetContactBaseData();
        try {
            if (node != null) msg = EntityOuterClass.Entity.ContactBaseData.parseFrom(node);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public void requestContactBaseInfo() {
        nativeRequestContactsBaseInfo();
    }

    /**
     * An empty fid returns "" without a native call; otherwise the native string is returned
     * unchanged.
     */
    public String getAbsoluteAvatarUrl(String fid) {
        return !fid.isEmpty() ? nativeGetAbsoluteAvatarUrl(fid) : "";
    }

    /**
     * Returns null straight away for an empty id array, before any native call. Callers therefore
     * get the same null for nothing asked, nothing returned and bad bytes. A null array throws
     * when .length is read.
     */
    public EntityOuterClass.Entity.ContactBaseData getContactBaseInfoListBatch(String[] userIds) {
        EntityOuterClass.Entity.ContactBaseData msg = null;
        if (userIds.length == 0) return null;
        byte[] node = nativeGetContactBaseInfoListBatch(userIds);
        try {
            if (node != null) msg = EntityOuterClass.Entity.ContactBaseData.parseFrom(node);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * An empty userId returns null early; otherwise the single record goes through the same
     * decode-or-null path.
     */
    public EntityOuterClass.Entity.ContactBaseInfo getContactBaseInfo(String userId) {
        EntityOuterClass.Entity.ContactBaseInfo msg = null;
        if (userId.isEmpty()) return null;
        byte[] node = nativeGetContactBaseInfo(userId);
        try {
            if (node != null) msg = EntityOuterClass.Entity.ContactBaseInfo.parseFrom(node);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Unlike the id-based lookups, condition is not checked for emptiness. The native match result
     * is decoded into MatchContactBaseData.
     */
    public EntityOuterClass.Entity.MatchContactBaseData matchContactBaseInfo(String condition) {
        EntityOuterClass.Entity.MatchContactBaseData msg = null;
        byte[] data = nativeMatchContactBaseInfo(condition);
        try {
            if (data != null) msg = EntityOuterClass.Entity.MatchContactBaseData.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public EntityOuterClass.Entity.ContactBaseData filterContacts(String condition) {
        EntityOuterClass.Entity.ContactBaseData msg = null;
        byte[] data = nativeFilterContacts(condition);
        try {
            if (data != null) msg = EntityOuterClass.Entity.ContactBaseData.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Takes a contact record already serialized as bytes plus a condition, and decodes the native
     * answer into ContactMatchResult. The input bytes are not validated in Java.
     */
    public EntityOuterClass.Entity.ContactMatchResult singleContactMatch(byte[] contactBaseInfo, String condition) {
        EntityOuterClass.Entity.ContactMatchResult msg = null;
        byte[] data = nativeSingleContactMatch(contactBaseInfo, condition);
        try {
            if (data != null) msg = EntityOuterClass.Entity.ContactMatchResult.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public EntityOuterClass.Entity.CorpData getCorpData() {
        EntityOuterClass.Entity.CorpData msg = null;
        byte[] node = nativeGetCorpData();
        try {
            if (node != null) msg = EntityOuterClass.Entity.CorpData.parseFrom(node);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }


    /**
     * Follows the same decode-or-null flow as getCorpData, with condition passed to native code
     * for filtering.
     */
    public EntityOuterClass.Entity.CorpData filterCorpData(String condition) {
        EntityOuterClass.Entity.CorpData msg = null;
        byte[] data = nativeFilterCorpData(condition);
        try {
            if (data != null) msg = EntityOuterClass.Entity.CorpData.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public void requestCorpInfoList() {
        nativeRequestCorpInfoList();
    }

    /**
     * The arrays in this and the following methods are forwarded with no empty checks, unlike
     * requestCorpInfo and requestCorpOrganizationInfo.
     */
    public void inviteExternalContact(String corpId, String[] phoneNumbers) {
        nativeInviteExternalContact(corpId, phoneNumbers);
    }

    public void shareExternalContact(String shareOwner, String[] userIds) {
        nativeShareExternalContact(shareOwner, userIds);
    }

    public void acceptExternalContactRequest(int inviteId, String[] userIds) {
        nativeAcceptExternalContactRequest(inviteId, userIds);
    }

    public void rejectExternalContactRequest(int inviteId) {
        nativeRejectExternalContactRequest(inviteId);
    }

    public void requestInviteList() {
        nativeRequestInviteList();
    }

    public void searchExternalContact(String phoneNumber) {
        nativeSearchExternalContact(phoneNumber);
    }

    public void requestCorpSubOrganizationInfo(String corpId, int nodeId) {
        nativeRequestCorpSubOrganizationInfo(corpId, nodeId);
    }

    /**
     * Skips the native call when userId is empty.
     */
    public void requestCorpInfo(String userId) {
        if (!userId.isEmpty() ) nativeRequestCorpInfo(userId);
    }

    public void requestCorpOrganizationInfo(String corpId) {
        if (!corpId.isEmpty()) nativeRequestCorpOrganizationInfo(corpId);
    }

    /**
     * The byte[] natives return serialized messages or null, which the public wrappers decode.
     */
    private native boolean nativeIsContactExists(String userId);

    private native void nativeRequestCorpContactDetails(Boolean isSync, String corpId);

    private native byte[] nativeFilterContacts(String condition);

    private native byte[] nativeSingleContactMatch(byte[] contactBaseInfo, String condition);

    private native byte[] nativeMatchContactBaseInfo(String condition);

    private native byte[] nativeGetContactBaseData();

    private native byte[] nativeGetCorpData();

    private native byte[] nativeFilterCorpData(String condition);

    private native void nativeRequestContactsBaseInfo();

    private native byte[] nativeGetContactBaseInfo(String userId);

    private native String nativeGetAbsoluteAvatarUrl(String avatarId);

    private native byte[] nativeGetContactBaseInfoListBatch(String[] userIds);

    private native void nativeRequestCorpInfoList();

    private native void nativeInviteExternalContact(String corpId, String[] phoneNumbers);

    private native void nativeShareExternalContact(String shareOwner, String[] userIds);

    private native void nativeAcceptExternalContactRequest(int inviteId, String[] userIds);

    private native void nativeRejectExternalContactRequest(int inviteId);

    private native void nativeRequestInviteList();

    private native void nativeSearchExternalContact(String phoneNumber);

    private native void nativeRequestCorpSubOrganizationInfo(String corpId, int nodeId);

    private native void nativeRequestCorpInfo(String corpId);

    private native void nativeRequestCorpOrganizationInfo(String corpId);
}
