package com.cysavan.hileiaps.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.PowerManager
import android.view.View

/** Helpers of the recording screen and the floating window. */
object Util {
    private var wakeLock: PowerManager.WakeLock? = null

    /** Storage.EnStorageDev ordinal of where recordings go: a removable card when one is mounted, else internal. */
    @JvmStatic
    fun getStorageType(context: Context): Int {
        val card = runCatching {
            Environment.isExternalStorageRemovable() && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }.getOrDefault(false)
        return (if (card) Storage.EnStorageDev.STORAGE_DEV_TFCARD else Storage.EnStorageDev.STORAGE_DEV_INTERNAL).ordinal
    }

    /** Keeps the screen on while recording. */
    @Suppress("DEPRECATION")
    @SuppressLint("WakelockTimeout")
    @JvmStatic
    fun acquireWakeLock(context: Context) {
        if (wakeLock?.isHeld == true) return
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MiriRenPS:record").apply { acquire() }
    }

    @JvmStatic
    fun releaseWakeLock() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }

    /** The video's first frame, or null. */
    @JvmStatic
    fun createVideoThumbnail(path: String?): Bitmap? = runCatching {
        MediaMetadataRetriever().run {
            try {
                setDataSource(path)
                getFrameAtTime(0)
            } finally {
                release()
            }
        }
    }.getOrNull()

    /** A view of the named class made with its (Context) constructor, or null. */
    @JvmStatic
    fun newInstanceView(className: String?, context: Context): View? = runCatching {
        Class.forName(className!!).getConstructor(Context::class.java).newInstance(context) as View
    }.getOrNull()
}
