/*
 * Draws animated tap markers for the local user and for a remote party, and holds a colour palette
 * for the local marker. When a finger is released inside the view, the position becomes a
 * SyncMarkNotify with coordinates as fractions of the view size, is sent through PointerListener,
 * and is animated by myPointer. Remote marks arrive through addPoint, are scaled back to this
 * view's pixels and are animated by otherPointer. Each Pointer ticks every TIME_STEP ms on a
 * background executor and hands each tick to a main-looper handler, which updates circle sizes and
 * alphas and invalidates the layout until LAST_TIME. setPointerListener must be called before the
 * first release or free click, because pointerListener is lateinit.
 */
package com.cysavan.presentation.ui.widget.media

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync.CSync.SyncMarkNotify
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.entity.media.PenColor

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PointerLayout(mContext: Context, attrs: AttributeSet) : ConstraintLayout(mContext, attrs) {

    /**
     * Each pointer has its own executor, so a local tap and a remote mark can animate at the same
     * time.
     */
    private var myPointer:Pointer
    private var otherPointer:Pointer
    /**
     * Starts at 2f and is replaced in init by the display density. Pointer.draw multiplies radii
     * by it.
     */
    private var dpi = 2f
    private var beCtrlUserId = ""
    /**
     * Both sizes stay 0 until the first onLayout. Touch and addPoint convert coordinates with
     * whatever size is cached.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private var mCurColor = -1353663
    private lateinit var pointerListener:PointerListener
    private var controllingParty = false

    init {
        LayoutInflater.from(mContext).inflate(R.layout.view_incall_pointer, this)
        myPointer = Pointer()
        otherPointer= Pointer()
        initListener()
        setWillNotDraw(false)
        setDip(mContext.resources.displayMetrics.density)
    }

    fun addPoint(mark: SyncMarkNotify) {
        // Reverses the normalisation in onTouchEvent. For example, posX 0.25 on an 800 px wide
        // view gives x 200. The mark's colour is used as is.
        val x = (mark.posX * viewWidth).toInt()
        val y = (mark.posY * viewHeight).toInt()
        otherPointer.initCircle(x.toFloat(), y.toFloat())
        otherPointer.setColor(mark.colour)
        otherPointer.startDraw()
    }

    fun setControllingParty(controlling: Boolean) {
        this.controllingParty = controlling
    }

    fun setPointerListener(listener: PointerListener) {
        this.pointerListener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Refreshed on every layout pass, so conversions follow the current size after a resize.
        viewWidth = width
        viewHeight = height
    }

    private fun setDip(dip: Float) {
        XLog.d(TAG, "setDip %f", dip)
        this.dpi = dip
    }

    // 设置被控人id
    fun setBeCtrlUserId(userId: String) {
        this.beCtrlUserId = userId
    }

    /**
     * Each swatch passes a fixed int to onColorChanged. The same five values are matched in
     * setColor and setColorBtnSelected, so a new swatch has to be added to both of those when
     * blocks.
     */
    private fun initListener() {
        // color choose
        findViewById<HiAlphaImageButton>(R.id.btn_choose_red).setOnClickListener { onColorChanged(-1353663) }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_blue).setOnClickListener { onColorChanged(-12078081) }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_green).setOnClickListener { onColorChanged(-9445747) }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_purple).setOnClickListener { onColorChanged(-9211938) }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_yellow).setOnClickListener { onColorChanged(-401846) }

        // pointer choose
        findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setOnClickListener { onColorClick() }
        findViewById<HiAlphaImageButton>(R.id.btn_free_pointer).setOnClickListener { onFreeClicked() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        myPointer.draw(canvas)
        otherPointer.draw(canvas)
    }

    /**
     * Returns true for every event so the gesture stays with this view through ACTION_UP. Only
     * ACTION_UP does anything.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val eventX = event.x
        val eventY = event.y
        // Example: a release at (540, 960) in a 1080x1920 view gives rx 0.5 and ry 0.5.
        val rx = eventX.toDouble() / viewWidth
        val ry = eventY.toDouble() / viewHeight
        val action = event.action
        if (action == MotionEvent.ACTION_UP) {
            // The bounds are inclusive. If the finger is dragged off the view before release,
            // nothing is sent or drawn.
            if (eventX >= 0 && eventX <= viewWidth && eventY >= 0 && eventY <= viewHeight) {
                pointerListener.onPoint(SyncMarkNotify.newBuilder().apply {
                    posX = rx.toFloat()
                    posY = ry.toFloat()
                    colour = myPointer.paintColor
                    beControlUserId = beCtrlUserId
                    controlUserId = LeiaBoxEngine.getInstance().accountManager().userInfo.userID;
                }.build())
                // The mark is sent before the local animation starts. startDraw reuses the running
                // executor if there is one.
                myPointer.initCircle(eventX, eventY)
                myPointer.startDraw()
                performClick()

            }
        }
        return true
    }

    fun setColorIndex(index: Int) {
        setColor(PenColor.getColorByIndex(index))
    }

    /**
     * Only the five palette values change the toggle icon; any other colour leaves the icon as it
     * was. Paint.setColor also replaces the paint's alpha, so the outer alpha is reset to 0
     * afterwards and the outer circle stays hidden until the next tick sets it.
     */
    private fun setColor(color: Int) {
        mCurColor = color
        when (mCurColor) {
            -12078081 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_blue)
            -9445747 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_green)
            -9211938 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_purple)
            -1353663 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_red)
            -401846 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_yellow)
        }
        myPointer.setColor(color)
        myPointer.outerPaint.alpha = 0
    }

    /**
     * Matches against myPointer.paintColor instead of mCurColor, so the toggle icon shows the
     * colour the pointer actually draws with.
     */
    private fun setColorBtnSelected() {
        when (myPointer.paintColor) {
            -12078081 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_blue)
            -9445747 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_green)
            -9211938 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_purple)
            -1353663 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_red)
            -401846 -> findViewById<HiAlphaImageButton>(R.id.btn_pointer_color).setBackgroundResource(R.drawable.icon_colouring_yellow)
        }
    }

    private fun onColorClick() {
        // Both INVISIBLE and GONE count as hidden here, so after a swatch hides the palette with
        // GONE, the next click shows it again.
        val visible = findViewById<ConstraintLayout>(R.id.rl_color).visibility==VISIBLE
        findViewById<ConstraintLayout>(R.id.rl_color).visibility = if(visible) INVISIBLE else VISIBLE
        setColorBtnSelected()
    }

    private fun onFreeClicked() {
        // controllingParty is passed as the isHost argument.
        pointerListener.onFree(controllingParty)
        findViewById<ConstraintLayout>(R.id.rl_color).visibility = INVISIBLE
        setColorBtnSelected()
    }

    private fun onColorChanged(color: Int) {
        findViewById<ConstraintLayout>(R.id.rl_color).visibility = GONE
        setColor(color)
    }


    /**
     * A two-circle marker: an outer ring that grows and fades, and an inner disc that fades in and
     * then out. Each frame is driven by the handler, and startDraw and initCircle restart the
     * animation.
     */
    inner class Pointer {
        private var mBrushSize = 1
        var paintColor = -12078081
        private var outerRadius=0
        private var outerAlpha=127
        private var innerRadius=0
        private var innerAlpha=0
        private var x=0
        private var y=0
        private var timeNow=0
        private lateinit var innerPaint: Paint
        lateinit var outerPaint: Paint
        private var scheduledExecutorService: ScheduledThreadPoolExecutor? = null

        init {
            initPaint()
        }

        /**
         * Resets both radii to 15, outerAlpha to 127, innerAlpha to 0 and timeNow to 0. If an
         * animation is already running, its executor keeps going with this new circle.
         */
        fun initCircle(x: Float, y: Float) {
            this.x = x.toInt()
            this.y = y.toInt()
            outerRadius = RADIUS
            innerRadius = RADIUS
            outerAlpha = 127
            innerAlpha = 0
            timeNow = 0
            mBrushSize = (outerRadius / 4).toDouble().toInt()
        }

        private fun initPaint() {
            //低透明的圆
            outerPaint = Paint()
            outerPaint.isAntiAlias = true
            outerPaint.style = Paint.Style.FILL
            outerPaint.alpha = 1
            outerPaint.color = paintColor
            innerPaint = Paint()
            innerPaint.isAntiAlias = true
            innerPaint.style = Paint.Style.FILL
            innerPaint.alpha = 1
            innerPaint.color = paintColor
        }

        fun setColor(color: Int) {
            paintColor = color
            outerPaint.color = color
            innerPaint.color = color
        }

        fun flushState() {
            // timeNow is advanced before the updates, so the first tick computes with 30.
            timeNow += TIME_STEP
            flushInnerCircle()
            flushOuterCircle()
        }

        private fun flushInnerCircle() {
            // 0.6375 * 30 truncates to 19 per tick. From timeNow 30 to 390 (13 ticks) the alpha
            // climbs to 247. After 400 it drops by 19 per tick and stops at 0.
            val alSpeed = 0.6375

            // the inner circle fades in for the first half of the animation, then fades out
            if (timeNow > LAST_TIME / 2) {
                innerAlpha -= (alSpeed * TIME_STEP).toInt()
            } else {
                innerAlpha += (alSpeed * TIME_STEP).toInt()
            }
            if (innerAlpha < 0) {
                innerAlpha = 0
            }
            innerPaint.alpha = innerAlpha
        }


        private fun flushOuterCircle() {
            // Per tick the radius grows by 1 (1.5 truncated) and the alpha falls by 7 (7.65
            // truncated). Starting from 127, the alpha reaches 1 after 18 ticks and is clamped to
            // 0 on the 19th, at timeNow 570.
            val rSpeed = 0.05
            val alSpeed = 0.255
            outerRadius += (rSpeed * TIME_STEP).toInt()
            outerAlpha -= (alSpeed * TIME_STEP).toInt()
            if (outerAlpha < 0) {
                outerAlpha = 0
            }
            mBrushSize = (outerRadius / 4 * dpi).toInt()
            outerPaint.alpha = outerAlpha
        }


        fun startDraw() {
            // The background thread only reads timeNow and posts messages. Every change to pointer
            // state happens on the main thread through handler.
            if (scheduledExecutorService == null) {
                val executor = ScheduledThreadPoolExecutor(1)
                scheduledExecutorService = executor
                executor.scheduleAtFixedRate({
                    if (timeNow < LAST_TIME) {
                        handler.sendEmptyMessage(0)
                    } else {
                        // After timeNow reaches LAST_TIME, every tick posts a stop until the
                        // shutdown runs. The main thread checks timeNow again because initCircle
                        // may have reset it in the meantime, and the identity check turns later
                        // posts, made after this executor was replaced, into no-ops.
                        handler.post {
                            if (timeNow >= LAST_TIME && scheduledExecutorService === executor) {
                                executor.shutdownNow()
                                scheduledExecutorService = null
                                // clear() does not invalidate, so the last frame stays until the
                                // next redraw.
                                clear()
                            }
                        }
                    }
                }, 0, TIME_STEP.toLong(), TimeUnit.MILLISECONDS)
            }

        }

        // 清除画布
        fun clear() {
            innerRadius=0
            outerRadius=0
        }


        fun draw(canvas:Canvas){
            // Radii are scaled by density: RADIUS 15 at density 3 draws 45 px. The inner disc is
            // drawn over the outer ring.
            canvas.drawCircle(x.toFloat(), y.toFloat(), outerRadius * dpi,
                outerPaint
            )
            canvas.drawCircle(x.toFloat(), y.toFloat(), innerRadius * dpi,
                innerPaint
            )

        }

         /**
          * Each message is one animation tick. Invalidating the whole layout makes onDraw repaint
          * both pointers.
          */
         private val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                flushState()
                this@PointerLayout.invalidate()
            }
        }

    }

    interface PointerListener{
        fun onPoint(mark: SyncMarkNotify)
        fun onFree(isHost:Boolean)
    }
    companion object {
        private const val TAG = "PointerLayoutTAG"
        private const val TIME_OUTER = 500
        private const val MAX_ALPHA = 255
        private const val RADIUS = 15
        private const val RADIUS_OUTER = 40
        /**
         * Times are in milliseconds. At TIME_STEP 30, an 800 ms animation runs for about 27 ticks.
         */
        private const val LAST_TIME = 800

        private const val TIME_STEP = 30
    }


}
