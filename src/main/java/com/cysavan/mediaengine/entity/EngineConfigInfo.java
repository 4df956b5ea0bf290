package com.cysavan.mediaengine.entity;

/**
 * What the RTC engine is created with: its app id and, when set, its login server.
 */
public class EngineConfigInfo {
    public String appId = "";
    public String loginServer = "";
}
