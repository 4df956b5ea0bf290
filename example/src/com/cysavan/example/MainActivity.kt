package com.cysavan.example

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.event.annotation.Subscribe

/** The host's launcher screen: starts the SDK and shows, line by line, what the SDK reports. */
class MainActivity : Activity() {
    lateinit var log: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log = TextView(this).apply { textSize = 14f; setPadding(24, 24, 24, 24) }
        setContentView(ScrollView(this).apply { addView(log) })
        CysavanEvent.get().register(this)
    }

    override fun onDestroy() {
        CysavanEvent.get().unregister(this)
        super.onDestroy()
    }

    fun report(line: String) {
        println("example: $line")
        log.append(line + "\n")
    }

    /** Signs in as user/password, or with a token when password is empty. */
    fun start(user: String, password: String, token: String = "", done: (Boolean) -> Unit = {}) {
        HiLeiPSKit.start(this, Caller(user = user, password = password, token = token), {
            report("started as ${HiLeiPSKit.getSDKConfig().currentInfo.name}, state ${HiLeiPSKit.getState()}")
            done(true)
        }, {
            report("start failed: ${it.message}")
            done(false)
        })
    }

    /** Everything the SDK posts to the host's event bus. */
    @Subscribe
    fun onEvent(event: Any) = report("event: $event")
}
