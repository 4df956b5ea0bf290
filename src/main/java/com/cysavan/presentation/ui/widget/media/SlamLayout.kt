/*
 * Turns touches on an annotation overlay into normalized mark messages and either feeds them to
 * the local media engine (when this device runs the SLAM session) or hands them to a listener for
 * sending elsewhere. A touch is scaled to 0..1 view coordinates, combined with the current tool
 * `type`, colour and control ids in `genMarkNotify`, and routed by `isMySlam`. On the
 * session-owning side, `addSlam2dMark` downloads any text, image or icon file through Glide before
 * calling `addMarker`. A guide screen with a Lottie animation stays up until the engine reports
 * tracking; a 20 second timer shows a failure toast if that never happens. `setEventListener` must
 * run before any button tap or touch, because `eventListener` is `lateinit`.
 */
package com.cysavan.presentation.ui.widget.media

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync.CSync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.entity.SlamMarkNotify
import com.cysavan.mediaengine.vslam.MarkerInfo
import com.cysavan.mediaengine.vslam.MarkerInfo.MarkType
import com.cysavan.mediaengine.vslam.VSlamEngine
import com.cysavan.presentation.ui.adapter.TabIconTextAdapter
import com.cysavan.presentation.ui.adapter.TabPagerAdapter
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.smartpopupwindow.SmartPopupWindow
import com.cysavan.presentation.ui.widget.tablayout.ImageItem
import com.cysavan.presentation.ui.widget.tablayout.RecyclerTabLayout
import com.cysavan.publiclib.entity.media.PenColor
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.image.BitmapUtils

import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as its own click handler for the tool buttons and as the `ExpandedMenu` item handler; the
 * combined operation button remembers its last arrow, circle or brush choice in its view tag.
 */
class SlamLayout constructor(private val mContext: Context, attrs: AttributeSet): ConstraintLayout(mContext, attrs), View.OnClickListener, ExpandedMenu.ExpandedItemClick {

    companion object {
        private const val TAG = "SlamLayout"
        /**
         * Minimum gap in milliseconds between two brush move points that are sent; moves arriving
         * sooner are dropped.
         */
        private const val BRUSH_STEP = 100
        /**
         * These values are stored in the `btn_slam_operation` view tag, not in `type`. They let
         * `processCommonOperation` and `updateOperationButtonUI` tell which of the three tools the
         * shared button currently stands for.
         */
        private const val ARROW_OPERATION = 0
        private const val CIRCLE_OPERATION = 1
        private const val BRUSH_OPERATION = 2
    }

    /**
     * Set in `onLayout` and used as divisors to normalize touches and the drag layout's position;
     * both stay 0 until the first layout pass.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var myUserId: String = ""
    /**
     * Starts at the same value the blue colour button passes, so the colour icon and the first
     * marks agree before any colour is picked. It is sent as the colour of every mark and also
     * sets the text background.
     */
    private var mCurColor = -12078081
    private var popupWindow: SmartPopupWindow? = null
    private lateinit var eventListener: SlamMarkEventListener
    /**
     * Passed back unchanged to `onFree` when the close buttons are tapped.
     */
    private var controllingParty = false
    private var beCtrlUserId = ""
    /**
     * Chooses where every generated mark goes: the local engine through `addSlam2dMark`, or
     * `eventListener.addSlamMark`. It also gates the incoming add, remove and clear methods.
     */
    private var isMySlam = false
    private val mPaint = Paint(Paint.DITHER_FLAG)
    /**
     * Bitmap of the icon last picked in the popup; it is drawn as a live preview in `onDraw` and
     * used as the box button's background.
     */
    private var selectIcon = null as Bitmap?

    private var type = MarkerInfo.MarkType.MARK_ARROW.ordinal
    /**
     * Set on every ACTION_DOWN in `genMarkNotify` and reused for the move and up events that
     * follow, so all points of one stroke carry the same tag.
     */
    private var tag = ""
    private var brushCount = 0
    /**
     * Time of the last brush point actually sent; compared against `BRUSH_STEP` on each move.
     */
    private var lastBrushPointTime = 0L
    /**
     * File name of the picked popup icon; `genMarkNotify` uses it as the default `imgPath`.
     */
    private var textureName = ""
    /**
     * Both points hold normalized 0..1 coordinates. They feed the circle and icon geometry in
     * `genMarkNotify` and the preview in `onDraw`.
     */
    private val touchDownPoint = PointF()
    private val touchMovePoint = PointF()
    /**
     * Last `MotionEvent` action seen; -1 means no touch yet. `onDraw` draws the preview only while
     * this is a move.
     */
    private var currentAction = -1
    private var isFullscreenMode = false
    private val mRectF = RectF()
    /**
     * Delay in milliseconds before `mRunnable` shows the scan-failed toast, unless a tracking
     * callback removes it first.
     */
    private val waitTime = 20000L
    private lateinit var guideHideAnim : Animation
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by `setIsMySlam` and `processResetGuideAnim`, and removed by `processGuideAnim` and
     * `exit`.
     */
    private val mRunnable = Runnable{
        ToastUtils.show(R.string.scan_failed)
    }

