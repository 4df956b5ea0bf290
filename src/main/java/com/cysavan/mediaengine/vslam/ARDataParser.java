/*
 * Converts ARData to JSON text and back with Gson, using the snake_case keys below. arDataToString
 * writes the five string fields, then a "marker" object of arrays and a "plane" object of single
 * entries. parseARData reads the same layout and merges it into the caller's ARData. mapInfoMap is
 * neither written nor read, so it does not survive a round trip.
 */
package com.cysavan.mediaengine.vslam;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ARDataParser {

    private static final String KEY_VERSION = "version";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_SLAM_VERSION = "slam_version";
    private static final String KEY_DEVICE_INFO = "device_info";
    private static final String KEY_CREATE_TIME = "create_time";
    private static final String KEY_MARKER = "marker";
    private static final String KEY_PLANE = "plane";

    /**
     * Only static methods are offered; the throwing constructor also blocks reflective
     * instantiation.
     */
    private ARDataParser() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String convertTimestamp2Date(Long timestamp, String format) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. It
        // uses the default time zone and locale, and a null timestamp fails on unboxing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timestamp));
    }

    public static String arDataToString(ARData arData) {
        // serializeSpecialFloatingPointValues lets NaN or infinite floats in markers and planes be
        // written instead of throwing, at the cost of output that strict JSON readers reject.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        JsonObject jsonObject = new JsonObject();
        // A null string field is written as JSON null, which parseARData cannot read back.
        jsonObject.addProperty(KEY_VERSION, arData.version);
        jsonObject.addProperty(KEY_APP_VERSION, arData.appVersion);
        jsonObject.addProperty(KEY_SLAM_VERSION, arData.slamVersion);
        jsonObject.addProperty(KEY_DEVICE_INFO, arData.deviceInfo);
        jsonObject.addProperty(KEY_CREATE_TIME, arData.createTime);

        // Empty maps leave the key out entirely; parseARData treats a missing key as nothing to
        // add.
        if (arData.markerMap.size() > 0) {
            JsonObject markerObject = new JsonObject();
            for (String markerKey : arData.markerMap.keySet()) {
                List<MarkerInfo> markerList = arData.markerMap.get(markerKey);
                JsonArray jsonArray = new JsonArray();
                for (MarkerInfo it : markerList) {
                    JsonElement jsonElement = gson.toJsonTree(it);
                    jsonArray.add(jsonElement);
                }
                markerObject.add(markerKey, jsonArray);
            }
            jsonObject.add(KEY_MARKER, markerObject);
        }

        if (arData.planeMap.size() > 0) {
            JsonObject planeObject = new JsonObject();
            for (String planeKey : arData.planeMap.keySet()) {
                PlaneInfo it = arData.planeMap.get(planeKey);
                JsonElement jsonElement = gson.toJsonTree(it);
                planeObject.add(planeKey, jsonElement);
            }
            jsonObject.add(KEY_PLANE, planeObject);
        }
        return jsonObject.toString();
    }

    public static void parseARData(String jsonString, ARData arData) {
        Gson gson = new Gson();
        // Malformed text throws JsonSyntaxException, and a top-level value that is not an object
        // throws IllegalStateException on the next line.
        JsonElement jsonElement = JsonParser.parseString(jsonString);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Each of the five keys must exist with a non-null string: a missing key gives null and a
        // NullPointerException, and a JSON null throws from getAsString.
        arData.version = jsonObject.get(KEY_VERSION).getAsString();
        arData.appVersion = jsonObject.get(KEY_APP_VERSION).getAsString();
        arData.slamVersion = jsonObject.get(KEY_SLAM_VERSION).getAsString();
        arData.deviceInfo = jsonObject.get(KEY_DEVICE_INFO).getAsString();
        arData.createTime = jsonObject.get(KEY_CREATE_TIME).getAsString();

        // getAsJsonObject returns null when the key is absent, which the check below handles.
        JsonObject markerObject = jsonObject.getAsJsonObject(KEY_MARKER);
        if (markerObject != null) {
            for (String markerKey : markerObject.keySet()) {
                JsonArray jsonArray = markerObject.get(markerKey).getAsJsonArray();
                List<MarkerInfo> markerList = Collections.synchronizedList(new ArrayList<>());
                for (JsonElement je : jsonArray) {
                    MarkerInfo markerInfo = gson.fromJson(je, MarkerInfo.class);
                    markerList.add(markerInfo);
                }
                // Entries with the same key are replaced and others stay, so parsing into a filled
                // ARData merges rather than resets.
                arData.markerMap.put(markerKey, markerList);
            }
        }

        JsonObject planeObject = jsonObject.getAsJsonObject(KEY_PLANE);
        if (planeObject != null) {
            for (String planeKey : planeObject.keySet()) {
                PlaneInfo planeInfo = gson.fromJson(planeObject.get(planeKey), PlaneInfo.class);
                arData.planeMap.put(planeKey, planeInfo);
            }
        }
    }
}
