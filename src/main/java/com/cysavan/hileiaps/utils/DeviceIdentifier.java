/*
 * Produces one identifier string per process and keeps it across runs. getGUID computes it once
 * under double-checked locking, through getGuid. getGuid tries the cache file first, then shared
 * preferences, and only when both are empty creates a random UUID, which it writes back to both
 * stores. Every store access needs LeiaBoxUtils.getContext(); with no context both reads return ""
 * and both writes are skipped. The random UUID then lives only in the static field for the life of
 * the process.
 */
package com.cysavan.hileiaps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public final class DeviceIdentifier {
    /**
     * Volatile so that a value published inside the synchronized block is seen by threads that
     * skip the lock on the first check.
     */
    private static volatile String guid = null;

    private DeviceIdentifier() {}

    public static String getGUID() {
        // The first check avoids taking the lock once a value exists. The second check, inside the
        // lock, makes sure only one thread runs getGuid.
        if (null == guid) {
            synchronized (DeviceIdentifier.class) {
                if (null == guid) {
                    guid = getGuid();
                }
            }
        }

        if (guid == null) {
            guid = "";
        }

        return guid;
    }

    private static String getGuid() {
        String uuid = getUuidFromExternalStorage();
        if (TextUtils.isEmpty(uuid)) {
            uuid = getUuidFromSharedPreferences();
        }
        if (TextUtils.isEmpty(uuid)) {
            // Reached when the file is missing, unreadable or empty (readLine gives null) and the
            // preference holds "". Saving to both stores lets later launches find the same value.
            uuid = UUID.randomUUID().toString();
            DebugUtils.INSTANCE.logI("Generate uuid by random: " + uuid, 1);
            saveUuidToSharedPreferences(uuid);
            saveUuidToExternalStorage(uuid);
        }
        return uuid;
    }

    private static void saveUuidToExternalStorage(String uuid) {
        if (LeiaBoxUtils.getContext() == null) {
            return;
        }
        File cacheFile = getGuidFile();
        // The writer cannot create the file while its directory is missing
        File parentDir = cacheFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Any failure to open or write is only logged, so the caller still gets the UUID for this
        // process.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFile))) {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            bw.write(uuid);
            bw.flush();
            DebugUtils.INSTANCE.logI("Save uuid to cacheFile storage:" + uuid, 1);
        } catch (Exception e) {
            DebugUtils.INSTANCE.logI("Save uuid to cacheFile storage" + e.getMessage(), 1);
        }
    }

    private static String getUuidFromExternalStorage() {
        String uuid = "";
        if (LeiaBoxUtils.getContext() == null) {
            return uuid;
        }
        File cacheFile = getGuidFile();
        try (BufferedReader br = new BufferedReader(new FileReader(cacheFile))) {
            uuid = br.readLine();
        } catch (Exception e) {
            DebugUtils.INSTANCE.logI("Get uuid from external storage:" + e.getMessage(), 1);
        }
        DebugUtils.INSTANCE.logI("Get uuid from external storage:" + uuid, 1);
        return uuid;
    }

    private static void saveUuidToSharedPreferences(String uuid) {
        if (LeiaBoxUtils.getContext() == null) {
            return;
        }
        SharedPreferences sharedPreferences = LeiaBoxUtils.getContext().getSharedPreferences("GUID", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("uuid", uuid).apply();
        DebugUtils.INSTANCE.logI("Save uuid to shared preferences: "+uuid, 1);
    };

    private static String getUuidFromSharedPreferences() {
        if (LeiaBoxUtils.getContext() == null) {
            return "";
        }
        SharedPreferences sharedPreferences = LeiaBoxUtils.getContext().getSharedPreferences("GUID", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("uuid",  "");
        DebugUtils.INSTANCE.logI("Get uuid from shared preferences: "+uuid, 1);
        return uuid;
    }

    /**
     * The file sits in a hidden name under a "UUId" subfolder of the app's cache directory. It
     * needs a non-null context, which every caller checks first.
     */
    private static File getGuidFile() {
        return new File(LeiaBoxUtils.getContext().getCacheDir().getAbsolutePath(), "UUId/.GUID_uuid");
    }
}
