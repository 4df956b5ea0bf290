/*
 * Forwards SDK log lines to Sentry only while MiriRenPSManager.SDK_CONFIG.uploadLog is on;
 * otherwise every public method returns at once. Breadcrumbs are only queued on the Sentry scope
 * to accompany a later event. The send methods instead first stamp the scope with conference,
 * user, server, state and package tags through scopeConfig, then capture a message at INFO or
 * ERROR level.
 */
package com.cysavan.hileiaps.manager.event

import android.util.Log
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import io.sentry.Breadcrumb
import io.sentry.Scope
import io.sentry.Sentry
import io.sentry.SentryLevel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object SentryEventCore {

    /**
     * Lazy, so the handler declared below is read only on first use. SupervisorJob keeps one
     * failed child from cancelling the others or the scope.
     */
    val sentryEventScope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.IO + sentryEventExceptionHandler)
    }
    val sentryEventExceptionHandler: CoroutineExceptionHandler by lazy {
        // Uncaught failures from coroutines launched in that scope end up logged here instead of
        // propagating further.
        CoroutineExceptionHandler { _, apiError ->
            Log.e("SentryEventCore", "SdkCoroutineExHandler:   $apiError")
        }
    }


    fun addBreadcrumbInfo(message: String) {
        if (!MiriRenPSManager.SDK_CONFIG.uploadLog) return
        val breadcrumb = Breadcrumb()
        breadcrumb.category = "MiriRenPSLog"
        breadcrumb.message = message
        breadcrumb.level = SentryLevel.INFO
        Sentry.addBreadcrumb(breadcrumb)
    }

    fun addBreadcrumbError(message: String) {
        if (!MiriRenPSManager.SDK_CONFIG.uploadLog) return
        val breadcrumb = Breadcrumb()
        breadcrumb.category = "MiriRenPSLog"
        breadcrumb.message = message
        breadcrumb.level = SentryLevel.ERROR
        Sentry.addBreadcrumb(breadcrumb)
    }

    fun sendInfoMessage(message: String) {
        if (!MiriRenPSManager.SDK_CONFIG.uploadLog) return
        scopeConfig()
        Sentry.captureMessage(message, SentryLevel.INFO)
    }

    fun sendFailMessage(message: String) {
        if (!MiriRenPSManager.SDK_CONFIG.uploadLog) return
        scopeConfig()
        Sentry.captureMessage(message, SentryLevel.ERROR)
    }


    private fun scopeConfig() {
        // configureScope changes the shared scope, so these tags also stay on events captured
        // later, not just on this message.
        Sentry.configureScope { scope: Scope ->
            scope.setTag(
                "conferenceId",
                MiriRenPS.conferenceConfig.currentConference.id.toString()
            )
            scope.setTag("userId", MiriRenPS.sdkConfig.currentInfo.no)
            scope.setTag("userName", MiriRenPS.sdkConfig.currentInfo.name)
            scope.setTag("serverUrl", RetrofitUrlManager.getInstance().globalDomain.toString())
            scope.setTag("psState", MiriRenPS.state.name)
            scope.setTag("packageName", MiriRenPS.sdkConfig.packageName)
        }
    }

}
