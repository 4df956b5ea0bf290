/*
 * Chooses where recordings go and how much room is left there. Both choices depend on
 * Util.getStorageType. Its int result is compared with EnStorageDev ordinals: 0 is internal
 * storage, 1 is the TF card, and any other value selects nothing. Free space is reported in bytes
 * through StatFs. Negative sentinel constants mark cases where no size can be reported.
 */
package com.cysavan.hileiaps.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Storage {
    private static final String TAG = "RecordStorage";
    /**
     * Size sentinels are negative so they cannot be mistaken for a byte count.
     */
    public static final long UNAVAILABLE = -1L;
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;

    public static enum EnStorageDev{
        STORAGE_DEV_INTERNAL,
        STORAGE_DEV_TFCARD,
        STORAGE_DEV_NETWORK,
    }

    public static String getRecordFileName() {
        return formatDate();
    }

    public static String formatDate() {
        // Hyphens and an underscore separate the fields, so the name contains no colons or spaces
        // and is usable as a file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        return simpleDateFormat.format(new Date());
    }

    public static String filePath(){
        String path = "";
        int type = Util.getStorageType(LeiaBoxUtils.getContext());
        // Ordinal comparison ties the storage type values to the declaration order of
        // EnStorageDev. Reordering the enum changes which path is chosen.
        if (type == EnStorageDev.STORAGE_DEV_TFCARD.ordinal()) {
            File dcimRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            path = dcimRoot.getPath();
        } else if (type == EnStorageDev.STORAGE_DEV_INTERNAL.ordinal()) {
            path = LeiaBoxUtils.getContext().getFilesDir().getPath();
            path += File.separator + "Video";
        }
        // Empty when the type is neither TF card nor internal, for example STORAGE_DEV_NETWORK.
        return path;
    }

    private static long getSDCardAvailableSpace() {
        File dcimRoot = Environment.getExternalStorageDirectory();
        DebugUtils.INSTANCE.logI("getSDCardAvailableSpace:" + dcimRoot.getPath(), 1);
        try {
            StatFs stat = new StatFs(dcimRoot.getPath());
            // Free bytes are available blocks times block size. For example, 1000 blocks of 4096
            // bytes give 4,096,000. The long methods keep large cards from overflowing.
            return stat.getAvailableBlocksLong()
                    * stat.getBlockSizeLong();
        } catch (Exception e) {
            Log.i(TAG, "Failed to access external storage", e);
        }
        // Reached only when StatFs cannot read the path.
        return UNKNOWN_SIZE;
    }

    private static long getInternalStorageAvailableSpace() {
        File dcimRoot = LeiaBoxUtils.getContext().getFilesDir();
        DebugUtils.INSTANCE.logI("getInternalStorageAvailableSpace:" + dcimRoot.getPath(), 1);
        try {
            StatFs stat = new StatFs(dcimRoot.getPath());
            return stat.getAvailableBlocksLong()
                    * stat.getBlockSizeLong();
        } catch (Exception e) {
            Log.i(TAG, "Failed to access external storage", e);
        }
        return UNKNOWN_SIZE;
    }

    public static long getAvailableSpace() {
        int type = Util.getStorageType(LeiaBoxUtils.getContext());
        if (type == EnStorageDev.STORAGE_DEV_TFCARD.ordinal()) {
            return getSDCardAvailableSpace();
        }
        else if (type == EnStorageDev.STORAGE_DEV_INTERNAL.ordinal()) {
            return getInternalStorageAvailableSpace();
        }
        else {
            // A type other than TF card or internal gives UNAVAILABLE (-1), not UNKNOWN_SIZE (-3).
            return UNAVAILABLE;
        }
    }
}
