/*
 * Picks one vendor-specific NavigateStrategy from a ManufacturerType and exposes its settings-page
 * queries and jumps through one process-wide instance, next to static checks for overlay
 * permission, battery-optimization exemption and power-save mode. initManufacturerType is meant to
 * run first: it sets the shared manufacturerType and then builds the singleton, whose constructor
 * reads that field once to choose the strategy. If getInstance runs before initManufacturerType,
 * the strategy stays DefaultStrategy for the rest of the process, because the singleton is never
 * rebuilt. The instance methods otherwise forward to the chosen strategy.
 */
package com.drasarex.keeplive.util

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.os.Binder
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import androidx.annotation.RequiresApi
import com.drasarex.keeplive.strategy.CoolpadNavigateStrategy
import com.drasarex.keeplive.strategy.DefaultStrategy
import com.drasarex.keeplive.strategy.HuaweiNavigateStrategy
import com.drasarex.keeplive.strategy.LenovoNavigateStrategy
import com.drasarex.keeplive.strategy.LetvNavigateStrategy
import com.drasarex.keeplive.strategy.MeizuNavigateStrategy
import com.drasarex.keeplive.strategy.NavigateStrategy
import com.drasarex.keeplive.strategy.OnePlusNavigateStrategy
import com.drasarex.keeplive.strategy.OppoNavigateStrategy
import com.drasarex.keeplive.strategy.SamsungNavigateStrategy
import com.drasarex.keeplive.strategy.SmartisanNavigateStrategy
import com.drasarex.keeplive.strategy.VivoNavigateStrategy
import com.drasarex.keeplive.strategy.XiaomiNavigateStrategy
import com.drasarex.keeplive.strategy.ZteNavigateStrategy
import com.drasarex.keeplive.type.ManufacturerType
import java.lang.reflect.Field
import java.lang.reflect.Method

class PermissionHelper {

