package com.cysavan.hileiaps.upload

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Settings of the record upload: the app context, debug logging and the threads that run the uploads. */
object UploadServiceConfig {
    lateinit var context: Context
        private set
    var debug = false
        private set
    val threadPool: ExecutorService by lazy { Executors.newFixedThreadPool(2) }

    @JvmStatic
    fun initialize(context: Context, debug: Boolean) {
        this.context = context.applicationContext
        this.debug = debug
    }
}
