/*
 * Adds a LifecycleWatcher to the process lifecycle when the AndroidX lifecycle classes load, and
 * removes it on close. The watcher and pending fields are shared state, and close() cancels an add
 * that was posted but has not yet run.
 */
package com.cysavan.hileiaps.utils.process

import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.cysavan.hileiaps.utils.ThreadUtils
import com.cysavan.publiclib.utils.HandlerUtils
import java.io.Closeable

/**
 * 在进程生命周期上注册 LifecycleWatcher，观察者的添加和移除都在主线程执行。
 */
class AppLifecycleRegister : Closeable {

    /**
     * Set only once the observer has been added; null before that, after a failed add, and after
     * close().
     */
    private var watcher: LifecycleWatcher? = null

    /**
     * Holds the posted add task so close() can cancel it from another thread.
     */
    @Volatile
    private var pending: Runnable? = null

    fun register() {
        try {
            // Class.forName throws if the lifecycle library is missing; the catch below then only
            // logs.
            Class.forName("androidx.lifecycle.DefaultLifecycleObserver")
            Class.forName("androidx.lifecycle.ProcessLifecycleOwner")
            if (ThreadUtils.isMainThread()) {
                addObserver()
            } else {
                // Lifecycle observers must be added on the main thread. When posted, watcher stays
                // null until this runs, so an earlier close() cancels the pending task.
                val task = Runnable {
                    pending = null
                    addObserver()
                }
                pending = task
                HandlerUtils.handler.post(task)
            }
        } catch (e: Exception) {
            Log.i("AppLifecycleRegister", "error:${e.message}")
        }
    }

    private fun addObserver() {
        watcher = LifecycleWatcher()
        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(watcher!!)
        } catch (t: Throwable) {
            // Reset so close() never removes an observer that was never added.
            watcher = null
        }
    }

    private fun removeObserver() {
        if (watcher != null) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(watcher!!)
        }
    }

    override fun close() {
        pending?.let { HandlerUtils.handler.removeCallbacks(it) }
        pending = null
        if (watcher != null) {
            if (ThreadUtils.isMainThread()) {
                removeObserver()
            } else {
                // watcher 在下面被置空，投递前先保留引用
                val current = watcher!!
                HandlerUtils.handler.post { ProcessLifecycleOwner.get().lifecycle.removeObserver(current) }
            }
            // Cleared even when removal is posted, so a second close() does nothing.
            watcher = null
        }
    }
}
