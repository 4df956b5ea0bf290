/*
 * Holds AR session data that ARDataParser converts to and from JSON; the ConcurrentHashMap fields
 * reject null keys and values, so a null list or plane cannot be stored.
 */
package com.cysavan.mediaengine.vslam;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ARData implements Serializable {

    public String version;
    public String appVersion;
    public String slamVersion;
    public String deviceInfo;
    public String createTime;
    public Map<String, List<MarkerInfo>> markerMap = new ConcurrentHashMap<>();
    public Map<String, PlaneInfo> planeMap = new ConcurrentHashMap<>();
    public Map<Integer, int[]> mapInfoMap = new ConcurrentHashMap<>();
}
