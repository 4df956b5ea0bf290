/*
 * Contract of the logging facade: set up with a LogConfig, then set user info, queue events, query
 * state and retarget the server.
 */
package com.cysavan.hiarlog

import android.content.Context

interface IHiARLog {

    fun initWith(context: Context, logConfig: LogConfig)

    fun updateUserInfo(id: String?, name: String?)

    fun addEvent(attributes: Map<String, Any?>)

    fun getContext(): Context?

    fun isDebug(): Boolean

    fun updateIpConfig(ip: String, port: String)

}