    /**
     * Holds the layout through a `WeakReference`, so the registered engine listener does not keep
     * the view alive; once the layout is collected, callbacks do nothing. View work is launched on
     * `Dispatchers.Main` because it touches views.
     */
    class SlamTrackingStateListener(slamLayout: SlamLayout): VSlamEngine.TrackingStateListener{
        private var weakReference: WeakReference<SlamLayout>? = WeakReference(slamLayout)
        override fun onTrackingState(state: Int) {
            when(state) {
                // States 1 and 3 both hide the guide; only `processGuideAnim` treats 3
                // differently, by skipping the success toast. State 2 brings the guide back, and
                // any other value is ignored.
                1, 3 -> {
                    weakReference?.get()?.apply {
                        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                            processGuideAnim(state)
                        }
                    }
                }
                2 -> {
                    weakReference?.get()?.apply {
                        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                            processResetGuideAnim()
                        }
                    }
                }
            }
        }
    }

    /**
     * The order matters: the layout must be inflated before `initPopupWindow` and `initListener`,
     * because both look up its child views.
     */
    init {
        // `ViewGroup`s skip their own `onDraw` by default; this turns it back on so the circle and
        // icon preview can be drawn.
        setWillNotDraw(false)

        mPaint.isAntiAlias = true
        mPaint.isDither = true
        mPaint.strokeJoin = Paint.Join.ROUND // 圆弧
        mPaint.strokeCap = Paint.Cap.ROUND // 圆弧
        mPaint.style = Paint.Style.STROKE // 空心
        // This blue is only a starting value; the circle preview replaces it with `mCurColor`
        // before each draw.
        mPaint.color = Color.BLUE
        mPaint.strokeWidth = 5f

        guideHideAnim = AnimationUtils.loadAnimation(context, R.anim.slam_guide_hide)

        LayoutInflater.from(context).inflate(R.layout.view_incall_slam, this)
        initPopupWindow()
        initListener()
    }

    fun setControllingParty(controlling: Boolean) {
        controllingParty = controlling
    }

    fun setEventListener(listener: SlamMarkEventListener) {
        eventListener = listener
    }

    /**
     * Every call first resets to the main toolbar with the operation button tagged as arrow. Only
     * the session-owning side then switches to the guide screen, registers the tracking listener
     * and starts the failure timer.
     */
    fun setIsMySlam(mySlam: Boolean) {
        isMySlam = mySlam
        XLog.i(TAG, "isMySlam: $isMySlam")
        findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.VISIBLE
        // Resetting the tag makes the next tap on the operation button map back to the arrow tool
        // in `processCommonOperation`.
        findViewById<AppCompatImageButton>(R.id.btn_slam_operation).tag = ARROW_OPERATION
        if (isMySlam) {
            MediaEngineHolder.getInstance().setTrackingStateListener(SlamTrackingStateListener(this))
            findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.GONE
            if (popupWindow?.isShowing!!) popupWindow?.dismiss()
            findViewById<LottieAnimationView>(R.id.guide_anim).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.guide_anim).setImageAssetsFolder("slam_res/anim")
            findViewById<TextView>(R.id.guide_tv).text = resources.getString(R.string.slam_guide_init)
            findViewById<LottieAnimationView>(R.id.guide_anim).setAnimation("slam_res/anim/slam_initialization_mobile.json")
            // -1 is Lottie's infinite repeat count, so the guide animation loops until
            // `processGuideAnim` pauses it.
            findViewById<LottieAnimationView>(R.id.guide_anim).repeatCount = -1
            // Clears any listeners left from an earlier session before playback starts again.
            findViewById<LottieAnimationView>(R.id.guide_anim).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.guide_anim).playAnimation()
            // If no tracking state 1 or 3 arrives within `waitTime`, the scan-failed toast
            // appears.
            mHandler.postDelayed(mRunnable, waitTime)
        }else {
            updateTopLayout(type)
        }
    }

    /**
     * Hides the colour panel and drag layout, collapses the menu, returns the tool to arrow and
     * cancels the failure timer. Only `exit = true` also unregisters the tracking listener.
     */
    fun exit(exit: Boolean) {
        findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
        shrinkMenuIfNecessary()

        findViewById<DragLayout>(R.id.tv_tag).visibility = GONE
        type = MarkerInfo.MarkType.MARK_ARROW.ordinal
        updateTopLayout(type)
        mHandler.removeCallbacks(mRunnable)
        if (exit) MediaEngineHolder.getInstance().setTrackingStateListener(null)
    }

    @SuppressLint("CheckResult")
    fun addSlam2dMark(notify: CSync.SlamMarkNotify) {
        // Incoming marks reach the local engine only on the side running the SLAM session; on the
        // other side this call does nothing.
        if (isMySlam) {
            val notifyBuilder: CSync.SlamMarkNotify = notify
            // Text and image marks refer to a file that must exist on this device, so it is
            // downloaded first and the marker is added only when the file is ready.
            if (notifyBuilder.type == MarkerInfo.MarkType.MARK_TEXT.ordinal ||
                    notifyBuilder.type == MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
                // When the path contains "/api/storage", everything before that marker is replaced
                // by the configured server domain; any other path is used as given.
                val imgPath = if (notify.imgPath.contains("/api/storage")) LeiaBoxEngine.getInstance().settingManager().serverDomain + notify.imgPath.substring(notify.imgPath.indexOf("/api/storage")) else notify.imgPath
                // `downloadOnly` delivers a local `File`; the marker is built inside the callback
                // and given that file's absolute path instead of the remote one.
                HiGlideApp.with(LeiaBoxUtils.getContext())
                        .load(imgPath)
                        .downloadOnly(object: CustomTarget<File>(){
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                val markNotify = generateMarker(notifyBuilder)
                                markNotify.imgPath = resource.absolutePath
                                MediaEngineHolder.getInstance().addMarker(markNotify)
                            }

                            // Nothing is kept from the download but a path string, so there is
                            // nothing to release here.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            }else if(notifyBuilder.type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
                // A relative icon path is appended to the account's slam icon URL. That URL's host
                // part, before "/hiapigw/slam/icon", is first swapped for the server domain. An
                // absolute http(s) path containing the marker gets the same host swap; other
                // absolute paths are used as they are.
                val imagePath = if (!(notify.imgPath.startsWith("https://", true)
                                || notify.imgPath.startsWith("http://", true))) {
                    val slamIconUrl = if (LeiaBoxUtils.getAccountManager().getSlamIconUrl().contains("/hiapigw/slam/icon"))
                        LeiaBoxUtils.getAccountManager().getSlamIconUrl()
                            .replace(LeiaBoxUtils.getAccountManager().getSlamIconUrl().split("/hiapigw/slam/icon")[0], LeiaBoxEngine.getInstance().settingManager().serverDomain)
                    else LeiaBoxUtils.getAccountManager().getSlamIconUrl()
                    slamIconUrl + notify.imgPath
                }
                else if (notify.imgPath.contains("/hiapigw/slam/icon"))
                    notify.imgPath.replace(notify.imgPath.split("/hiapigw/slam/icon")[0], LeiaBoxEngine.getInstance().settingManager().serverDomain)
                else notify.imgPath
                HiGlideApp.with(LeiaBoxUtils.getContext())
                        .load(imagePath)
                        .downloadOnly(object : CustomTarget<File>(){
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                val markNotify = generateMarker(notifyBuilder)
                                markNotify.imgPath = resource.absolutePath
                                MediaEngineHolder.getInstance().addMarker(markNotify)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            }else {
                // Arrow, circle and brush marks carry no file and go to the engine at once.
                val markNotify = generateMarker(notifyBuilder)
                MediaEngineHolder.getInstance().addMarker(markNotify)
            }
        }
    }

    /**
     * Copies every field of the protobuf message into the engine's own `SlamMarkNotify` entity;
     * callers may then overwrite `imgPath` with a local file.
     */
    private fun generateMarker(notify: CSync.SlamMarkNotify): SlamMarkNotify {
        return SlamMarkNotify().apply {
            colour = notify.colour
            action = notify.action
            beControlledUserId = notify.beControlUserId
            controlUserId = notify.controlUserId
            border = notify.border
            imgPath = notify.imgPath
            markType = notify.type
            posX = notify.posX
            posY = notify.posY
            radius = notify.radius
            tag = notify.tag
            textureIndex = notify.textureIndex
            textureWidth = notify.textureWidth
            textureHeight = notify.textureHeight
            textureRotation = notify.textureRotation
        }
    }

    /**
     * Removes by the notify's `controlUserId`; the second argument is true only in
     * `clearSlam2dMark`, which passes an empty id.
     */
    fun removeSlam2dMark(notify: CSync.DrawRevokeNotify) {
        if (isMySlam) {
            MediaEngineHolder.getInstance().removeMarker(notify.controlUserId, false)
        }
    }

    fun clearSlam2dMark() {
        if (isMySlam) {
            MediaEngineHolder.getInstance().removeMarker("", true)
        }
    }

    fun setBeCtrlUserId(userId: String) {
        beCtrlUserId = userId
    }

    /**
     * The picture is decoded within 1280 by 720 bounds and shown in the drag layout. The next
     * ACTION_DOWN in text or image mode commits it as a mark.
     */
    fun setImageFile(path: String) {
        val bitmap = BitmapUtils.decodeBitmapFromFilePath(path, 1280, 720)
        XLog.i(TAG, "decodeBitmapFromFilePath "+"w-"+bitmap.width+" h-"+bitmap.height)
        findViewById<DragLayout>(R.id.tv_tag).setBitmap(bitmap)
        findViewById<DragLayout>(R.id.tv_tag).visibility = VISIBLE
    }

    /**
     * Builds the two popup tabs, base and power, each with a label and an icon, in a fixed order.
     */
    private fun loadTabImageItems(): Array<ImageItem> {
        val items: ArrayList<ImageItem> = ArrayList()
        items.add(0, ImageItem(mContext.getString(R.string.label_slam_tab_base), R.drawable.ic_slam_base))
        items.add(1, ImageItem(mContext.getString(R.string.label_slam_tab_power), R.drawable.ic_slam_power))
        return items.toTypedArray()
    }

    /**
     * Built once during init. Picking an item closes the popup, stores the asset file name for
     * `genMarkNotify`, and decodes the asset for the preview and the box button. The popup is made
     * non-focusable.
     */
    private fun initPopupWindow(){
        val content = LayoutInflater.from(mContext).inflate(R.layout.popup_window, this,false)
        val viewPager: ViewPager = content.findViewById(R.id.view_pager)
        val tabPagerAdapter = TabPagerAdapter()
        tabPagerAdapter.addAll(loadTabImageItems())
        viewPager.adapter = tabPagerAdapter
        val recyclerTabLayout : RecyclerTabLayout = content.findViewById(R.id.recycler_tab_layout)
        recyclerTabLayout.setUpWithAdapter(TabIconTextAdapter(viewPager))
        tabPagerAdapter.setItemClickListener(object : TabPagerAdapter.ItemClickListener {
            override fun onItemClick(tab: Int, position: Int) {
                popupWindow?.dismiss()
                // The adapter returns an asset URI; stripping its prefix leaves the path relative
                // to the assets folder that `getAssetsBitmapFile` takes.
                val selectedIconPath = tabPagerAdapter.getAssetImagePath(tab, position)
                textureName = FileUtils.getFileName(selectedIconPath)
                XLog.i(TAG, "select icon: %s", selectedIconPath)
                selectIcon = BitmapUtils.getAssetsBitmapFile(context,
                        selectedIconPath.substringAfter("file:///android_asset/"))
                // When the decode returns null, the previous icon and button background stay in
                // place.
                if (selectIcon != null) {
                    XLog.i(TAG, "select icon width:" + selectIcon?.width + " height:" + selectIcon?.height)
                    findViewById<AppCompatImageButton>(R.id.btn_slam_box).background =
                            BitmapDrawable(resources, selectIcon)
                }
            }
        })
        popupWindow = SmartPopupWindow.Builder.build(content).createPopupWindow()
        popupWindow?.setFocusable(false)
        popupWindow?.setBackgroundDrawable(ActivityCompat.getDrawable(mContext, R.drawable.bg_slam_popup_window))
    }

    /**
     * Sizes the popup to 300 by 140 dp and anchors it to the left control panel, shifted right by
     * half that panel's width.
     */
    private fun popupWindowShow(){
        popupWindow!!.width = DeviceUtil.dip2px(300f)
        popupWindow!!.height = DeviceUtil.dip2px(140f)
        val offsetX = findViewById<ConstraintLayout>(R.id.cl_slam_left).width/2
        val offsetY = 0
        popupWindow!!.showAtAnchorView(findViewById<ConstraintLayout>(R.id.cl_slam_left),
                4, 2, offsetX, offsetY, true)
    }

    /**
     * The size is cached here rather than read in `onTouchEvent`, so normalization uses the size
     * from the last layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height
    }

    private fun hideChooseColorLayout() {
        if (findViewById<ConstraintLayout>(R.id.rl_color).getVisibility() == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.rl_color).setVisibility(View.GONE)
        }
    }

    /**
     * The five colour buttons pass fixed colour values that `setColor` maps back to icons. The
     * other buttons use `OnMultiClickListener`, and the tool buttons route through `onClick`.
     */
    private fun initListener() {
        findViewById<HiAlphaImageButton>(R.id.btn_choose_red).setOnClickListener { onColorChanged(-1353663) }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_blue).setOnClickListener { onColorChanged(-12078081) }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_green).setOnClickListener { onColorChanged(-9445747) }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_yellow).setOnClickListener { onColorChanged(-401846) }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_purple).setOnClickListener { onColorChanged(-9211938) }

        findViewById<HiAlphaImageButton>(R.id.btn_slam_fullscreen).setOnClickListener(object : OnMultiClickListener() {

            override fun onMultiClick(v: View?) {
                shrinkMenuIfNecessary()
                hideChooseColorLayout()

                // Toggles fullscreen: the side panels slide out when entering it and slide back in
                // when leaving, and the button icon follows the new mode.
                isFullscreenMode = !isFullscreenMode
                if (isFullscreenMode) hideFloatCtrlView()
                else showFloatCtrlView()

                findViewById<HiAlphaImageButton>(R.id.btn_slam_fullscreen).setImageResource(
                    if (isFullscreenMode) R.drawable.ic_slam_exitfullscreen_default
                    else R.drawable.ic_slam_fullscreen_default
                )
            }
        })
        findViewById<HiAlphaImageButton>(R.id.btn_slam_color).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val colorVisible = findViewById<ConstraintLayout>(R.id.rl_color).getVisibility()
                if (colorVisible == View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.rl_color).setVisibility(View.GONE)
                }else {
                    findViewById<ConstraintLayout>(R.id.rl_color).setVisibility(View.VISIBLE)
                }
            }
        })

        // Undo and clear are delegated to the listener; this view removes no marks itself.
        findViewById<HiAlphaImageButton>(R.id.btn_slam_revoke).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                eventListener.removeMark()
                hideChooseColorLayout()
            }
        })

        findViewById<HiAlphaImageButton>(R.id.btn_slam_clear).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                eventListener.clearMark()
                hideChooseColorLayout()
            }
        })

        // Both the toolbar close button and the guide close button end the session the same way,
        // through `onFree`.
        findViewById<HiAlphaImageButton>(R.id.btn_slam_close).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                shrinkMenuIfNecessary()
                eventListener.onFree(controllingParty, beCtrlUserId)
            }
        })

        findViewById<HiAlphaImageButton>(R.id.btn_slam_screenshot).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                shrinkMenuIfNecessary()
                hideChooseColorLayout()
                eventListener.saveSlamScene(beCtrlUserId)
            }
        })
        findViewById<HiAlphaImageButton>(R.id.btn_guide_close).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                shrinkMenuIfNecessary()
                eventListener.onFree(controllingParty, beCtrlUserId)
            }
        })
        // These buttons share `onClick`, which picks the tool from the view that was tapped.
        findViewById<AppCompatImageButton>(R.id.btn_slam_text).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.btn_slam_picture).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.btn_slam_box).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setOnClickListener(this)
        // Taps on the arrow, circle and brush items of the expanded menu arrive in
        // `processNewOperation`.
        findViewById<ExpandedMenu>(R.id.expanded_menu).setExpandedItemClick(this)
    }

    /**
     * Each flag is true from the start of a slide animation until its duration has passed. While
     * it is set, the opposite animation is not started.
     */
    @Volatile
    private var exitAnimationFlag = false
    @Volatile
    private var enterAnimationFlag = false
    /**
     * The panel plays the exit animation and is set to GONE only after the animation's duration,
     * so it stays visible while it slides out.
     */
    private fun executeExitAnimations(imageView: View?, animationId: Int) {
        val animation = AnimationUtils.loadAnimation(mContext, animationId)
        imageView?.startAnimation(animation)
        exitAnimationFlag = true
        imageView?.postDelayed(Runnable {
            exitAnimationFlag = false
            imageView.visibility = View.GONE
            imageView.clearAnimation()
        }, animation.duration)
    }

    private fun executeEnterAnimations(imageView: View?, animationId: Int) {
        val animation = AnimationUtils.loadAnimation(mContext, animationId)
        imageView?.startAnimation(animation)
        enterAnimationFlag = true
        // A view whose tag is Boolean true is animated but left hidden; a null tag makes it
        // visible.
        if (imageView?.tag as Boolean? != true) imageView?.visibility = View.VISIBLE

        imageView?.postDelayed(Runnable {
            enterAnimationFlag = false
            imageView.clearAnimation()
        }, animation.duration)
    }

    /**
     * Hiding is skipped while an enter animation is still running; `showFloatCtrlView` likewise
     * skips showing during an exit.
     */
    private fun hideFloatCtrlView() {
        if (!enterAnimationFlag) {
            executeExitAnimations(findViewById<ConstraintLayout>(R.id.cl_slam_left), R.anim.slide_left_fade_out)
            executeExitAnimations(findViewById<ConstraintLayout>(R.id.cl_slam_right), R.anim.slide_right_fade_out)
        }
    }

    private fun showFloatCtrlView() {
        if (!exitAnimationFlag) {
            executeEnterAnimations(findViewById<ConstraintLayout>(R.id.cl_slam_left), R.anim.slide_left_fade_in)
            executeEnterAnimations(findViewById<ConstraintLayout>(R.id.cl_slam_right), R.anim.slide_right_fade_in)
        }
    }


    /**
     * While the drag layout is showing, tool taps are ignored, so an open text or image is not
     * switched mid-edit. The top bar is still refreshed for the current `type`.
     */
    override fun onClick(v: View?) {
        if(findViewById<DragLayout>(R.id.tv_tag).visibility != View.VISIBLE) {
            when (v) {
                findViewById<AppCompatImageButton>(R.id.btn_slam_operation) -> {
                    processCommonOperation()
                }

                // Tapping the box button selects the icon tool and toggles the icon picker.
                findViewById<AppCompatImageButton>(R.id.btn_slam_box) -> {
                    type = MarkerInfo.MarkType.MARK_ICON.ordinal
                    if (popupWindow?.isShowing!!) {
                        popupWindow?.dismiss()
                    } else {
                        popupWindowShow()
                    }
                }

                findViewById<AppCompatImageButton>(R.id.btn_slam_text) -> {
                    type = MarkerInfo.MarkType.MARK_TEXT.ordinal
                }
                // Selects image mode and asks the listener for a photo; the drag layout then shows
                // it once `setImageFile` is called.
                findViewById<AppCompatImageButton>(R.id.btn_slam_picture) -> {
                    type = MarkerInfo.MarkType.MARK_IMAGE.ordinal
                    eventListener.selectPhoto()
                }
            }
        }
        updateTopLayout(type)
        hideChooseColorLayout()
    }

    /**
     * Maps the button's tag back to the matching tool. The first tap only reveals the arrow hint;
     * later taps open or close the tool menu.
     */
    private fun processCommonOperation() {
        if (findViewById<AppCompatImageButton>(R.id.btn_slam_operation).tag != null) {
            val visible = findViewById<AppCompatImageButton>(R.id.btn_slam_operation).tag
            when (visible) {
                ARROW_OPERATION -> type = MarkerInfo.MarkType.MARK_ARROW.ordinal
                CIRCLE_OPERATION -> type = MarkerInfo.MarkType.MARK_CIRCLE.ordinal
                BRUSH_OPERATION -> type = MarkerInfo.MarkType.MARK_BRUSH.ordinal
            }
        }
        if (findViewById<ImageView>(R.id.arrow_hint).visibility == View.VISIBLE) {
            if (!findViewById<ExpandedMenu>(R.id.expanded_menu).isOpen()) spreadToolbarMenu()
            else shrinkToolbarMenu()
        } else {
            findViewById<ImageView>(R.id.arrow_hint).visibility = View.VISIBLE
        }
    }

    /**
     * The hint arrow turns to 180 degrees over 200 ms to show the menu is open;
     * `shrinkToolbarMenu` turns it back to 0.
     */
    private fun spreadToolbarMenu() {
        findViewById<ExpandedMenu>(R.id.expanded_menu).spread()
        findViewById<ImageView>(R.id.arrow_hint).animate().rotation(180f).setDuration(200).start()
    }

    /**
     * The timer is posted only when the guide was not already showing, so repeated lost-tracking
     * callbacks do not queue several failure toasts.
     */
    internal fun processResetGuideAnim(){
        if(findViewById<ConstraintLayout>(R.id.lay_guide).visibility != View.VISIBLE) {
            mHandler.postDelayed(mRunnable, waitTime)
        }
        findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.GONE
        if (popupWindow?.isShowing!!) popupWindow?.dismiss()
    }

    /**
     * Runs only while the guide is shown. If the Lottie view is already hidden from an earlier
     * success, the toolbar returns at once. If the animation is playing, it fades out over
     * `guideHideAnim`'s duration before the toolbar returns. The failure timer is cancelled in
     * every case.
     */
    internal fun processGuideAnim(state: Int){
        if(findViewById<ConstraintLayout>(R.id.lay_guide).visibility == View.VISIBLE) {
            if (findViewById<LottieAnimationView>(R.id.guide_anim).visibility != View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.VISIBLE
            } else if (findViewById<LottieAnimationView>(R.id.guide_anim).isAnimating) {
                XLog.i(TAG, "tracking set anim")
                findViewById<LottieAnimationView>(R.id.guide_anim).pauseAnimation()
                findViewById<LottieAnimationView>(R.id.guide_anim).startAnimation(guideHideAnim)
                findViewById<LottieAnimationView>(R.id.guide_anim).postDelayed(Runnable {
                    findViewById<LottieAnimationView>(R.id.guide_anim).clearAnimation()
                    findViewById<LottieAnimationView>(R.id.guide_anim).pauseAnimation()
                    findViewById<LottieAnimationView>(R.id.guide_anim).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.GONE
                    // Changing the text here means a later return of the guide through
                    // `processResetGuideAnim` shows the move-slowly hint instead of the initial
                    // one.
                    findViewById<TextView>(R.id.guide_tv).text = resources.getString(R.string.move_slowly)
                    findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.VISIBLE
                    updateTopLayout(type)
                    // State 1 shows the success toast and state 3 does not; both hide the guide.
                    if (state != 3) {
                        ToastUtils.show(R.string.scan_success)
                    }
                }, guideHideAnim.duration)
            }
            mHandler.removeCallbacks(mRunnable)
        }
    }

    /**
     * Highlights the button for the given tool and resets the others to their default images. The
     * icon branch leaves `btn_slam_box` alone, so the picked icon bitmap stays as its background.
     * The text, icon and image branches also collapse the menu and hide the hint arrow.
     */
    private fun updateTopLayout(type: Int) {
        // The drag layout receives the tool type before the buttons change.
        findViewById<DragLayout>(R.id.tv_tag).setType(type)
        if (type == -1) {
            findViewById<ImageView>(R.id.arrow_hint).visibility = View.GONE
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_arrow_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkType.MARK_ARROW.ordinal) {
            findViewById<ImageView>(R.id.arrow_hint).visibility = View.VISIBLE
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_arrow_selected)
            findViewById<AppCompatImageButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkType.MARK_CIRCLE.ordinal) {
            findViewById<ImageView>(R.id.arrow_hint).visibility = View.VISIBLE
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_circle_selected)
            findViewById<AppCompatImageButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkType.MARK_ICON.ordinal) {
            shrinkMenuIfNecessary()
            findViewById<ImageView>(R.id.arrow_hint).visibility = View.GONE
            findViewById<AppCompatImageButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
            updateOperationButtonUI()
        } else if (type == MarkType.MARK_BRUSH.ordinal) {
            findViewById<ImageView>(R.id.arrow_hint).visibility = View.VISIBLE
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_free_brush_selected)
            findViewById<AppCompatImageButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkType.MARK_TEXT.ordinal) {
            shrinkMenuIfNecessary()
            findViewById<ImageView>(R.id.arrow_hint).visibility = View.GONE
            findViewById<AppCompatImageButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_selected)
            findViewById<AppCompatImageButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
            updateOperationButtonUI()
        }else if (type == MarkType.MARK_IMAGE.ordinal) {
            shrinkMenuIfNecessary()
            findViewById<ImageView>(R.id.arrow_hint).visibility = View.GONE
            findViewById<AppCompatImageButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_selected)
            findViewById<AppCompatImageButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<AppCompatImageButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            updateOperationButtonUI()
        }
    }

    /**
     * When another tool is active, the operation button shows the unselected image of whichever of
     * arrow, circle or brush its tag holds.
     */
    private fun updateOperationButtonUI() {
        if (findViewById<AppCompatImageButton>(R.id.btn_slam_operation).tag != null) {
            val visible = findViewById<AppCompatImageButton>(R.id.btn_slam_operation).tag
            when (visible) {
                ARROW_OPERATION -> findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_arrow_default)
                CIRCLE_OPERATION -> findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_circle_default)
                BRUSH_OPERATION -> findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_free_brush_default)
            }
        }
    }

    /**
     * Turns an index into a colour through `PenColor`, then applies it the same way a colour
     * button does.
     */
    fun setColorIndex(index: Int) {
        val color = PenColor.getColorByIndex(index)
        setColor(color)
    }

    /**
     * Only the five values used by the colour buttons change the icon; any other colour is still
     * stored and sent, but the icon keeps its old image.
     */
    private fun setColor(color: Int) {
        mCurColor = color
        when (color) {
            -12078081 -> findViewById<HiAlphaImageButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_blue)
            -9211938 -> findViewById<HiAlphaImageButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_purple)
            -1353663 -> findViewById<HiAlphaImageButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_red)
            -401846 -> findViewById<HiAlphaImageButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_yellow)
            -9445747 -> findViewById<HiAlphaImageButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_green)
        }
    }

    /**
     * Closing the palette before refreshing keeps the panel and the tool highlight in step after
     * each pick.
     */
    private fun onColorChanged(color: Int) {
        findViewById<ConstraintLayout>(R.id.rl_color).setVisibility(View.GONE)
        setColor(color)
        updateTopLayout(type)
    }

    /**
     * Every touch is consumed. Positions are sent as fractions of the view's size: on a 1000 px
     * wide view, x = 250 becomes rx = 0.25.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val x = event.x
        val y = event.y
        // Touches outside the view are consumed and ignored, except an up, which is clamped to the
        // edge. This keeps rx and ry within 0..1 for everything below.
        if ((x < 0 || x > viewWidth || y < 0 || y > viewHeight) && event.action != MotionEvent.ACTION_UP) {
            return true
        }
        val rx = x.coerceIn(0f, viewWidth.toFloat()) / viewWidth
        val ry = y.coerceIn(0f, viewHeight.toFloat()) / viewHeight
        // Stored so the next `onDraw` knows whether a drag preview is in progress.
        currentAction = event.action
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Any new touch closes an open tool menu first.
                shrinkMenuIfNecessary()
                // Brush strokes send a point on down, on throttled moves and on up. Arrow, circle
                // and icon marks are sent only on up.
                if (type == MarkerInfo.MarkType.MARK_BRUSH.ordinal) {
                    val markNotify = genMarkNotify(rx, ry, MarkerInfo.MarkAction.ACTION_DOWN.ordinal)
                    if (isMySlam) {
                        addSlam2dMark(markNotify)
                    } else {
                        eventListener.addSlamMark(markNotify)
                    }
                    lastBrushPointTime = System.currentTimeMillis()
                }else if (type == MarkerInfo.MarkType.MARK_TEXT.ordinal || type == MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
                    if (findViewById<DragLayout>(R.id.tv_tag).visibility == VISIBLE) {
                        // While text is being edited, the first outside tap hides the keyboard and
                        // restores the status bar; if the keyboard really was hidden, the tap ends
                        // there and nothing is committed.
                        if (findViewById<DragLayout>(R.id.tv_tag).hasFocus() && findViewById<DragLayout>(R.id.tv_tag).windowToken != null) {
                            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            val res = imm.hideSoftInputFromWindow(findViewById<DragLayout>(R.id.tv_tag).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                            DeviceUtil.switchStatusBar(context as AppCompatActivity, true)
                            if (res) return true
                        }
                        findViewById<DragLayout>(R.id.tv_tag).clearFocus()
                        // The drag layout's bitmap is written to a PNG named after the current
                        // time, and that file path becomes the mark's `imgPath`.
                        val path = LeiaBoxUtils.getSettingManager().photoDir + File.separator + System.currentTimeMillis() + ".png"
                        BitmapUtils.saveBitmapToSDCardPNG(findViewById<DragLayout>(R.id.tv_tag).getBitmap(), path)
                        // The mark is placed at the drag layout's centre: a 200 px wide layout at
                        // x = 300 on a 1000 px view gives (100 + 300) / 1000 = 0.4.
                        val markX = (0.5f * findViewById<DragLayout>(R.id.tv_tag).width + findViewById<DragLayout>(R.id.tv_tag).x) / viewWidth
                        val markY = (0.5f * findViewById<DragLayout>(R.id.tv_tag).height + findViewById<DragLayout>(R.id.tv_tag).y) / viewHeight
                        // The size includes the user's scaling: scaleX 1.5 on a 200 px wide child
                        // over a 1000 px view gives 0.3.
                        val textureWidth = findViewById<DragLayout>(R.id.tv_tag).scaleX * findViewById<DragLayout>(R.id.tv_tag).currentView().width * 1.0f / viewWidth
                        val textureHeight = findViewById<DragLayout>(R.id.tv_tag).scaleY * findViewById<DragLayout>(R.id.tv_tag).currentView().height * 1.0f / viewHeight
                        val markNotify = genMarkNotify(markX, markY, MarkerInfo.MarkAction.ACTION_DOWN.ordinal, path, textureWidth, textureHeight, findViewById<DragLayout>(R.id.tv_tag).rotation)
                        if (isMySlam) {
                            addSlam2dMark(markNotify)
                        } else {
                            eventListener.addSlamMark(markNotify)
                        }
                        findViewById<DragLayout>(R.id.tv_tag).visibility = GONE
                    } else if (findViewById<DragLayout>(R.id.tv_tag).visibility != VISIBLE && type == MarkerInfo.MarkType.MARK_TEXT.ordinal) {
                        findViewById<DragLayout>(R.id.tv_tag).visibility = VISIBLE
                        findViewById<DragLayout>(R.id.tv_tag).setTextBgColor(mCurColor)
                        if (mCurColor == -401846) {
                            findViewById<DragLayout>(R.id.tv_tag).setTextColor(Color.BLACK)
                        }else {
                            findViewById<DragLayout>(R.id.tv_tag).setTextColor(Color.WHITE)
                        }
                    }
                }
                // Recorded for every tool; circle and icon geometry and the drag preview measure
                // from this point.
                touchDownPoint.x = rx
                touchDownPoint.y = ry
            }
            // Text and image marks are committed on down, so an up in those modes sends nothing.
            MotionEvent.ACTION_UP -> {
                if ((type != MarkerInfo.MarkType.MARK_TEXT.ordinal) && (type != MarkerInfo.MarkType.MARK_IMAGE.ordinal)) {
                    val markNotify = genMarkNotify(rx, ry, MarkerInfo.MarkAction.ACTION_UP.ordinal)
                    if (isMySlam) {
                        addSlam2dMark(markNotify)
                    } else {
                        eventListener.addSlamMark(markNotify)
                    }
                    XLog.i(TAG, "addSlamMark posX:${markNotify.posX} posY:${markNotify.posY} radius:${markNotify.radius}")
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Throttles brush points: after a point sent at 1000 ms, a move at 1050 ms is
                // dropped and one at 1120 ms is sent.
                if (type == MarkerInfo.MarkType.MARK_BRUSH.ordinal) {
                    val curTime = System.currentTimeMillis()
                    if (curTime - lastBrushPointTime > BRUSH_STEP) {
                        val markNotify = genMarkNotify(rx, ry, MarkerInfo.MarkAction.ACTION_MOVE.ordinal)
                        if (isMySlam) addSlam2dMark(markNotify) else eventListener.addSlamMark(markNotify)
                        lastBrushPointTime = curTime
                    }
                }
                // Kept in normalized form; `onDraw` scales it back to pixels for the preview.
                touchMovePoint.x = rx
                touchMovePoint.y = ry
                XLog.i(TAG, "onTouchEvent currentAction:$currentAction")
            }
        }
        // Asks for a redraw after every handled event so the circle or icon preview follows the
        // finger.
        postInvalidate()
        return true
    }

    private fun shrinkMenuIfNecessary() {
        if (findViewById<ExpandedMenu>(R.id.expanded_menu).isOpen()) shrinkToolbarMenu()
    }

    /**
     * Each ACTION_DOWN begins a new tag from `myUserId` and an increasing counter. For circle and
     * icon the position becomes the midpoint between touch-down and the current point, and the
     * radius is half their distance.
     */
    private fun genMarkNotify(rx: Float, ry: Float, action: Int, imgPath: String? = textureName, textureWidth: Float = 0f, textureHeight: Float = 0f, rotation: Float = 0f): CSync.SlamMarkNotify {
        if (action == MarkerInfo.MarkAction.ACTION_DOWN.ordinal) {
            tag = myUserId + brushCount
            XLog.i(TAG, "brush tag:$tag")
            brushCount++
        }
        val builder = CSync.SlamMarkNotify.newBuilder()
        var posX = rx
        var posY = ry
        var radius = 1.0f
        // circles and icons are centred between the touch-down point and the current point
        if ((type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal) or (type == MarkerInfo.MarkType.MARK_ICON.ordinal)) {
            var dx = abs(touchDownPoint.x - posX)
            // The vertical gap is rescaled to width units so the radius is measured in fractions
            // of the view width. On a 1000 by 500 view, a 0.4 vertical drag counts as 0.2 and
            // gives radius 0.1.
            var dy = abs(touchDownPoint.y - posY) * viewHeight / viewWidth
            // Example: down (0.2, 0.3), up (0.6, 0.3) gives dx = 0.4, radius 0.2 and centre (0.4,
            // 0.3).
            radius = sqrt(dx * dx + dy * dy) / 2
            // A tap without dragging would give radius 0, so the radius is kept at 0.02 or more.
            if (radius < 0.02) radius = 0.02f
            posX = (touchDownPoint.x + posX) / 2
            posY = (touchDownPoint.y + posY) / 2
        }
        builder.setPosX(posX)
        builder.setPosY(posY)
        builder.setTextureIndex(0)
        builder.setRadius(radius)
        builder.setColour(mCurColor)
        builder.setBeControlUserId(beCtrlUserId)
        builder.action = action
        builder.setTag(tag)
        builder.type = type
        // The controlling user is always this device's own id from the conference config,
        // whichever side sends the mark.
        builder.controlUserId = MiriRenPS.conferenceConfig.selfUserId
        builder.imgPath = imgPath
        builder.setTextureWidth(textureWidth)
        builder.setTextureHeight(textureHeight)
        builder.setTextureRotation(rotation)
        return builder.build()
    }

    /**
     * Draws a live preview only during a move (action 2 is `ACTION_MOVE`), in pixels. Down (0.2,
     * 0.3) and move (0.6, 0.3) on a 1000 px wide view give centre x 400 and radius 200 px, which
     * is 0.2 times the view width, matching `genMarkNotify`.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (currentAction == 2) {
            val dx = abs(touchDownPoint.x - touchMovePoint.x) * viewWidth
            val dy = abs(touchDownPoint.y - touchMovePoint.y) * viewHeight
            val posX = (touchDownPoint.x + touchMovePoint.x) / 2 * viewWidth
            val posY = (touchDownPoint.y + touchMovePoint.y) / 2 * viewHeight
            val radius = sqrt(dx * dx + dy * dy) / 2
            XLog.i(TAG, "onDraw: posX:" + posX + " posY:" + posY + " radius:" + radius)
            if (type == MarkType.MARK_CIRCLE.ordinal){
                mPaint.color = mCurColor
                canvas.drawCircle(posX, posY, radius, mPaint)
            }else if (type == MarkType.MARK_ICON.ordinal){
                mRectF.left = posX - radius
                mRectF.top = posY - radius
                mRectF.right = posX + radius
                mRectF.bottom = posY + radius
                // The icon is stretched into the square that bounds the preview circle.
                if (selectIcon != null) canvas.drawBitmap(selectIcon!!, null, mRectF, mPaint)
            }
        }
    }

    /**
     * A menu pick sets the tool, highlights the operation button, stores the tool in the button's
     * tag for later taps, and closes the menu.
     */
    override fun processNewOperation(id: Int) {
        if (id == R.id.arrow) {
            type = MarkerInfo.MarkType.MARK_ARROW.ordinal
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_arrow_selected)
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setTag(ARROW_OPERATION)
            shrinkToolbarMenu()
        } else if (id == R.id.circle) {
            type = MarkerInfo.MarkType.MARK_CIRCLE.ordinal
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_circle_selected)
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setTag(CIRCLE_OPERATION)
            shrinkToolbarMenu()
        } else if (id == R.id.brush) {
            type = MarkerInfo.MarkType.MARK_BRUSH.ordinal
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_free_brush_selected)
            findViewById<AppCompatImageButton>(R.id.btn_slam_operation).setTag(BRUSH_OPERATION)
            shrinkToolbarMenu()
        }
    }

    /**
     * Closes the menu and turns the hint arrow back to point down over 200 ms.
     */
    private fun shrinkToolbarMenu() {
        findViewById<ExpandedMenu>(R.id.expanded_menu).shrink()
        findViewById<ImageView>(R.id.arrow_hint).animate().rotation(0f).setDuration(200).start()
    }

    /**
     * Implemented by the host. It receives marks to send when this side does not run the session,
     * and handles undo, clear, screenshot, photo picking and leaving.
     */
    interface SlamMarkEventListener {
        fun addSlamMark(notify: CSync.SlamMarkNotify)
        fun removeMark()
        fun clearMark()
        fun saveSlamScene(beCtrlUserId: String)
        fun selectPhoto()
        fun onFree(isHost: Boolean, beCtrlUserId: String)
    }
}
