/*
 * Singleton facade that turns a LogConfig into running state. initWith stores the context weakly
 * and initializes SpUtils under the name "HiARLog", so the SpUtils-backed DataStore can be read
 * and written. It then saves credentials, points NetworkApi at ip:port, purges timed-out events,
 * sets the upload interval and starts the timer, in that order. Later calls add events or change
 * user info and server target.
 */
package com.cysavan.hiarlog

import android.content.Context
import com.cysavan.hiarlog.data.DataStore
import com.cysavan.hiarlog.http.NetworkApi
import com.cysavan.hiarlog.utils.SpUtils
import java.lang.ref.WeakReference

class HiARLog : IHiARLog {

    private val mDataStore: DataStore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DataStore() }
    private val mEventManager: EventManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { EventManager() }
    /**
     * Weak so the library does not keep the Context alive; get() returns null once it is
     * collected.
     */
    private var contextWeakReference: WeakReference<Context>? = null
    private var debug: Boolean = false

    companion object {

        val instance: HiARLog by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HiARLog() }

    }

    override fun initWith(context: Context, logConfig: LogConfig) {
        init(
            context,
            logConfig.appKey,
            logConfig.secret,
            logConfig.intervalTime,
            logConfig.isDebug,
            logConfig.ip,
            logConfig.port
        )
    }

    private fun init(context: Context, appKey: String, secret: String, intervalTime: Long, isDebug: Boolean, ip: String, port: String) {
        debug = isDebug
        // 保存上下文并初始化 SP
        contextWeakReference?.clear()
        contextWeakReference = WeakReference(context)
        SpUtils.init(contextWeakReference?.get(), "HiARLog")
        // 更新认证
        updateAuthValue(appKey, secret)
        // 网络配置
        NetworkApi.changeService("$ip:$port")
        // 删除超时日志
        mEventManager.deleteOutTimeEventData { }
        // 配置定时上传时间
        mEventManager.setIntervalTime(if (intervalTime < 120000) {
            120000
        } else {
            intervalTime
        })
        // 启动开始定时上传
        mEventManager.startAlarm()
    }

    override fun updateUserInfo(id: String?, name: String?) {
        // Null becomes "", which DataStore persists and treats as not yet loaded.
        mDataStore.id = id ?: ""
        mDataStore.name = name ?: ""
    }

    override fun addEvent(attributes: Map<String, Any?>) {
        mEventManager.addEvent(attributes)
    }

    override fun getContext(): Context? {
        // Reads through the singleton rather than this instance.
        return instance.contextWeakReference?.get()
    }

    override fun isDebug(): Boolean {
        return debug
    }

    override fun updateIpConfig(ip: String, port: String) {
        // Changes only the server target; credentials and the timer stay as set.
        NetworkApi.changeService("$ip:$port")
    }

    private fun updateAuthValue(appKey: String, secret: String) {
        mDataStore.appKey = appKey
        mDataStore.appSecret = secret
    }

}
