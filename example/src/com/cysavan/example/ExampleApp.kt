package com.cysavan.example

import android.app.Application
import com.cysavan.hileiaps.manager.HiLeiPSKit

/**
 * The host app: initialises the SDK against the server named by the settings
 * `example.server` / `example.port`, with the Sentry DSN `example.sentry` (the start points them at
 * the stand-ins on 127.0.0.1); `upload=false` turns the SDK's log upload off.
 */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        if (System.getProperty("example.init", "true") != "true") return
        val port = System.getProperty("example.port", "30177")
        HiLeiPSKit.Builder(this)
            .serverUrl(System.getProperty("example.server", "127.0.0.1"), port, port, "http")
            .appKeyAndSecret(System.getProperty("example.appKey", "demo-key"), System.getProperty("example.secret", "demo-secret"))
            .debugMode(true)
            .errorEventMode(true)
            .sentryDsn(System.getProperty("example.sentry", ""))  // empty: Sentry stays off
            .disEnableUpload(System.getProperty("upload") == "false")
            .openRecord(true)
            .build()
    }
}
