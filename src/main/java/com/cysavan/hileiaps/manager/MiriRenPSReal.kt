/*
 * Sets up the SDK through a single install call guarded by isInit. Install configures toasts, the
 * native-library provider, console and disk logging, lifecycle tracking, notifications, the
 * network SDK, remote logging, Sentry reporting and an RxJava fallback error handler. It then
 * marks the SDK as initialized, so later calls return early. uninit clears that flag and tears
 * down the notification and lifecycle registration, which lets install run again. APPLICATION
 * holds the application passed to install for other code to read.
 */
package com.cysavan.hileiaps.manager

import android.app.Application
import android.os.Build
import android.util.Log

import com.drasarex.keeplive.util.ManufacturerUtils
import com.drasarex.keeplive.util.PermissionHelper
import com.cysavan.hiarlog.HiARLog
import com.cysavan.hiarlog.LogConfig
import com.cysavan.hileiaps.floatview.utils.LifecycleUtils
import com.cysavan.hileiaps.manager.core.LoadLibraryProxy
import com.cysavan.hileiaps.manager.core.SDKUtils
import com.cysavan.hileiaps.service.NotificationBuilderUtils
import com.cysavan.hileiaps.upload.UploadServiceConfig
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.logger.AndroidLogAdapter
import com.cysavan.hileiaps.utils.logger.DiskLogAdapter
import com.cysavan.hileiaps.utils.logger.FormatStrategy
import com.cysavan.hileiaps.utils.logger.LogFormatStrategy
import com.cysavan.hileiaps.utils.logger.Logger
import com.cysavan.hileiaps.utils.logger.PrettyFormatStrategy
import com.cysavan.hileiaps.utils.process.AppLifecycleRegister
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.toast.style.ToastAliPayStyle
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ProcessUtils

import io.reactivex.plugins.RxJavaPlugins
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

import kotlin.LazyThreadSafetyMode

object MiriRenPSReal {

    var APPLICATION: Application? = null
    /**
     * Created on first access, which happens inside install; NONE mode skips locking, so that
     * first access must not race across threads.
     */
    private val mLoadLibraryProxy: LoadLibraryProxy by lazy (LazyThreadSafetyMode.NONE){loadLibraryProxy()}

    private var isInit = false
    fun isInit(): Boolean {
        return isInit
    }

    private var appLifecycleRegister: AppLifecycleRegister? = null


    fun install(
        application: Application,
        serverIp: String,
        serverPort: String,
        mirirenPort: String,
        protocol: String,
        appKey: String,
        secret: String
    ) {
        // A second call before uninit does nothing, even if it passes different server arguments.
        if (isInit) {
            return
        }
        Log.i("MiriRenPSReal", "install start:${ProcessUtils.getCurrentProcessName()}")
        MiriRenPSManager.SDK_CONFIG.productName = Build.PRODUCT
        APPLICATION = application
        ToastUtils.init(application, ToastAliPayStyle())
        LeiaBoxUtils.init(application)
        mLoadLibraryProxy.initMiriRenProvider()
        initLogger()
        LifecycleUtils.setLifecycleCallbacks(application)
        // Creates and registers a tracker only when none exists; uninit nulls it, so a later
        // install registers a fresh one.
        if (appLifecycleRegister == null) {
            appLifecycleRegister = AppLifecycleRegister()
            appLifecycleRegister?.register()
        }
        PermissionHelper.initManufacturerType(application, ManufacturerUtils.phoneType().name)
        NotificationBuilderUtils.createDefaultNotification()

        SDKUtils.initSDK(application, serverIp, serverPort, mirirenPort, protocol, appKey, secret)

        val logConfig = LogConfig("elastic", "YOUR_LOG_PASSWORD")
        logConfig.isDebug = MiriRenPSManager.SDK_CONFIG.debugModel
        logConfig.ip = "$protocol://$serverIp"
        logConfig.port = serverPort
        HiARLog.instance.initWith(application, logConfig)
        // The DSN is read from SDK_CONFIG at this point, so sentryDSN must be set before install;
        // a sample rate of 1.0 traces every transaction.
        SentryAndroid.init(application) { options: SentryAndroidOptions ->
            options.dsn = MiriRenPSManager.SDK_CONFIG.sentryDSN
            options.isEnableUserInteractionTracing = true
            options.isAttachScreenshot = true
            options.isAttachViewHierarchy = true
            options.tracesSampleRate = 1.0
        }
        Sentry.configureScope {
            it.setContexts("MiriRenPSVersion", "2.1.19_240325")
        }
        DebugUtils.logI("MiriRenPSReal install")
        UploadServiceConfig.initialize(application, MiriRenPS.sdkConfig.debugModel)
        // Undeliverable RxJava errors are only logged here instead of going to RxJava's default
        // handler, which rethrows them to the thread.
        RxJavaPlugins.setErrorHandler { throwable ->
            Logger.i("MiriRenPS RxJavaPlugins:${throwable.localizedMessage}")
        }
        // Set last, so an exception part-way through leaves isInit false and a later call reruns
        // the whole sequence.
        isInit = true
    }


    /**
     * Only the flag, the notification and the lifecycle register are reset; logger, Sentry and
     * SDKUtils setup stay in place.
     */
    fun uninit() {
        isInit = false
        NotificationBuilderUtils.clearNotification()
        appLifecycleRegister?.close()
        appLifecycleRegister = null
    }

    private fun loadLibraryProxy(): LoadLibraryProxy {
        return LoadLibraryProxy()
    }


    private fun initLogger() {
        // Clearing first keeps repeated installs from stacking duplicate adapters, since each run
        // adds one console adapter and one disk adapter.
        Logger.clearLogAdapters()
        var formatStrategy: FormatStrategy =
            PrettyFormatStrategy.newBuilder().showThreadInfo(false) // (Optional) Whether to show thread info
                .methodCount(0) // (Optional) How many method line to show
                .tag("MiriRenPS") // (Optional) Custom tag for each log
                .build()
        // 添加控制台日志
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
        formatStrategy = LogFormatStrategy.newBuilder()
            .tag("MiriRenPS")
            .build()
        Logger.addLogAdapter(DiskLogAdapter(formatStrategy))
    }
}
