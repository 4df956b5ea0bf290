/*
 * Full-screen portrait QR scanner that drives zxingView and hands decoded text to EventManager
 * before closing. The camera starts in initData, and again in onStart whenever permission is held;
 * it is stopped in onStop. Scanning is resumed after the album picker returns. A picture chosen
 * from the album is decoded from its file path only if it is JPEG or PNG.
 */
package com.cysavan.presentation.scanner

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.miriren.common.utils.XLog
import com.cysavan.easyphotos.EasyPhotos
import com.cysavan.easyphotos.models.album.entity.Photo
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.scanner.QRCodeView
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.utils.GlideEngine
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.activity_scanner.*

class ScannerActivity : BaseActivity() ,QRCodeView.Delegate {
    override var TAG: String = "ScannerActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature only works before a content view is installed, so the window setup
        // runs ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun requestPermissionList() {
        // Adds CAMERA to the base class's list of permissions to request.
        requestList.add(Manifest.permission.CAMERA)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scanner
    }

    override fun initView() {
        zxingView.setDelegate(this)
        scanner_back.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                finish()
            }
        })
        findViewById<View>(R.id.scanner_album).setOnClickListener { pickPicture() }
    }

    override fun initData() {
        zxingView.startCamera()
        zxingView.startSpotAndShowRect()
    }

    override fun onStart() {
        super.onStart()
        Log.i("Test","onStart")
        // Restarts preview and scanning each time the screen returns to the foreground, but only
        // once camera permission is granted.
        if (hasPermission()) {
            zxingView.startCamera()
            zxingView.startSpotAndShowRect()
        }
    }

    override fun onStop() {
        Log.i("Test", "onStop")
        // Releases the camera whenever the screen stops being visible, including while the album
        // picker is open.
        zxingView.stopCamera()
        super.onStop()
    }

    // Request code passed to the album picker and matched again in onActivityResult.
    private val CHOOSE_QRCODE_FROM_GALLERY = 663

    fun pickPicture(){
        // The file provider authority is the package name plus .hileiaps.fileprovider. It must
        // equal a provider authority the app declares.
        EasyPhotos.createAlbum(this@ScannerActivity, false, false, GlideEngine.getInstance())
                .setFileProviderAuthority(LeiaBoxUtils.getContext().packageName+".hileiaps.fileprovider")
                .setCleanMenu(false).setPuzzleMenu(false)
                .start(CHOOSE_QRCODE_FROM_GALLERY) //requestCode

    }

    private fun isPng(path: String): Boolean {
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, only the header is read and no bitmap is allocated.
        // outMimeType stays null for unreadable files, which yields false.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return options.outMimeType == "image/png"
    }

    override fun onDestroy() {
        // Drops the view's reference to this activity before the view itself is destroyed.
        zxingView.setDelegate(null)
        zxingView.onDestroy()    // 销毁二维码扫描控件
        super.onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        DebugUtils.logI("onScanQRCodeSuccess:$result")
        // A null result is only logged, and the scanner stays open.
        result?.let {
            EventManager.qrCodeResult(it)
            finish()
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        var tipText = zxingView.scanBoxView.tipText
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            // Checking first stops the tip from being appended again on every dark callback.
            if (!tipText.contains(ambientBrightnessTip)) {
                zxingView.scanBoxView.tipText = tipText + ambientBrightnessTip
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts at the first occurrence of the tip. For example, "Scan" plus the tip goes
                // back to "Scan".
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                zxingView.scanBoxView.tipText = tipText
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        // A camera failure closes the screen without showing the user any message.
        DebugUtils.loge("onScanQRCodeOpenCameraError 打开相机出错")
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugUtils.logI("onActivityResult:$requestCode,$resultCode", 1)
        // Runs for every result, so scanning resumes even when the picker was cancelled.
        zxingView.startSpotAndShowRect()
        if (requestCode == CHOOSE_QRCODE_FROM_GALLERY && resultCode == RESULT_OK){
            val photos = data?.getParcelableArrayListExtra<
                    Photo>("keyOfEasyPhotosResult")
            if (photos != null) {
                // Only the first selected photo is used. A missing uri or a failed file conversion
                // returns silently.
                XLog.i(TAG, "imgPath: %s", photos[0].uri)
                photos[0].uri ?: return
                val file = FileUtils.uriToFile(photos[0].uri, LeiaBoxUtils.getContext())?:return
                // Only JPEG or PNG files are decoded; any other type shows the pick_pic_error
                // toast.
                if (FileUtils.isJpg(file.absolutePath)||isPng(file.absolutePath)){
                    // 解析本地图片二维码
                    zxingView.decodeQRCode(file.absolutePath)
                } else {
                    ToastUtils.show(getString(R.string.pick_pic_error))
                }
            }
        }
    }
}
