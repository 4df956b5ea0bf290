/*
 * Provides a drawing layer over a call view. The user picks a pen color and brush size from
 * toolbar panels and draws with touch. Each finished stroke goes to the listener as a
 * DrawDataWebNotify whose points are fractions of the view size. Strokes received from elsewhere
 * are replayed by drawOnePath onto the same off-screen bitmap, which onDraw copies to the screen,
 * adding a border in mode 1. onRevoke and onRecover rebuild that bitmap from whole lists of
 * strokes after clearData drops it.
 */
package com.cysavan.presentation.ui.widget.media

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync.CSync.DrawDataArrayNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawDataWebNotify
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.entity.media.PenColor
import com.cysavan.publiclib.utils.CoordinateUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.ScreenUtils

/**
 * Takes an AttributeSet, so it is meant to be inflated from XML; the inflating context must be an
 * Activity because the save dialog casts it to one.
 */
class GraffitiLayout(context:Context, attrs: AttributeSet):ConstraintLayout(context, attrs) {
  companion object {
    private const val TAG = "GraffitiLayout"
    /**
     * Brush sizes are in dp: the size buttons set 2, 6, 10 or 20, and drawing multiplies by dpi,
     * so size 6 at density 3 gives an 18 px stroke.
     */
    private const val DEFAULT_BRUSH_SIZE = 2
    /**
     * Smallest move, in dp, that adds a new point to the local stroke.
     */
    private const val MIN_DISTANCE = 5f
    const val EXIT_SAVE_FILENAME = "last_exit_save_filename.jpg"
  }
  private lateinit var mContext: Context
  /**
   * Display density, read once in init; it scales stroke widths and the move threshold.
   */
  private var dpi: Float = 0f
  /**
   * Starts at the value the red button passes, so the default pen matches that button.
   */
  private var mCurColor = -1353663
  private var mBrushSize = DEFAULT_BRUSH_SIZE
  /**
   * lateinit: any toolbar button or finished stroke used before setEventListener throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var eventListener: GraffitiEventListener

  private enum class ChooseMode{
    Color,
    Size,
  }
  interface GraffitiEventListener {
    fun onePath(notify :  DrawDataWebNotify)
    fun onErase()
    fun onClear()
    fun onCaptureCurrentView()
    fun onFree(mode: Int, isHost: Boolean)
    fun onTransferImage()
  }

  private var controllingParty: Boolean = false
  /**
   * Mode 2 shows the transfer button in initLayoutConfig; mode 1 makes onDraw add the border.
   */
  private var mCurMode = 1
  fun setControllingParty(controllingParty: Boolean){
    this.controllingParty = controllingParty
  }

  fun setCurrentMode(mode: Int) {
    mCurMode = mode
  }
  /**
   * Reads controllingParty and mCurMode, so call it after setControllingParty and setCurrentMode;
   * later changes to them take effect only when it runs again.
   */
  fun initLayoutConfig(){
    findViewById<HiAlphaImageButton>(R.id.btn_switch_scene).visibility= if(controllingParty ) View.VISIBLE else View.GONE
    findViewById<HiAlphaImageButton>(R.id.btn_transfer_image).visibility= if(mCurMode == 2) View.VISIBLE else View.GONE
    refreshBoard()
    DebugUtils.logI("Draw initLayoutConfig", 1)
  }

  /**
   * Kotlin runs this block before the initializers of properties declared further down, so
   * initData and initListener must not depend on myDrawNum, viewWidth, drawNotify or the paths.
   */
  init {
    mContext = context
    LayoutInflater.from(context).inflate(R.layout.view_incall_graffiti, this)
    dpi = context.getResources().getDisplayMetrics().density
    findViewById<HiAlphaImageButton>(R.id.btn_save_roiview).visibility= if(MiriRenPS.externalConfig.showImageButton) View.VISIBLE else View.GONE
    initData()
    initListener()
  }

  fun setEventListener(eventLister :GraffitiEventListener){
    eventListener = eventLister
  }

