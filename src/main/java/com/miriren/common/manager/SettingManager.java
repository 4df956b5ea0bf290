/*
 * Thin Java front for settings held in native code: directory paths, log file paths, server
 * configuration, device type and running environment. Every public method forwards straight to a
 * matching private native method and adds no state of its own, so the values live on the native
 * side. Only getServerConfigInfo and setServerConfigInfo convert data on the way across, the first
 * by decoding protobuf bytes and the second by turning an enum into an int.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.entity.proto.Enums;

public class SettingManager {
    public String getRootDir(){
        return nativeGetRootDir();
    }
    public String getIconDir(){
        return nativeGetIconDir();
    }
    public String getConfigDir(){
        return nativeGetConfigDir();
    }
    public String getRecordDir(){
        return nativeGetRecordDir();
    }
    public String getDatabaseDir(){
        return nativeGetDatabaseDir();
    }
    public String getLogsDir(){
        return nativeGetLogsDir();
    }
    public String getPhotoDir(){
        return nativeGetPhotoDir();
    }
    public String getChannelDir(){
        return nativeGetChannelDir();
    }
    public String getDownloadDir(){
        return nativeGetDownloadDir();
    }
    public String getARDataDir(){
        return nativeGetARDataDir();
    }
    /**
     * Returns null both when native code hands back no bytes and when the bytes are not a valid
     * ServerConfigInfo message, so callers cannot tell the two apart and must null-check.
     */
    public EntityOuterClass.Entity.ServerConfigInfo getServerConfigInfo() {
        byte[] data = nativeGetServerConfigInfo();
        try
        {
            if ( data == null ) return null;
            return EntityOuterClass.Entity.ServerConfigInfo.parseFrom(data);
        }
        catch (InvalidProtocolBufferException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Only the enum's ordinal crosses to native code, so reordering or inserting ProtocolType
     * constants changes which protocol the native side sees; a null protocol throws
     * NullPointerException here.
     */
    public void setServerConfigInfo(final Enums.ProtocolType protocol, final String address, final String port) {
        nativeSetServerConfigInfo(protocol.ordinal(), address, port);
    }
    public void restoreServerConfig() {
        nativeRestoreServerConfig();
    }
    public String getCurrentLogPath() {
        return nativeGetCurrentLogPath();
    }
    public String getAgoraLogPath() {
        return nativeAgoraLogPath();
    }
    public String getHisrtcLogPath(){
        return nativeHisrtcLogPath();
    }
    public String getBriterelLogPath(){
        return nativeBriterelLogPath();
    }
    public String getLeiapushLogPath(){
        return nativeLeiapushLogPath();
    }
    public void setDeviceType(boolean isGlasses) {
        nativeSetDeviceType(isGlasses);
    }

    public void setRunningEnv(int type, String domainurl){
        nativeSetRunningEnv(type,domainurl);
    }

    /**
     * Same as the two-argument form with an empty domain string, never null.
     */
    public void setRunningEnv(int type){
        nativeSetRunningEnv(type,"");
    }


    public int getRunningEnv(){
        return nativeGetRunningEnv();
    }

    public String getServerDomain(){
        return nativeGetServerDomain();
    }

    /**
     * Bodies come from a native library that must be loaded before any of these are called, or
     * they throw UnsatisfiedLinkError.
     */
    private native String nativeGetRootDir();
    private native String nativeGetIconDir();
    private native String nativeGetConfigDir();
    private native String nativeGetRecordDir();
    private native String nativeGetDatabaseDir();
    private native String nativeGetLogsDir();
    private native String nativeGetPhotoDir();
    private native String nativeGetChannelDir();
    private native String nativeGetDownloadDir();
    private native void nativeSetDeviceType(boolean isGlasses);
    private native void nativeSetRunningEnv(int env,String domainurl);
    private native int nativeGetRunningEnv();
    private native String nativeGetCurrentLogPath();
    private native String nativeAgoraLogPath();
    private native String nativeHisrtcLogPath();
    private native String nativeBriterelLogPath();
    private native String nativeLeiapushLogPath();
    private native byte[] nativeGetServerConfigInfo();
    private native String nativeGetARDataDir();
    private native void nativeSetServerConfigInfo(int usage, String ip, String port);
    private native void nativeRestoreServerConfig();
    private native String nativeGetServerDomain();
}
