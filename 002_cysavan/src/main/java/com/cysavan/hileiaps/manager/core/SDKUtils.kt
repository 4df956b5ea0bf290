/*
 * Sets up the SDK, but only in the app's main process. initSDK compares the current process name
 * with the package name. It then starts coroutine work for engine, resource and setting setup,
 * stores the app credentials and, when the server fields form a URL that NetworkUtils.checkUrl
 * accepts, sets it as the Retrofit domain and passes it to LeiaBoxEngine. Other helpers build the
 * background-start notification, set the max aspect ratio, finish call activities reported by the
 * navigator engine, and release sound, image and IM resources. The notification fields and
 * isMiriRenProcess are state shared across calls in this process.
 */
package com.cysavan.hileiaps.manager.core

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Process
import androidx.core.app.NotificationCompat
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Enums.ProtocolType
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.hileiaps.ui.base.IPSActivity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.publiclib.bgstart.BgManager
import com.cysavan.publiclib.glidemodule.GlideCacheUtil
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SDKUtils {

    /**
     * Filled lazily on Android O and later the first time buildNotification runs, then reused.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Set once the channel exists, so later builds in the same process skip creating it again.
     */
    private var isCreateChannel = false
    /**
     * Used both to create the channel and to build the notification, so the two must stay equal.
     */
    private const val CHANNEL_ID = "com.cysavan.miriren.BgStart"
    private const val TAG = "SDKUtils"

    /**
     * 是否是主进程
     */
    private var isMiriRenProcess = false

    /**
     * Returns early in any secondary process. The three coroutine launches are not awaited, so
     * their work runs alongside or after the rest of this method.
     */
    fun initSDK(
        application: Application,
        serverIp: String,
        serverPort: String,
        mirirenPort: String,
        protocol: String,
        appKey: String,
        secret: String
    ) {
        DebugUtils.logI("SDKUtils initSDK")
        //获取当前进程名
        val processName = getProcessName(application)
        //包名
        val packageName = application.packageName
        // A null name counts as not the main process, so nothing is initialized. This happens when
        // the running-process list is null or no entry matches.
        isMiriRenProcess = processName != null && processName == packageName
        if (!isMiriRenProcess){
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            initSDKAsync(application)
        }
        initResource(application)
        initSetting(application)
        // Both values must be non-empty to overwrite the config; otherwise it keeps its previous
        // credentials.
        if (appKey.isNotEmpty() && secret.isNotEmpty()) {
            MiriRenPS.getSDKConfig().appKey = appKey
            MiriRenPS.getSDKConfig().secret = secret
        }
        DebugUtils.logI("ip:$serverIp,port:$serverPort,$mirirenPort")
        // A missing ip or port skips only the server setup. Credentials and the async inits above
        // have already been applied.
        if (ExtUtils.isNullString(serverIp) || ExtUtils.isNullString(serverPort) || ExtUtils.isNullString(
                mirirenPort
            )
        ) {
            return
        }
        if (protocol.isNotEmpty()) {
            val address = "${protocol.lowercase(Locale.getDefault())}://${serverIp}:${serverPort}"
            if (!NetworkUtils.checkUrl(address)) {
                return
            }
            DebugUtils.logI("initSDK address:${address}")
            RetrofitUrlManager.getInstance().setGlobalDomain(address)
            // If the engine is not initialized yet, the Retrofit domain stays set but the engine
            // gets no server config.
            if (!LeiaBoxEngine.getInstance().isInitialized) {
                return
            }
            LeiaBoxEngine.getInstance().settingManager()
                .setServerConfigInfo(ProtocolType.forNumber(if (address.startsWith("https", true)) 1 else 0), serverIp, mirirenPort)
        } else {
            // With no protocol, http is assumed and the engine is given forNumber(0).
            val address = "http://${serverIp}:${serverPort}"
            if (!NetworkUtils.checkUrl(address)) {
                return
            }
            RetrofitUrlManager.getInstance().setGlobalDomain(address)
            if (!LeiaBoxEngine.getInstance().isInitialized) {
                return
            }
            LeiaBoxEngine.getInstance().settingManager()
                .setServerConfigInfo(ProtocolType.forNumber(0), serverIp, mirirenPort)
        }
    }

     /**
      * Releases the sound player, clears Glide's memory cache and the media engine's extracted
      * images. Activities and the IM connection are handled separately by clearSDKActivity and
      * disconnectIM.
      */
     fun unitSDK() {
        SoundPlayUtil.release()
        // 清除image缓存
        GlideCacheUtil.getInstance().clearImageMemoryCache(LeiaBoxUtils.getContext())
        // 清除本地截取的图片
        MediaEngineHolder.getInstance().clearExtImage()
    }

    /**
     * Building the notification creates its channel on the first call on Android O and later,
     * before BgManager receives the builder.
     */
    internal fun initBgStartManager(application: Application) {
        BgManager.getInstance().init(application, buildNotification(application))
    }

    /**
     * Passes the long side divided by the short side, whatever the orientation. For example,
     * 1080x2340 takes the else branch and gives "2.1666667".
     */
    internal fun initWindow(application: Application) {
        val areaPix = ScreenUtils.getScreenSize(application)
        if (areaPix[0] > areaPix[1]) {
            DeviceUtil.setMaxAspect(
                application, (areaPix[0].toFloat() / areaPix[1]).toString()
            )
        } else {
            DeviceUtil.setMaxAspect(
                application, (areaPix[1].toFloat() / areaPix[0]).toString()
            )
        }

    }

    /**
     * Finds the entry whose pid equals this process's pid. Returns null when there is no match or
     * the name is null.
     */
    fun getProcessName(context: Context): String? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (proInfo in manager.runningAppProcesses ?: return null) {
            if (proInfo.pid == Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName
                }
            }
        }
        return null
    }

    /**
     * Runs on the IO dispatcher without waiting; its order relative to initResource's work is not
     * fixed.
     */
    private fun initSetting(application: Application) {
        GlobalScope.launch(Dispatchers.IO) {
            initSettingAsync(application)
        }
    }

    /**
     * Also fire-and-forget on the IO dispatcher, started before initSetting's coroutine.
     */
    private fun initResource(application: Application) {
        GlobalScope.launch(Dispatchers.IO) {
            initResourceAsync(application)
        }
    }

    /**
     * The version check guards the channel API, which is why NewApi is suppressed. Below O, no
     * channel exists, so the builder's high priority sets how the notification is shown.
     */
    @SuppressLint("NewApi", "WrongConstant")
    private fun buildNotification(context: Context): NotificationCompat.Builder {
        // 创建builder
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The manager is fetched only on first use and then kept.
            if (notificationManager == null) {
                notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            if (!isCreateChannel) {
                val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.label_backstage_call),
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.BLUE
                // 是否显示角标
                notificationChannel.setShowBadge(true)
                notificationChannel.enableVibration(true)
                // The channel plays the bundled call ringtone, addressed through an
                // android.resource URI built from the package name.
                notificationChannel.setSound(
                    Uri.parse("android.resource://${context.packageName}/${R.raw.call_ringtone}"),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT
                )
                // The non-null assertion holds because the manager is assigned just above when
                // missing.
                notificationManager!!.createNotificationChannel(notificationChannel)
                isCreateChannel = true
            }
            NotificationCompat.Builder(context.applicationContext, CHANNEL_ID)
        } else {
            NotificationCompat.Builder(context.applicationContext)
        }
        // The notification is marked as a public, auto-cancelling, high-priority call
        // notification, timestamped when it is built.
        builder.setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.label_coming_call))
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_CALL)
        return builder
    }


    /**
     * Checks four call screens in turn. Each one is finished only when the navigator engine
     * returns an activity that is a BasePSActivity whose own type check agrees. A null engine or
     * null result skips that screen.
     */
    fun clearSDKActivity() {
        MiriRenPS.getSDKConfig().navigatorEngine?.isMakingCallActivityExistsInStack()?.let { activity ->
            if (activity is BasePSActivity && activity.isMakingCallActivity()) {
                (activity as IPSActivity).finishCallActivity()
            }
        }
        MiriRenPS.getSDKConfig().navigatorEngine?.isComingCallActivityExistsInStack()?.let { activity ->
            if (activity is BasePSActivity && activity.isComingCallActivity()) {
                (activity as IPSActivity).finishCallActivity()
            }
        }
        MiriRenPS.getSDKConfig().navigatorEngine?.isJoinMeetingActivityExistsInStack()
            ?.let { activity ->
                if (activity is BasePSActivity && activity.isJoinMeetingActivity()) {
                    (activity as IPSActivity).finishCallActivity()
                }
            }
        MiriRenPS.getSDKConfig().navigatorEngine?.isCallingActivityExistsInStack()?.let { activity ->
            if (activity is BasePSActivity && activity.isCallingActivity()) {
                (activity as IPSActivity).finishCallActivity()
            }
        }
    }

    /**
     * Disconnects only the IM manager; the media and sound resources are released in unitSDK.
     */
    fun disconnectIM(){
        XLog.i(TAG, "releaseMediaEngine")
        LeiaBoxUtils.getIMManager().disconnectIM()
    }


}
