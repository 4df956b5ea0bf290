/*
 * Keeps each helper in the object, static for Java callers, and repeats three of them as top-level
 * Kotlin functions that only delegate, so both forms behave the same.
 */
package com.cysavan.hileiaps.utils

import android.os.Build
import com.cysavan.hileiaps.manager.MiriRenPS
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Small helpers, called both as `ExtUtils.x(…)` and as the extension functions below. */
object ExtUtils {
    @JvmStatic
    fun isNullString(text: String?): Boolean = text.isNullOrBlank() || text == "null"

    @JvmStatic
    fun addTo(disposable: Disposable, compositeDisposable: CompositeDisposable): Disposable {
        compositeDisposable.add(disposable)
        // Returns the same disposable so the call can end a chain.
        return disposable
    }

    /** A token is held once a bind stored one. */
    @JvmStatic
    fun hasToken(): Boolean = !isNullString(MiriRenPS.sdkConfig.token)

    /**
     * This and the next two checks are case-insensitive substring matches on the device's model or
     * maker.
     */
    @JvmStatic
    fun isHiARGlasses(): Boolean = Build.MODEL.contains("HiAR", true)

    @JvmStatic
    fun isRealWear(): Boolean = Build.MANUFACTURER.contains("RealWear", true)

    @JvmStatic
    fun isArgooz(): Boolean = Build.MODEL.contains("Argooz", true)
}

fun String?.isNullString(): Boolean = ExtUtils.isNullString(this)

fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable =
    ExtUtils.addTo(this, compositeDisposable)

fun hasToken(): Boolean = ExtUtils.hasToken()
