/*
 * Reads recent-contact and recent-corporation data from native code. Each getter takes serialized
 * bytes from its native counterpart and parses them into a protobuf message. It returns null when
 * no bytes arrive or parsing throws InvalidProtocolBufferException. isRecentContactExists returns
 * the native boolean directly.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class RecentContactsManager {

    public EntityOuterClass.Entity.RecentContactList getRecentContacts() {
        EntityOuterClass.Entity.RecentContactList msg = null;
        byte[] data = nativeGetRecentContacts();
        try {
            if (data != null) msg = EntityOuterClass.Entity.RecentContactList.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * position goes to native code without a bounds check, and a null reply gives null.
     */
    public EntityOuterClass.Entity.RecentContactInfo getRecentContactInfo(int position) {
        EntityOuterClass.Entity.RecentContactInfo msg = null;
        byte[] data = nativeGetRecentContactInfo(position);
        try {
            if (data != null) msg = EntityOuterClass.Entity.RecentContactInfo.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * pid and ptype are forwarded as a pair with no checks here.
     */
    public boolean isRecentContactExists(String pid, int ptype) {
        return nativeIsRecentContactExists(pid, ptype);
    }

    public EntityOuterClass.Entity.RecentCorpList getRecentCorpList() {
        EntityOuterClass.Entity.RecentCorpList msg = null;
        byte[] data = nativeGetRecentCorpList();
        try {
            if (data != null) msg = EntityOuterClass.Entity.RecentCorpList.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Uses the same RecentCorpList type and decode-or-null path as getRecentCorpList, but reads
     * from a separate native query.
     */
    public EntityOuterClass.Entity.RecentCorpList getRecentAddCorpList() {
        EntityOuterClass.Entity.RecentCorpList msg = null;
        byte[] data = nativeGetRecentAddCorpList();
        try {
            if (data != null) msg = EntityOuterClass.Entity.RecentCorpList.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The byte[] natives return serialized messages or null, and the wrappers above handle both
     * cases.
     */
    private native byte[] nativeGetRecentContacts();

    private native byte[] nativeGetRecentContactInfo(int position);

    private native byte[] nativeGetRecentCorpList();

    private native byte[] nativeGetRecentAddCorpList();

    private native boolean nativeIsRecentContactExists(String pid, int ptype);
}
