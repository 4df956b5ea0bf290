/*
 * Sets up and tears down the SDK's process-wide state. initSDK does its work only in the process
 * whose name equals the package name. It schedules window-aspect and background-start setup on the
 * main thread, and asset copying and first-run settings on IO. It then stores the app credentials
 * and pushes the server address to RetrofitUrlManager and the engine. The singleton keeps the
 * process flag and a cached NotificationManager, and it creates the notification channel only
 * once. unitSDK, clearSDKActivity and disconnectIM release caches, close call screens and drop the
 * IM connection, in whatever order the caller chooses.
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
import com.miriren.common.entity.proto.Enums
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.utils.FileHelper
import com.cysavan.publiclib.bgstart.BgManager
import com.cysavan.publiclib.glidemodule.GlideCacheUtil
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.utils.SoundPlayUtil

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object SDKUtils {
    private val TAG = "SDKUtils"
    /**
     * Rewritten on every initSDK call and read only there, to stop all further setup in secondary
     * processes.
     */
    private var isMiriRenProcess = false
    /**
     * The constant CHANNEL_ID.
     */
    private val CHANNEL_ID = "com.cysavan.miriren.BgStart"

    /**
     * Stays true for the life of the process once the channel exists, so later builder calls skip
     * re-registering it.
     */
    private var isCreateChannel = false

    /**
     * Fetched lazily in buildNotification on API 26 and above, then reused.
     */
    private var notificationManager: NotificationManager? = null

    @SuppressLint("CheckResult")
    fun initSDK(
        application: Application,
        serverIp: String,
        serverPort: String,
        mirirenPort: String,
        protocol: String,
        appKey: String,
        secret: String,
    ) {
        DebugUtils.logI("SDKUtils initSDK")
        // A null name, as when no running process matches our pid, counts as a non-main process
        // and ends initialization.
        val currentProcess = getProcessName(application)
        isMiriRenProcess =
            currentProcess != null && currentProcess == application.packageName
        if(!isMiriRenProcess) return

        // These coroutines and the IO ones below are started before any address check. They
        // therefore run even when initSDK later returns early, and they may finish after it
        // returns.
        GlobalScope.launch(Dispatchers.Main){
            initWindow(application)
            DebugUtils.logI("SDKUtils initBgStartManager")
            initBgStartManager(application)
        }
        initResource(application)
        initSetting(application)
        // Credentials are replaced only when both are non-empty; otherwise whatever sdkConfig
        // already holds is kept.
        if(appKey.isNotEmpty() && secret.isNotEmpty()){
            MiriRenPS.sdkConfig.appKey = appKey
            MiriRenPS.sdkConfig.secret = secret
        }
        DebugUtils.logI("ip:$serverIp,port:$serverPort,$mirirenPort")
        // Any missing IP or port leaves the network configuration untouched.
        if(ExtUtils.isNullString(serverIp) || ExtUtils.isNullString(serverPort) || ExtUtils.isNullString(mirirenPort)){
           return
        }

        if(protocol.isNotEmpty()){
            val address = "${protocol.lowercase(Locale.getDefault())}://${serverIp}:$serverPort"
            if(!NetworkUtils.checkUrl(address)) return
            DebugUtils.logI("initSDK address:$address")
            RetrofitUrlManager.getInstance().setGlobalDomain(address)
            // The global domain is already set at this point, so an uninitialized engine leaves
            // REST calls on the new address while the engine keeps its old server config.
            if(!LeiaBoxEngine.getInstance().isInitialized) return
            // 1 selects HTTPS, 0 selects HTTP
            val type = if(address.startsWith("https",true)) 1 else 0
            // The engine receives mirirenPort, not serverPort, so the two services can listen on
            // different ports.
            LeiaBoxEngine.getInstance().settingManager().setServerConfigInfo(Enums.ProtocolType.forNumber(type),serverIp, mirirenPort)
        }else{
            // With no protocol given, plain HTTP is assumed and the engine is told type 0.
            val address = "http://${serverIp}:$serverPort"
            if (!NetworkUtils.checkUrl(address)) return
            RetrofitUrlManager.getInstance().setGlobalDomain(address)
            if(!LeiaBoxEngine.getInstance().isInitialized) return
            LeiaBoxEngine.getInstance().settingManager().setServerConfigInfo(Enums.ProtocolType.forNumber(0),serverIp, mirirenPort)
        }
    }

    /**
     * Releases sound, image memory cache and the media engine's extra image. The process flag and
     * the channel flag are left as they are.
     */
    fun unitSDK(){
        SoundPlayUtil.release()
        GlideCacheUtil.getInstance().clearImageMemoryCache(LeiaBoxUtils.getContext())
        MediaEngineHolder.getInstance().clearExtImage()
    }

    /**
     * Init bg start manager.
     *
     * @param application the application
     */
    internal fun initBgStartManager(application: Application) {
        // The notification builder is created here, on the main thread, and handed to BgManager
        // together with the application.
        BgManager.getInstance().init(application, buildNotification(application))
    }


    /**
     * Init window.
     *
     * @param application the application
     */
    internal fun initWindow(application: Application) {
        // Index 0 is compared with index 1 so that the ratio is always long side over short side.
        // For example, 1080 by 2400 gives 2400/1080 = 2.2222223, which is passed as a string.
        val deviceInfo: IntArray = ScreenUtils.getScreenSize(application)
        if (deviceInfo[0] > deviceInfo[1]) {
            val max = deviceInfo[0].toFloat() / deviceInfo[1]
            DeviceUtil.setMaxAspect(application, max.toString())
        } else {
            val max =
                deviceInfo[1].toFloat() / deviceInfo[0]

            DeviceUtil.setMaxAspect(application, max.toString())
        }
    }

    /**
     * Gets process name.
     *
     * @param context the context
     * @return the process name
     */
    fun getProcessName(context: Context): String? {
        val am =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // runningAppProcesses may be null, in which case no name can be resolved.
        val runningApps = am.runningAppProcesses ?: return null
        for (proInfo in runningApps) {
            if (proInfo.pid == Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName
                }
            }
        }
        return null
    }

    private fun initSetting(context: Application){
        // Both steps run one after the other on IO. Only on the first run is the call resolution
        // set to 1, so a user's later choice is not overwritten.
        GlobalScope.launch(Dispatchers.IO) {
            val  isFirst = async {
                SettingShared.isFirst(context.applicationContext)
            }
            if(isFirst.await()){
                async {
                    SettingShared.setCallResolution(context.applicationContext,1)
                }.await()
            }

        }
    }

    private fun initResource(context: Application){
        GlobalScope.launch(Dispatchers.IO) {
            // The directory is taken from LeiaBoxUtils' setting manager, while the copy targets
            // below are built from the engine's settingManager rootDir.
            val path = LeiaBoxUtils.getSettingManager().rootDir
            val file = File(path)
            if(!file.exists()){
                file.mkdirs()
            }

            // Copies the "game" and "hisrtc_config" asset folders into same-named subfolders of
            // the root directory.
            FileHelper.CopyAssetsFolder2Sdcard(context.assets,"game",LeiaBoxEngine.getInstance().settingManager().rootDir+File.separator+"game",true)
            FileHelper.CopyAssetsFolder2Sdcard(context.assets,"hisrtc_config",LeiaBoxEngine.getInstance().settingManager().rootDir+File.separator+"hisrtc_config",true)
        }
    }

    /**
     * Build notification builder.
     *
     * @param context the context
     * @return the notification builder
     */
    @SuppressLint("NewApi", "WrongConstant")
    private fun buildNotification(context: Context): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder

        // From API 26 a notification needs a channel ID, so the channel is registered before the
        // builder is created. Older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0 以上版本使用 NotificationCompat.Builder

            if(notificationManager == null){
                notificationManager =  context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
            }

            if (!isCreateChannel) {
                // Create the channel for the notification
                val mChannel =
                    NotificationChannel(
                        CHANNEL_ID, context.getString(R.string.label_backstage_call),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                mChannel.enableLights(true)
                mChannel.lightColor = Color.BLUE
                mChannel.setShowBadge(true)
                mChannel.enableVibration(true)
                // The ringtone comes from the raw resource call_ringtone. Like the other channel
                // settings, it takes effect only when the channel is first created, because the
                // platform keeps the settings of an existing channel.
                mChannel.setSound(Uri.parse("android.resource://" + context.packageName + "/" +  R.raw.call_ringtone), Notification.AUDIO_ATTRIBUTES_DEFAULT)
                notificationManager!!.createNotificationChannel(mChannel)
                // 标记已创建通道
                isCreateChannel = true
            }
            builder = NotificationCompat.Builder(
                context.applicationContext,
                CHANNEL_ID
            )
        } else {
            builder = NotificationCompat.Builder(
                context.applicationContext
            )
        }

        // These settings apply on every API level. They mark the notification as a high-priority,
        // publicly visible call that clears itself when tapped.
        builder.setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.label_coming_call))
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)

        return builder
    }

    fun clearSDKActivity(){
        // Each of the four lookups goes through the optional navigator engine. A screen is
        // finished only when the result is a BasePSActivity whose own check confirms that type, so
        // a null engine or a mismatched activity does nothing.
        val makingCallActivity = MiriRenPS.sdkConfig.navigatorEngine?.isMakingCallActivityExistsInStack()
        if(makingCallActivity != null && makingCallActivity is BasePSActivity && makingCallActivity.isMakingCallActivity()){
            makingCallActivity.finishCallActivity()
        }

        val comingCallActivity = MiriRenPS.sdkConfig.navigatorEngine?.isComingCallActivityExistsInStack()
        if(comingCallActivity != null && comingCallActivity is BasePSActivity && comingCallActivity.isComingCallActivity()){
            comingCallActivity.finishCallActivity()
        }

        val joinActivity = MiriRenPS.sdkConfig.navigatorEngine?.isJoinMeetingActivityExistsInStack()
        if(joinActivity != null && joinActivity is BasePSActivity && joinActivity.isJoinMeetingActivity()){
            joinActivity.finishCallActivity()
        }

        val callingActivity = MiriRenPS.sdkConfig.navigatorEngine?.isCallingActivityExistsInStack()
        if(callingActivity != null && callingActivity is BasePSActivity && callingActivity.isCallingActivity()){
            callingActivity.finishCallActivity()
        }
    }

    /**
     * Delegates to the IM manager from LeiaBoxUtils and does not touch the media or sound
     * resources that unitSDK releases.
     */
    fun disconnectIM(){
        XLog.i(TAG,"releaseMediaEngine")
        LeiaBoxUtils.getIMManager().disconnectIM()
    }
}