    companion object {
        /**
         * Volatile so the double-checked lock in getInstance hands other threads a fully
         * constructed instance; it holds the application context rather than an activity.
         */
        @Volatile
        @JvmField
        @SuppressLint("StaticFieldLeak")
        var permissionHelper: PermissionHelper? = null

        /**
         * Only the constructor reads this, so changing it after the singleton exists does not
         * change the strategy already chosen.
         */
        @JvmField
        var manufacturerType: ManufacturerType? = null

        @JvmStatic
        fun getInstance(context: Context): PermissionHelper {
            // Double-checked locking: the unlocked test avoids taking the lock on every call, and
            // the second test inside the lock stops two threads that both saw null from each
            // building an instance.
            if (permissionHelper == null) {
                synchronized(PermissionHelper::class.java) {
                    if (permissionHelper == null) {
                        // Storing applicationContext keeps the long-lived singleton from holding
                        // on to whatever activity or service called first.
                        permissionHelper = PermissionHelper(context.applicationContext)
                    }
                }
            }
            // Cannot be null here: either an instance already existed or the locked block just
            // assigned one.
            return permissionHelper!!
        }

        @JvmStatic
        fun initManufacturerType(application: Application, typeName: String) {
            try {
                // valueOf needs the exact, case-sensitive constant name; an unknown or lower-case
                // name throws IllegalArgumentException, which leaves the type null and so selects
                // DefaultStrategy.
                manufacturerType = ManufacturerType.valueOf(typeName)
            } catch (e: Exception) {
                e.printStackTrace()
                manufacturerType = null
            }
            // Builds the singleton now so it captures the type just set; if an instance already
            // exists, this call changes nothing.
            getInstance(application)
        }

        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.M)
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            // A missing power service counts as not exempt, so the method returns false rather
            // than throwing.
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
            var isIgnoring = false
            if (pm != null) {
                isIgnoring = pm.isIgnoringBatteryOptimizations(context.packageName)
            }
            return isIgnoring
        }

        /***
         * 检查悬浮窗权限是否打开
         */
        @JvmStatic
        fun checkFloatPermission(context: Context?): Boolean {
            if (null == context) {
                return false
            }
            // On API 26 and above, either the settings check or an allowed app-op mode counts as
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appOpsMgr =
                    context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
                        ?: return false
                // checkOpNoThrow reports a denied or errored mode instead of throwing a
                // SecurityException, so a failure here can only make this alternative check false.
                val mode = appOpsMgr.checkOpNoThrow(
                    "android:system_alert_window", Process.myUid(), context
                        .packageName
                )
                return Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context)
            } else { // 版本号小于 23 时通过反射调用 AppOpsManager.checkOp 判断
                try {
                    // Below API 23 there is no canDrawOverlays, so the op is checked by
                    // reflection; any reflective failure ends in the final return false.
                    val clazz: Class<*> = Context::class.java
                    val field: Field = clazz.getDeclaredField("APP_OPS_SERVICE")
                    field.isAccessible = true
                    // The field is static, so the object passed to get is ignored; a non-String
                    // result means the service name can't be used and the check fails.
                    val obj = field[clazz]
                    if (obj !is String) {
                        return false
                    }
                    val manager: Any? = clazz.getMethod("getSystemService", String::class.java)
                        .invoke(context, obj)
                    val manprocess: Class<*> = Class.forName("android.app.AppOpsManager")
                    val modeProcess = manprocess.getDeclaredField("MODE_ALLOWED")
                    modeProcess.isAccessible = true
                    val checkOp: Method = manprocess.getMethod(
                        "checkOp",
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java
                    )
                    // The returned boxed mode is later compared with MODE_ALLOWED, which is also
                    // read by reflection rather than from the constant.
                    val mode = checkOp.invoke(
                        manager, 24, Binder.getCallingUid(), context.packageName
                    )
                    val allowedMode = modeProcess[manprocess]
                    // In Kotlin, != on boxed values calls equals, so two Integers with the same
                    // value count as a match.
                    return if (allowedMode != mode) {
                        false
                    } else true
                } catch (e: Exception) {
                }
            }
            // Reached only when the reflection path throws, which the empty catch turns into "not
            // granted".
            return false
        }
    }

    lateinit var context: Context
    lateinit var navigateStrategy: NavigateStrategy

    /**
     * The strategy is chosen once, here, from the companion's manufacturerType as it stands at
     * construction time.
     */
    constructor(context: Context) {
        this.context = context
        navigateStrategy = getNavigateStrategy(context, manufacturerType)
    }

    /**
     * 针对不同机型，得到 [NavigateStrategy] 对象
     * @param mContext context
     * @param manufacturerType ManufacturerType
     * @return NavigateStrategy
     */
    fun getNavigateStrategy(
        mContext: Context,
        manufacturerType: ManufacturerType?
    ): NavigateStrategy {
        // A null type, from a failed valueOf or from no init call, gives the default strategy.
        if (manufacturerType == null) {
            return DefaultStrategy(mContext)
        }
        // Looks up a branch number by ordinal instead of matching enum constants directly; a slot
        // left at 0 matches no case and falls to DefaultStrategy, while a slot holding 4 selects
        // the fourth vendor strategy.
        return when (ManufacturerOrdinal.types[manufacturerType.ordinal]) {
            1 -> {
                HuaweiNavigateStrategy(mContext)
            }
            2 -> {
                VivoNavigateStrategy(mContext)
            }
            3 -> {
                OppoNavigateStrategy(mContext)
            }
            4 -> {
                XiaomiNavigateStrategy(mContext)
            }
            5 -> {
                MeizuNavigateStrategy(mContext)
            }
            6 -> {
                SamsungNavigateStrategy(mContext)
            }
            7 -> {
                LetvNavigateStrategy(mContext)
            }
            8 -> {
                SmartisanNavigateStrategy(mContext)
            }
            9 -> {
                LenovoNavigateStrategy(mContext)
            }
            10 -> {
                CoolpadNavigateStrategy(mContext)
            }
            11 -> {
                ZteNavigateStrategy(mContext)
            }
            12 -> {
                OnePlusNavigateStrategy(mContext)
            }
            else -> {
                DefaultStrategy(mContext)
            }
        }
    }

    /**
     * 返回当前厂商策略的提示文字
     */
    fun startTip(): String {
        // The tip text comes entirely from the strategy chosen at construction.
        return navigateStrategy.startTip()
    }

    /**
     * android 5.0版本以上才有省电模式，低于5.0直接返回false
     */
    fun isPowerSaveMode(): Boolean {
        // isPowerSaveMode exists only from API 21; below that, or if there is no power service,
        // the result is false.
        val powerManager =
            context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        return if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            powerManager.isPowerSaveMode
        } else false
    }

    /**
     * 判断是否支持快捷设置
     */
    fun supportQuickSetting(): Boolean {
        // Every capability query below answers for the single strategy chosen at construction, not
        // for the current device at call time.
        return navigateStrategy.supportQuickSetting()
    }

    /**
     * 判断是否存在自启动页
     */
    fun hasAutoStartMode(): Boolean {
        return navigateStrategy.hasAutoStartMode()
    }

    /**
     * 判断是否存在后台运行设置页
     */
    fun hasBackgroundRunning(): Boolean {
        return navigateStrategy.hasAutoStartMode() && ManufacturerUtils.hasBackgroundRunning()
    }

    /**
     * 判断是否存在省电模式设置页面
     */
    fun hasSavePowerMode(): Boolean {
        return navigateStrategy.hasSavePowerMode()
    }

    /**
     * 直接跳转自启动页面
     */
    fun openAutoStart(): Boolean {
        // The Boolean is the strategy's own result; this class adds no fallback when the jump does
        // not happen.
        return navigateStrategy.openAutoStart()
    }

    /**
     * 直接跳转后台运行页面
     */
    fun openSettingList(): Boolean {
        return navigateStrategy.openSettingList()
    }

    /**
     * 直接跳转到省电模式页面
     */
    fun openSavePower(): Boolean {
        return navigateStrategy.openSavePower()
    }

    /**
     * ManufacturerType 序号到 getNavigateStrategy 分支编号的映射
     */
    object ManufacturerOrdinal {
        /**
         * Sized to the enum so each ordinal has a slot; slots start at 0, which
         * getNavigateStrategy treats as "use the default".
         */
        @JvmField
        val types = IntArray(ManufacturerType.values().size).apply {
            // Each assignment has its own try, so if a constant is missing from the enum at
            // runtime (NoSuchFieldError), only that slot stays 0 and the rest still fill.
            try {
                this[ManufacturerType.HUAWEI.ordinal] = 1
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.VIVO.ordinal] = 2
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.OPPO.ordinal] = 3
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.XIAOMI.ordinal] = 4
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.MEIZU.ordinal] = 5
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.SAMSUNG.ordinal] = 6
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.LETV.ordinal] = 7
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.SMARTISAN.ordinal] = 8
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.LENOVO.ordinal] = 9
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.COOLPAD.ordinal] = 10
            } catch (e: NoSuchFieldError) {
            }

            try {
                this[ManufacturerType.ZTE.ordinal] = 11
            } catch (e: NoSuchFieldError) {
            }

            try {
                // 12 matches the last case in getNavigateStrategy; adding a vendor needs both a
                // slot here and a case there with the same number.
                this[ManufacturerType.ONEPLUS.ordinal] = 12
            } catch (e: NoSuchFieldError) {
            }
        }
    }
}
