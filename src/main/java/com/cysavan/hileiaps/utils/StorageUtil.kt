package com.cysavan.hileiaps.utils

import android.annotation.SuppressLint
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File

object StorageUtil {
    /**
     * Wraps [android.os.StatFs.getBlockSizeLong], doing so in a backward-compatible way.
     *
     * @param stat The [android.os.StatFs] object for which to get the block size.
     *
     * @return The block size for the given [android.os.StatFs] object.
     */
    fun getBlockSizeLong(stat: StatFs): Long {
        // Long getters exist from API 18 (JELLY_BEAN_MR2). Older devices use the Int getter,
        // widened to Long so callers multiply in 64 bits.
        return if (DeviceUtils.sdkInfoVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stat.blockSizeLong
        } else {
            getBlockSizeDep(stat).toLong()
        }
    }

    /**
     * Deprecated version of [android.os.StatFs.getBlockSize].
     *
     * @param stat The [android.os.StatFs] object for which to get the deprecated block size.
     *
     * @return The deprecated block size for the given [android.os.StatFs] object.
     */
    @Suppress("DEPRECATION")
    fun getBlockSizeDep(stat: StatFs): Int {
        return stat.blockSize
    }

    /**
     * Wraps [android.os.StatFs.getBlockCountLong], doing so in a backward-compatible way.
     *
     * @param stat The [android.os.StatFs] object for which to get the block count.
     *
     * @return The block count for the given [android.os.StatFs] object.
     */
    fun getBlockCountLong(stat: StatFs): Long {
        return if (DeviceUtils.sdkInfoVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stat.blockCountLong
        } else {
            getBlockCountDep(stat).toLong()
        }
    }

    /**
     * Deprecated version of [android.os.StatFs.getBlockCount].
     *
     * @param stat The [android.os.StatFs] object for which to get the deprecated block count.
     *
     * @return The deprecated block count for the given [android.os.StatFs] object.
     */
    @Suppress("DEPRECATION")
    private fun getBlockCountDep(stat: StatFs): Int {
        return stat.blockCount
    }

    /**
     * Wraps [android.os.StatFs.getAvailableBlocksLong], doing so in a backward-compatible way.
     *
     * @param stat The [android.os.StatFs] object for which to get the available block count.
     *
     * @return The available block count for the given [android.os.StatFs] object.
     */
    fun getAvailableBlocksLong(stat: StatFs): Long {
        return if (DeviceUtils.sdkInfoVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stat.availableBlocksLong
        } else {
            getAvailableBlocksDep(stat).toLong()
        }
    }

    /**
     * Deprecated version of [android.os.StatFs.getAvailableBlocks].
     *
     * @param stat The [android.os.StatFs] object for which to get the deprecated available block
     * count.
     *
     * @return The deprecated available block count for the given [android.os.StatFs] object.
     */
    @Suppress("DEPRECATION")
    private fun getAvailableBlocksDep(stat: StatFs): Int {
        return stat.availableBlocks
    }

    /**
     * Returns the internal storage available on the device (in bytes).
     *
     * @param stat The [android.os.StatFs] object of the path to get information from.
     *
     * @return Internal storage available or zero if unknown.
     */
    fun getUnusedInternalStorage(stat: StatFs): Long {
        // Any Throwable, Errors included, gives 0, so callers can't tell a failed read from a full
        // volume.
        return try {
            val blockSize = getBlockSizeLong(stat)
            val unusedBlocks = getAvailableBlocksLong(stat)
            // Both factors are Long, so the product doesn't overflow 32 bits: 4096-byte blocks ×
            // 1,000,000 free blocks = 4,096,000,000 bytes, more than Int.MAX_VALUE.
            unusedBlocks * blockSize
        } catch (t: Throwable) {
            DebugUtils.loge("Error getting unused internal storage amount.")
            // Gracefully handle the exception, returning 0
            0
        }
    }

    /**
     * Returns a [StatFs] for an external storage directory whose path differs from the internal
     * storage path.
     *
     * @param internalStorage The [File] of the internal storage path.
     *
     * @return The [StatFs] of the external storage directory or `null` if that can't be determined
     */
    fun getExternalStorageStat(internalStorage: File): StatFs? {
        // Emulated or unmounted primary storage gives null, so internal space is never reported as
        // external.
        return if (isExternalStorageMounted()) {
            val externalDirectory: File? = getExternalStorageDep(internalStorage)
            if (externalDirectory != null) {
                StatFs(externalDirectory.path)
            } else {
                DebugUtils.loge("Not possible to read external files directory")
                null
            }
        } else {
            DebugUtils.loge("External storage is not mounted or emulated.")
            null
        }
    }

