/*
 * Base activity that sets the font scale, status bar and layout, then asks for runtime permissions
 * and, once they are granted, runs a subclass's one-time data setup. onCreate calls initialize(),
 * which sets the layout and calls initView(); onStart builds requestList and requests it, and only
 * a full grant (or an empty list) leads to initData(), initListener() and requestData(), guarded
 * by hasInit. The lifecycle callbacks keep two flags: isResume for foreground state and
 * mStateSaved for whether state has been saved, which blocks key handling. It also finds attached
 * UVC USB devices, asks for USB permission through a broadcast PendingIntent and registers a
 * matching camera engine with CameraPlugin. Delayed finishes use an Rx subscription held in a
 * CompositeDisposable that onDestroy clears.
 */
package com.cysavan.presentation.ui.base

import android.Manifest
import android.app.PendingIntent
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.addTo
import com.cysavan.mediaengine.MediaEngineConstant
import com.cysavan.mediaengine.engines.A928USBCameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.F400USBCameraEngine
import com.cysavan.mediaengine.engines.ROKIDUSBCameraEngine
import com.cysavan.mediaengine.engines.USBCameraEngine
import com.cysavan.permission.PermissionKit
import com.cysavan.presentation.extensions.deviceNameEx
import com.cysavan.presentation.navigation.NavigatorBack
import com.cysavan.presentation.utils.StatusBarUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.observable.ObservableJust

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.cancel

abstract class BaseActivity : BasePSActivity(), IActivity {

    /**
     * Defaults to the runtime subclass's simple name, so each subclass logs under its own name
     * unless it overrides this.
     */
    open var TAG: String = javaClass.simpleName
        protected set

    // activit saveInstance 状态
    private var mStateSaved = false

    // 标记是否处于前台
    var isResume = false

    /**
     * Created on first use from the context given by LeiaBoxUtils.getContext(), not from this
     * activity.
     */
    val usbManager: UsbManager by lazy {
        LeiaBoxUtils.getContext().getSystemService(Context.USB_SERVICE) as UsbManager
    }

    // 申请所需权限
    protected var permissionReqCode = 1000
    /**
     * Filled by requestPermissionList() on every onStart and read by requestRealPermission().
     */
    protected val requestList: ArrayList<String> = arrayListOf()
    /**
     * Set to true the first time permissions are granted, so initData, initListener and
     * requestData run once per activity instance even though onStart asks again each time.
     */
    protected var hasInit = false


    /**
     * Holds the finishedDelay subscriptions; onDestroy clears it, so a pending delayed navigation
     * is dropped if the activity is destroyed first.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFontScale()
        setStatusBar()
        initialize()
        // Reset after initialize(), so the permission flow started in onStart can run the data
        // setup for this instance.
        hasInit = false
        mStateSaved = false

    }

    override fun onStart() {
        XLog.d(TAG, "onStart: ")
        super.onStart()
        // Runs on every start, including returning from the background or from the settings
        // screen.
        requestPermissions()
        initFontScale()
        mStateSaved = false
    }

    /**
     * 固定字体缩放比例(忽略系统字体大小调整)
     */
    private fun initFontScale() {
        val res = resources
        val config = res.configuration
        // Forces a scale of 1 so text size ignores the system font setting; it is applied again in
        // onStart.
        config.fontScale = 1f
        res.updateConfiguration(config, res.displayMetrics)
    }

    override fun onStop() {
        XLog.d(TAG, "onStop: ")
        super.onStop()
        // Marks state as saved so onKeyDown ignores keys until onStart or onResume clears the
        // flag.
        mStateSaved = true
    }

    override fun onRestart() {
        XLog.i(TAG, "onRestart: ");
        super.onRestart()
    }

    override fun onResume() {
        XLog.d(TAG, "onResume: ")
        isResume = true
        super.onResume()
        mStateSaved = false

    }

    override fun onPause() {
        XLog.d(TAG, "onPause: ")
        isResume = false
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mStateSaved = true
    }