  /**
   * Number put on each outgoing stroke: 0 for the first, then one higher for each completed
   * stroke.
   */
  private var myDrawNum = 0
  /**
   * Size from the last onLayout, 0 until laid out, a case refreshDrawBitmap handles.
   */
  private var viewWidth = 0
  private var viewHeight = 0
  /**
   * One reusable builder: move events add points, ACTION_UP sets the remaining fields, builds,
   * sends, then clears it for the next stroke.
   */
  private val drawNotify = DrawDataWebNotify.newBuilder()
  private fun initData(){
    // mPaint is for local strokes and otherPaint for replayed ones, so replaying a remote stroke
    // does not change the width or color of a stroke being drawn.
    mPaint = Paint(Paint.DITHER_FLAG)
    mPaint.apply {
      isAntiAlias = true
      isDither = true
      style = Paint.Style.STROKE
      strokeJoin = Paint.Join.ROUND
      strokeCap = Paint.Cap.ROUND
    }

    otherPaint = Paint(Paint.DITHER_FLAG)
    otherPaint.apply {
      isAntiAlias = true
      isDither = true
      style = Paint.Style.STROKE
      strokeJoin = Paint.Join.ROUND
      strokeCap = Paint.Cap.ROUND
    }
    mBorderPaint = Paint(Paint.DITHER_FLAG)
    mBorderPaint.color = ActivityCompat.getColor(mContext, R.color.color_freeze_border)
    mBorderPaint.strokeWidth = context.resources.getDimension(R.dimen.freeze_border_size)
    mBorderPaint.isAntiAlias = true
  }
  private fun initListener(){
    findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setOnClickListener {
      // Toggles between GONE and VISIBLE without going through setChooseMode, so an open size
      // panel stays open.
      if(findViewById<ConstraintLayout>(R.id.rl_color).visibility==VISIBLE){
        findViewById<ConstraintLayout>(R.id.rl_color).visibility=GONE
      }else{
        findViewById<ConstraintLayout>(R.id.rl_color).visibility=VISIBLE
      }
    }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_red).setOnClickListener { onColorChanged(-1353663) }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_blue).setOnClickListener { onColorChanged(-12078081) }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_green).setOnClickListener { onColorChanged(-9445747) }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_yellow).setOnClickListener { onColorChanged(-401846) }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_purple).setOnClickListener { onColorChanged(-9211938) }

    findViewById<HiAlphaImageButton>(R.id.btn_freeze_size).setOnClickListener { setChooseMode(ChooseMode.Size) }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size1).setOnClickListener { onSizeChanged(2) }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size2).setOnClickListener { onSizeChanged(6) }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size3).setOnClickListener { onSizeChanged(10) }
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size4).setOnClickListener { onSizeChanged(20) }

    findViewById<HiAlphaImageButton>(R.id.btn_remove).setOnClickListener {
      eventListener.onErase()
    }
    // Only the paths are reset here; the bitmap keeps its pixels until clearData runs.
    findViewById<HiAlphaImageButton>(R.id.btn_delete).setOnClickListener {
      mPath?.reset()
      otherPath?.reset()
      eventListener.onClear()
    }


    findViewById<HiAlphaImageButton>(R.id.btn_free_graffiti).setOnClickListener{
      eventListener.onFree(mCurMode,controllingParty)
    }
    findViewById<HiAlphaImageButton>(R.id.btn_transfer_image).setOnClickListener {
      eventListener.onTransferImage()
    }
    findViewById<HiAlphaImageButton>(R.id.btn_save_roiview).setOnClickListener {
      // Both dialog buttons restore the status bar; only OK asks the listener to capture the view.
      AlertDialog.Builder(mContext)
        .setTitle(mContext.getString(R.string.save_graffiti_content_hint))
        .setPositiveButton(android.R.string.ok) { dialog, which ->
          eventListener.onCaptureCurrentView()
          // 恢复状态栏
          DeviceUtil.switchStatusBar(mContext as Activity?, true)
        }.setNegativeButton(
          android.R.string.cancel
        ) { dialog, which ->
          DeviceUtil.switchStatusBar(mContext as Activity?, true)

        }.show()
    }
    // Unlike btn_free_graffiti, always passes false instead of controllingParty.
    findViewById<HiAlphaImageButton>(R.id.btn_switch_scene).setOnClickListener {
      eventListener.onFree(mCurMode,false)
    }
  }

  /**
   * Toggles the requested panel and, if the other panel is visible, toggles that one to INVISIBLE,
   * so opening one closes the other.
   */
  private fun setChooseMode(mode: ChooseMode){
    when(mode){
      ChooseMode.Color->{
        onColorClick()
        if(findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility == VISIBLE){
          onSizeClick()
        }
      }
      ChooseMode.Size->{
        onSizeClick()
        if(findViewById<ConstraintLayout>(R.id.rl_color).visibility == VISIBLE){
          onColorClick()
        }
      }
    }
  }

  private fun onSizeClick(){
    // Flips between VISIBLE and INVISIBLE, then chooses the button icon from the new state.
    findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility = if(findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility == VISIBLE) INVISIBLE else VISIBLE
    findViewById<HiAlphaImageButton>(R.id.btn_freeze_size).setBackgroundResource(if(findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility == VISIBLE) R.drawable.icon_adjust_paint_size_selected else R.drawable.icon_adjust_paint_size_default)
    setSizeSelected(mBrushSize)
  }

  /**
   * Resets all four icons, then marks the one matching size; any value other than 2, 6, 10 or 20
   * leaves none marked.
   */
  private fun setSizeSelected(size: Int){
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size1).setImageResource(R.drawable.size_1)
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size2).setImageResource(R.drawable.size_2)
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size3).setImageResource(R.drawable.size_3)
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size4).setImageResource(R.drawable.size_4)
    when(size){
      2-> findViewById<HiAlphaImageButton>(R.id.btn_choose_size1).setImageResource(R.drawable.size_1_selected)
      6-> findViewById<HiAlphaImageButton>(R.id.btn_choose_size2).setImageResource(R.drawable.size_2_selected)
      10-> findViewById<HiAlphaImageButton>(R.id.btn_choose_size3).setImageResource(R.drawable.size_3_selected)
      20-> findViewById<HiAlphaImageButton>(R.id.btn_choose_size4).setImageResource(R.drawable.size_4_selected)
      else -> {}
    }
  }

  /**
   * Reached from a button inside the open panel, so onSizeClick here closes it.
   */
  private fun onSizeChanged(size: Int){
    mBrushSize=size
    onSizeClick()
    setSizeSelected(size)
  }
  private fun onColorClick(){
    findViewById<ConstraintLayout>(R.id.rl_color).visibility = if(findViewById<ConstraintLayout>(R.id.rl_color).visibility == VISIBLE) INVISIBLE else VISIBLE
    setColorBtnSelected()
  }

  /**
   * Applies the PenColor result like a local color choice.
   */
  fun setColorIndex(index: Int){
    val color = PenColor.getColorByIndex(index)
    setColor(color)
  }
  /**
   * Any value sets the pen color, but only the five button values change the icon; others leave
   * the previous icon showing.
   */
  private fun setColor(color: Int){
    mCurColor = color
    when(mCurColor){
      -12078081-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_blue)
      }
      -9445747-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_green)
      }
      -9211938-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_purple)
      }
      -1353663-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_red)
      }
      -401846-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_yellow)
      }
      else -> {}
    }
  }
  private fun setColorBtnSelected(){
    when(mCurColor){
      -12078081-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_blue)
      }
      -9445747-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_green)
      }
      -9211938-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_purple)
      }
      -1353663-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_red)
      }
      -401846-> {
        findViewById<HiAlphaImageButton>(R.id.btn_freeze_color).setBackgroundResource(R.drawable.icon_colouring_yellow)
      }
      else -> {}
    }
  }
  private fun onColorChanged(color: Int){
    // Closes the panel with GONE, while onColorClick toggles to INVISIBLE.
    findViewById<ConstraintLayout>(R.id.rl_color).visibility =  GONE
    setColor(color)
  }

  private var mPath: Path? = null
  private lateinit var mPaint: Paint
  private var otherPath: Path? = null
  private lateinit var otherPaint: Paint

  /**
   * Last accepted touch point; it is the control point of the next curve segment.
   */
  private var ox = 0f
  private var oy = 0f

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val eventX = event.x
    val eventY = event.y
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        ox = eventX
        oy = eventY
        // Color and width are taken at touch-down, so a change during a stroke applies from the
        // next stroke.
        mPaint.color = mCurColor
        mPaint.strokeWidth = mBrushSize*dpi
        if (mPath == null) {
          mPath = Path()
        }
        mPath!!.moveTo(ox, oy)
      }
      MotionEvent.ACTION_UP -> {
        // The width is sent in dp, not pixels; each receiver scales it by its own dpi in
        // drawOnePath.
        drawNotify.apply {
          controlUserId = LeiaBoxEngine.getInstance().callManager().selfUserId
          number = myDrawNum
          colour = mCurColor
          width = mBrushSize
        }
        val notify = drawNotify.build()
        eventListener.onePath(notify)
        drawNotify.clear()
        mPath?.reset()
        ox = 0f
        oy = 0f
        myDrawNum++
        performClick()
      }
      MotionEvent.ACTION_CANCEL -> {
        // A cancelled stroke sends nothing and does not advance myDrawNum, but pixels already
        // drawn into the bitmap stay.
        drawNotify.clear()
        mPath?.reset()
        return false
      }
      else -> {
        // Reached for ACTION_MOVE and for any other action value.
        val dis = CoordinateUtils.MathUtil.getDistance(eventX,eventY,ox,oy)
        //防重叠
        if(dis > MIN_DISTANCE * dpi || event.action != MotionEvent.ACTION_MOVE){
          // Smooths by curving to the midpoint: from (0,0), a touch at (20,10) adds a curve with
          // control (0,0) ending at (10,5).
          mPath?.quadTo(ox, oy, (eventX + ox) / 2, (eventY + oy) / 2)
          refreshDrawBitmap()
          ox = eventX
          oy = eventY
          postInvalidate()

          // Stores positions as fractions of the view size: x=540 on a 1080 px view is sent as 0.5
          // and replays at 960 on a 1920 px view.
          val x = eventX.toDouble() / viewWidth
          val ry = eventY.toDouble() / viewHeight
          drawNotify.addPosX(x.toFloat())
          drawNotify.addPosY(ry.toFloat())
        }
      }
    }
    return true
  }

  private  var mDrawBitmap: Bitmap? = null
  private  var mCanvas: Canvas? = null
  /**
   * Only copies the bitmap; all stroke drawing happens earlier in refreshDrawBitmap.
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (mDrawBitmap != null) {
      DebugUtils.logI("onDraw", 1)
      canvas.drawBitmap(mDrawBitmap!!, 0f, 0f, null)
    }

    if(mCurMode == 1) {
      drawFreezeBorder(canvas)
    }
  }
  private lateinit var mBorderPaint:Paint
  private fun drawFreezeBorder(canvas: Canvas) {
    //top
    val width = viewWidth.toFloat()
    canvas.drawLine(0f,0f, width, 0f, mBorderPaint)
    //left
    val height = viewHeight.toFloat()
    canvas.drawLine(0f,0f, 0f, height , mBorderPaint)
    //bottom
    canvas.drawLine(0f,height, width, height, mBorderPaint)
    //right
    canvas.drawLine(width,0f, width, height, mBorderPaint)
  }
  /**
   * Adds one stroke on top of what is already drawn.
   */
  fun onOnePath(notify: DrawDataWebNotify){
    drawOnePath(notify)
    postInvalidate()
  }

  fun onRemoveAll(){
    clearData()
    postInvalidate()
  }

  /**
   * Replaces the whole board with the strokes in the list.
   */
  fun onRevoke(notify: DrawDataArrayNotify){
    XLog.i("GraffitiLayout", "onRefresh %d",notify.drawDatasCount)
    clearData()
    if (notify.drawDatasList.isNotEmpty()) {
      notify.drawDatasList?.forEach { drawNotify ->
        drawOnePath(drawNotify)
      }
    }
    postInvalidate()
  }

  /**
   * Replays strokes queued in CallingDataManager; when the queue is empty the current board is
   * kept.
   */
  fun onRecover(){
    DebugUtils.logI(
      "refreshDrawBitmap onRecover:" + CallingDataManager.instance.drawDataArray.size, 1)
    if (!CallingDataManager.instance.drawDataArray.isEmpty()) {
      clearData()
      for (drawXxx in CallingDataManager.instance.drawDataArray) {
        // An array entry clears the board before replaying its strokes, replacing whatever earlier
        // entries drew; a single stroke entry is added on top.
        if (drawXxx is DrawDataArrayNotify) {
          clearData()
          if (!drawXxx.drawDatasList.isEmpty()) {
            drawXxx.drawDatasList.forEach { ver2DrawNotify ->
              drawOnePath(ver2DrawNotify)
            }
          }
        } else if (drawXxx is DrawDataWebNotify) {
          drawOnePath(drawXxx)
        }
      }
    }
    postInvalidate()
    // The queue is emptied after replay, so a second call draws nothing new.
    CallingDataManager.instance.drawDataArray.clear()
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    DebugUtils.logI("refreshDrawBitmap: onLayout " + width + "," + height, 1)
    viewWidth = width
    viewHeight = height
  }
  /**
   * Rebuilds a received stroke in otherPath using this view's size and density, then draws it into
   * the bitmap.
   */
  private fun drawOnePath(notify: DrawDataWebNotify){

    otherPaint.color = notify.colour
    otherPaint.strokeWidth = notify.width*dpi
    otherPath = Path()

    val xCount = notify.posXCount
    val yCount = notify.posYCount

    // If the x and y counts differ or are zero, otherPath stays empty, but refreshDrawBitmap still
    // runs and creates the bitmap if needed.
    if (xCount == yCount && xCount > 0) {
      val width = viewWidth
      val height = viewHeight
      var currentX = 0.0f
      var currentY = 0.0f
      var lastX = 0.0f
      var lastY = 0.0f
      for (i in 0 until xCount) {
        currentX = width * notify.getPosX(i)
        currentY = height * notify.getPosY(i)

        if(i==0){
          otherPath?.moveTo(currentX, currentY)
        }else {
          lastX = width * notify.getPosX(i - 1)
          lastY = height * notify.getPosY(i - 1)
          // Uses the same midpoint smoothing as local drawing, with the previous stored point as
          // control.
          otherPath?.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2)
        }

      }
    }
    refreshDrawBitmap()
  }

  private fun refreshDrawBitmap(){
    // Before the first layout the size is taken from the screen: the shorter side becomes the
    // height and width is height*16/9, so a 2400x1080 screen gives 1920x1080.
    if(viewWidth == 0 || viewHeight == 0){
      val screenSize = ScreenUtils.getScreenSize(mContext)
      var width = 0
      var height = 0
      if (screenSize[0] > screenSize[1]) {
        height = screenSize[1]
        width = height * 16 / 9
      }
      else {
        height = screenSize[0]
        width = height * 16 / 9
      }
      // layout() changes the size, so onLayout runs and sets viewWidth/viewHeight before the
      // bitmap below is created.
      layout(0, 0, width, height)
      DebugUtils.logI("refreshDrawBitmap layout:" + width + "," + height, 1)
    }

    // The bitmap is made once, at the size at that moment, and reused until clearData; a later
    // size change does not resize it.
    if(mDrawBitmap == null) {
      mDrawBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
      mCanvas = Canvas(mDrawBitmap!!)
    }
    mPath?.let {
      mCanvas?.drawPath(it, mPaint)
    }

    // otherPath keeps the last replayed stroke until clearData or the next drawOnePath, so each
    // local refresh draws it again in the same place.
    otherPath?.let {
      mCanvas?.drawPath(otherPath!!, otherPaint)
    }
  }

  /**
   * Drops the bitmap, canvas and both paths; the next refreshDrawBitmap allocates a fresh empty
   * bitmap.
   */
  fun clearData(){
    //清除画板
    mCanvas = null
    // A recycled bitmap can't be drawn into again, so it is nulled here and recreated later.
    mDrawBitmap?.let {
      if(!it.isRecycled) {
        it.recycle()
        mDrawBitmap = null
      }
    }
    mPath = null
    otherPath = null
  }

  private  fun refreshBoard() {
    // A transparent background replaces any bitmap set by updateBackground.
    setBackgroundResource(android.R.color.transparent)
  }
  /**
   * Hiding also closes both choice panels; showToolbar brings back only the two toolbars, not the
   * panels.
   */
  fun hideToolbar(){
    DebugUtils.logI("Draw hideToolbar", 1)
    findViewById<ConstraintLayout>(R.id.cl_right_toolbar).visibility=GONE
    findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility=GONE
    findViewById<ConstraintLayout>(R.id.rl_color).visibility=GONE
    findViewById<ConstraintLayout>(R.id.cl_left_toolbar).visibility = GONE
  }
  fun showToolbar(){
    DebugUtils.logI("Draw showToolbar", 1)
    findViewById<ConstraintLayout>(R.id.cl_right_toolbar).visibility=VISIBLE
    findViewById<ConstraintLayout>(R.id.cl_left_toolbar).visibility = VISIBLE
  }
  /** The board picture just saved shows as this layer's background (a copy: the caller recycles it). */
  fun updateBackground(bitmap: android.graphics.Bitmap) {
    background = android.graphics.drawable.BitmapDrawable(resources, bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, false))
  }
}