    /**
     * Wrapper for [Context]`.getExternalFilesDirs(null)`, doing so in a backward-compatible way.
     *
     * @return All external storages available.
     */
    @SuppressLint("com.android.lint.NewApi")
    private fun getExternalFilesDirs(): Array<File?>? {
        // getExternalFilesDirs exists from API 19 (KITKAT). Below that, the single directory is
        // wrapped in a one-element array, or null when there is none.
        return if (DeviceUtils.sdkInfoVersion >= Build.VERSION_CODES.KITKAT) {
            LeiaBoxUtils.getContext().getExternalFilesDirs(null)
        } else {
            val single = LeiaBoxUtils.getContext().getExternalFilesDir(null)
            if (single != null) arrayOf(single)
            else null
        }
    }

    /**
     * Returns an external storage directory that is different from the internal storage path.
     *
     * @param internalStorage The [File] of the internal storage path.
     *
     * @return An external storage directory or `null` if none can be found.
     */
    private fun getExternalStorageDep(internalStorage: File?): File? {
        // Entries are tried in array order, and the first one that passes is returned.
        val externalStorages = getExternalFilesDirs()
        if (externalStorages != null) {
            val internalStoragePath = internalStorage?.absolutePath
            for (external in externalStorages) {
                // getExternalFilesDirs can hold null entries for volumes that are currently
                // unavailable.
                if (external == null) {
                    continue
                } else if (internalStoragePath == null || internalStoragePath.isEmpty()) {
                    // Without an internal storage path to compare against,
                    // the first external storage is used
                    return external
                }
                val externalPath = external.absolutePath
                // This is a substring test, not a prefix test. With internal
                // "/storage/emulated/0", "/storage/emulated/0/Android/data/x/files" is skipped and
                // "/storage/sdcard1/Android/data/x/files" is returned.
                if (!externalPath.contains(internalStoragePath)) {
                    // Found an external storage that doesn't have the same base path
                    // as the internal storage path
                    return external
                }
            }
        } else {
            DebugUtils.loge("Not possible to read getExternalFilesDirs")
        }
        // Also reached when every entry is null or contains the internal path.
        return null
    }

    /**
     * Returns the total external storage available on the device.
     *
     * @param stat The [StatFs] object of the path to get information from.
     *
     * @return The total external storage available on this device or zero if unknown.
     */
    private fun getTotalExternalStorage(stat: StatFs): Long {
        return try {
            val blockSize = getBlockSizeLong(stat)
            val totalBlocks = getBlockCountLong(stat)
            totalBlocks * blockSize
        } catch (t: Throwable) {
            DebugUtils.loge("Error getting total external storage amount.")
            // Gracefully handle the exception, returning 0
            0
        }
    }

    /**
     * Simple check to determine whether a non-emulated external storage is mounted on the device.
     *
     * @return True if external storage is mounted and not emulated or false otherwise
     */
    private fun isExternalStorageMounted(): Boolean {
        val state = Environment.getExternalStorageState()
        // Read-only media counts as mounted because only sizes are read.
        return (Environment.MEDIA_MOUNTED == state
                || Environment.MEDIA_MOUNTED_READ_ONLY == state) && !Environment.isExternalStorageEmulated()
    }

    /**
     * Returns the external storage available on the device.
     *
     * @param stat The [StatFs] object of the path to get information from.
     *
     * @return The external storage available on this device or zero if unknown.
     */
    private fun getUnusedExternalStorage(stat: StatFs): Long {
        return try {
            val blockSize = getBlockSizeLong(stat)
            val unusedBlocks = getAvailableBlocksLong(stat)
            unusedBlocks * blockSize
        } catch (t: Throwable) {
            DebugUtils.loge("Error getting unused external storage amount.")
            // Gracefully handle the exception, returning 0
            0
        }
    }

    /**
     * Returns the total internal storage available on the device.
     *
     * @param stat The [StatFs] object of the internal path storage to get information from.
     *
     * @return The total internal storage available on this device or zero if unknown.
     */
    fun getTotalInternalStorage(stat: StatFs): Long {
        return try {
            val blockSize = getBlockSizeLong(stat)
            val totalBlocks = getBlockCountLong(stat)
            totalBlocks * blockSize
        } catch (t: Throwable) {
            DebugUtils.loge("Error getting total internal storage amount.")
            // Gracefully handle the exception, returning 0
            0
        }
    }
}