    override fun onDestroy() {
        XLog.d(TAG, "onDestroy: ")
        super.onDestroy()
        hasInit = false
        compositeDisposable.clear()
        // Cancels this activity's coroutine scope, so coroutines started in it end with the
        // activity.
        this.cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key without handling it, keeping key-driven actions from
        // running after state has been saved.
        if (mStateSaved) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 切至后台
     */
    open fun onSwitchToBackground() {
        XLog.i(TAG, "onSwitchToBackground")
        // Passing true moves the whole task back even when this activity is not its root.
        moveTaskToBack(true)
        val appName = resources.getString(R.string.app_name)
        var label = getString(R.string.label_backstage)
        // The label string holds a format slot that is filled with the app name.
        label = String.format(label, appName)
        ToastUtils.show(label)
    }


    /**
     * 设置状体栏
     */
    open fun setStatusBar() {
        // Below Android M the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isUseFullScreenMode()) {
                StatusBarUtil.transparencyBar(this)
            } else {
                // setStatusBarColor() returns a color resource id, not a color value.
                StatusBarUtil.setStatusBarColor(this, setStatusBarColor())
            }
            if (isUserLightMode()) {
                // The full-screen flag is passed along so the light-bar setting matches the layout
                // chosen above.
                StatusBarUtil.setLightStatusBar(this, true, isUseFullScreenMode())
            }
        }
    }

    /**
     * 默认支持沉浸式
     */
    protected open fun isUseFullScreenMode(): Boolean {
        return true
    }

    protected open fun setStatusBarColor(): Int {
        return R.color.color_primary_dark
    }

    /**
     * 白色背景，文字设置
     */
    protected open fun isUserLightMode(): Boolean {
        return true
    }

    /**
     * 初始化Layout与View
     */
    protected open fun initialize() {
        XLog.d(TAG, "initialize: ")
        // The layout has to be set before process() and initView(), because both look at the view
        // tree it creates.
        setContentView(getLayoutId())

        process()

        initView()
    }

    private fun requestPermissions(): Unit {
        requestPermissionList()
        requestRealPermission()
    }

    /**
     * 申请权限列表
     */
    protected open fun requestPermissionList() {
        // The base set is camera, microphone and phone state; the Android S and Tiramisu checks
        // below add Bluetooth, media and notification permissions.
        requestList.add(Manifest.permission.CAMERA)
        requestList.add(Manifest.permission.RECORD_AUDIO)
        requestList.add(Manifest.permission.READ_PHONE_STATE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestList.add(Manifest.permission.BLUETOOTH_SCAN)
            requestList.add(Manifest.permission.BLUETOOTH_ADVERTISE)
            requestList.add(Manifest.permission.BLUETOOTH_CONNECT)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestList.add(Manifest.permission.READ_MEDIA_IMAGES)
            requestList.add(Manifest.permission.READ_MEDIA_AUDIO)
            requestList.add(Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            // Before Tiramisu, one storage permission stands in for the three media permissions.
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestList.add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * 发起实际权限请求
     */
    protected open fun requestRealPermission() {
        if (requestList.isNotEmpty()) {
            // Because explainReasonBeforeRequest() is set, the reason dialog is shown once before
            // the system prompt (beforeRequest true) and again after a denial (beforeRequest
            // false), each with its own message.
            PermissionKit.init(this)
                .permissions(requestList)
                .explainReasonBeforeRequest()
                .onExplainRequestReason { scope, deniedList, beforeRequest ->
                    if (beforeRequest) {
                        val message = getString(R.string.before_reason_permission)
                        val positive = getString(R.string.request_reason_ok)
                        scope.showRequestReasonDialog(deniedList, message, positive)
                    } else {
                        val message = getString(R.string.request_reason_permission)
                        val positive = getString(R.string.request_reason_ok)
                        scope.showRequestReasonDialog(deniedList, message, positive)
                    }
                }
                .onForwardToSettings { scope, deniedList ->
                    val message = getString(R.string.forward_settings)
                    val positive = getString(R.string.request_reason_ok)
                    val negative = getString(R.string.request_reason_cancel)
                    // Called when a permission can only be granted from the system settings
                    // screen, with a cancel choice.
                    scope.showForwardToSettingsDialog(deniedList, message, positive, negative)
                }
                .request { allGranted, _, _ ->
                    if (!allGranted) {
                        // Any denial ends the activity through showDeniedForPermission, so the
                        // data setup never runs.
                        showDeniedForPermission()
                    } else {
                        XLog.i(TAG, "onPermissionGranted")
                        // Only the first grant after onCreate runs setup; later onStart calls that
                        // are granted again return here.
                        if (hasInit) return@request
                        hasInit = true
                        initData()
                        initListener()
                        requestData()
                    }
                }
        } else {
            // With nothing to request, setup runs directly under the same hasInit guard.
            XLog.i(TAG, "onPermissionGranted")
            if (hasInit) return
            hasInit = true
            initData()
            initListener()
            requestData()
        }
    }

    protected open fun showDeniedForPermission(): Unit {
        XLog.i(TAG, "showDeniedForPermission")
        finish()
        ToastUtils.show(R.string.permission_denied)
    }

    protected fun hasPermission(): Boolean {
        // True only after the grant path has run setup for this instance.
        return hasInit
    }

    /**
     * 某些延时关闭的需求
     * @param delayMills 延时时间，单位是毫秒
     */
    fun finishedDelay(delayMills: Int) {
        XLog.i(TAG, "finishedDelay %d", delayMills)
        // Emits one item after delayMills on a background scheduler, then moves to the main thread
        // to navigate back; finishedDelay(500), for example, navigates about half a second later
        // unless onDestroy clears the disposable first.
        ObservableJust("finishedDelay")
            .delay(delayMills.toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe {
                NavigatorBack.navigateBackCommon(this);
            }.addTo(compositeDisposable)
    }

    /**
     * 获取根视图LayoutId
     * @return LayoutId
     */
    protected abstract fun getLayoutId(): Int

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun requestData() {
    }

    override fun refreshView() {
    }

    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // TRIM_MEMORY_UI_HIDDEN means this app's UI is no longer visible, so a collection is
            // hinted then.
            System.gc()
        }
        super.onTrimMemory(level)
    }

    /**
     * 启动UVC摄像头（全局）
     */
    private fun enableUsbCamera(usbDevice: UsbDevice, context: Context) {
        val productName = DeviceUtil.usbDeviceName(usbDevice)
        DebugUtils.logI("enableUsbCamera productName:${productName}", 1)

        // The branch order decides: a name containing the F400 marker gets the F400 engine even if
        // it also matches A928 or ROKID, ROKID is matched only as a prefix, and any other name
        // gets the generic USBCameraEngine.
        val usbCamera = when {
            productName.contains(MediaEngineConstant.USB_PRODUCT_F400) -> {
                //F400 USB摄像头扩展
                F400USBCameraEngine(context, usbDevice)
            }
            productName.contains(MediaEngineConstant.USB_PRODUCT_A928) -> {
                //A928 USB摄像头扩展
                A928USBCameraEngine(context, usbDevice)
            }
            productName.startsWith(MediaEngineConstant.USB_PRODUCT_ROKID) -> {
                //ROKID USB摄像头扩展
                ROKIDUSBCameraEngine(context, usbDevice)
            }
            else -> {
                USBCameraEngine(context, usbDevice)
            }
        }

        // The new engine is registered at the head of CameraPlugin's list.
        CameraPlugin.getInstance().registerCameraAtHead(usbCamera);
    }

    fun disableUsbCamera(usbDevice: UsbDevice) {
        CameraPlugin.getInstance().unRegisterUSBCamera(usbDevice)
    }

    /**
     * 搜索已连接的设备，对UVC设备验证权限并启用摄像头
     */
    fun scanAttachedDevice(callbackAction: () -> Unit) {
        XLog.i(TAG, "start scanAttachedDevice:")
        // Only UVC devices are handled; the camera is enabled right after the permission check,
        // whose result for a new request comes later by broadcast.
        usbManager.deviceList.values.forEach {
            if (DeviceUtil.isUVC(it)) {
                checkUsbPermission(it)
                val context = LeiaBoxUtils.getContext();
                enableUsbCamera(it,context)
            }
        }
        // Runs synchronously once the loop ends, even when no device was found.
        callbackAction()
        XLog.i(TAG, "scan finished")
    }

    /**
     * 检查USB权限，没有则发起申请
     */
    fun checkUsbPermission(device: UsbDevice) {


        if (!usbManager.hasPermission(device)) {
            requestUsbPermission(usbManager, device)
        } else {
            XLog.i(TAG, "USB permission already has permission:\n    ${device.deviceNameEx()}")
        }
    }


    private fun requestUsbPermission(manager: UsbManager, device: UsbDevice) {
        XLog.i(TAG, "USB permission request\n    ${DeviceUtil.usbDeviceName(device)}")
        //权限回调在自定义广播中
        runOnUiThread {
            val permissionIntent = PendingIntent.getBroadcast(
                LeiaBoxUtils.getContext(),
                REQ_PERMISSION_USB,
                Intent(ACTION_USB_PERMISSION).setPackage(packageName),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            )
            manager.requestPermission(device, permissionIntent)

        }
    }

    companion object {
        /**
         * Request code for the USB permission PendingIntent.
         */
        const val REQ_PERMISSION_USB = 0x10
        /**
         * Action a broadcast receiver has to filter on to get the USB permission result.
         */
        const val ACTION_USB_PERMISSION = "ACTION_USB_PERMISSION"
    }

    override fun onBackPressed() {
       super.onBackPressed()
        // Runs after the default back handling, so the shared back navigation also applies.
        NavigatorBack.navigateBackCommon(this)
    }

    private fun process() {
        // The first child of the content frame is the root of the layout set in initialize(); if
        // there is none, nothing is changed.
        findViewById<FrameLayout>(Window.ID_ANDROID_CONTENT).getChildAt(0)?.apply {
            fitsSystemWindows = true
        }
    }

    private inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
        // Commits even after onSaveInstanceState, so this does not throw then, but the change can
        // be lost if the activity is recreated.
        beginTransaction().func().commitAllowingStateLoss()
    }

    /**
     * Declared as a member extension, so it can only be called where a BaseActivity is in scope.
     */
    fun AppCompatActivity.addFragment(fragment: Fragment, frameId: Int) {
        supportFragmentManager.inTransaction { add(frameId, fragment) }
    }

    fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int) {
        supportFragmentManager.inTransaction { replace(frameId, fragment) }
    }


    fun hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        val uiOptions: Int = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // The sticky immersive flag hides the navigation and status bars and lets them reappear
        // only briefly after a swipe.
        window.decorView.systemUiVisibility = uiOptions
    }



}
