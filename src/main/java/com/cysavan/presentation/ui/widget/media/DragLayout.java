/*
 * Shows one editable mark on screen, either a DragEditText or a DragImageView, inside a frame with
 * delete and rotate handles inflated from a layout. setType picks the mark, and setVisibility,
 * setBitmap, currentView and getBitmap all branch on it, so it has to be set first. On each
 * ACTION_DOWN, onInterceptTouchEvent stores the pointer position and picks the mode: a touch near
 * the bottom-right corner scales and rotates, anywhere else drags. Moves past the slop are taken
 * from the children and handled by onTouchEvent, which either shifts the translation within the
 * parent or calls angle. Text edits and focus changes are passed on to an optional
 * EditTextChangedListener.
 */
package com.cysavan.presentation.ui.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;
import com.cysavan.mediaengine.vslam.MarkerInfo;
import com.cysavan.publiclib.utils.image.BitmapUtils;

public class DragLayout extends FrameLayout {
    private final String TAG = this.getClass().getSimpleName();
    private DragEditText mEditText;
    private DragImageView mImageView;
    private AppCompatImageView imgRotate, imgDelete;
    /**
     * Raw screen position of the previous pointer event. It is set on down in
     * onInterceptTouchEvent and after each move in onTouchEvent, and each move's delta is measured
     * from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Chosen again on every ACTION_DOWN and read for each following move.
     */
    private EditType currentType = EditType.TRANSLATION;
    private int slamType = MarkerInfo.MarkType.MARK_TEXT.ordinal();//默认text
    /**
     * Used only by the slop check in dispatchTouchEvent; it is kept apart from lastX and lastY.
     */
    private float downX;
    private float downY;
    private EditTextChangedListener editTextChangedListener;

    enum EditType {
        SCALE_ROTATION, TRANSLATION
    }

    /**
     * Center of this frame in screen coordinates, which angle uses as the pivot for scaling and
     * rotation.
     */
    private PointF cen = new PointF();
    /**
     * Read from the parent on the first move while still zero, then kept. These values bound
     * dragging and cap the scale.
     */
    private int parentWidth, parentHeight;
    // 消除锯齿
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Callbacks for the edit text. Both may be called often, once per edit and once per focus
     * change.
     */
    public interface EditTextChangedListener {
        void onEditTextChanged(String text);//所有文本变换响应
        void onEditTextHasFocus(boolean hasFocus);//输入框获取焦点事件响应
    }

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        XLog.i(TAG, "init");
        // No flags are cleared; anti-aliasing and bitmap filtering are added for everything this
        // frame draws.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Inflated without a root and then added as this frame's only direct child.
        View view = inflate(getContext(), R.layout.view_drag, null);
        mEditText = (DragEditText) view.findViewById(R.id.ed_drag);
        mImageView = (DragImageView) view.findViewById(R.id.img_drag);
        imgRotate = (AppCompatImageView) view.findViewById(R.id.img_edit_rotate);
        imgDelete = (AppCompatImageView) view.findViewById(R.id.img_edit_delete);
        // Delete only hides the frame through the overridden setVisibility, which also hides both
        // marks. Nothing is removed.
        imgDelete.setOnClickListener(v -> {
            setVisibility(View.GONE);
            XLog.i(TAG, "img delete onClick");
        });
        addView(view);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.i("sss", "焦点" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editTextChangedListener != null) {
                    // Reports the full current text after every edit, not only the changed part.
                    editTextChangedListener.onEditTextChanged(s + "");
                }
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("sss", "焦点" + hasFocus);
                if (editTextChangedListener != null) {
                    editTextChangedListener.onEditTextHasFocus(hasFocus);
                }
            }
        });

    }


    public void setTextColor(int color){
        mEditText.setDragTextColor(color);
    }

    public void setTextBgColor(int color){
        mEditText.setBgColor(color);
    }


    /**
     * 获取当前操作的view
     * @return
     */
    public View currentView(){
        // Any type other than the text ordinal returns the image view.
        if (slamType == MarkerInfo.MarkType.MARK_TEXT.ordinal())
            return mEditText;

        return mImageView;
    }


    /**
     * 获取图像
     * @return
     */
    public Bitmap getBitmap(){
        if (slamType == MarkerInfo.MarkType.MARK_TEXT.ordinal())
            return BitmapUtils.getViewBitmap(mEditText);

        // The drawable is cast to BitmapDrawable, so image mode needs a bitmap-backed drawable,
        // such as one set through setBitmap.
        BitmapDrawable bmp = (BitmapDrawable) mImageView.getDrawable();
        return bmp.getBitmap();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.dispatchDraw(canvas);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Also hides the caret; showing the frame again with setVisibility(VISIBLE) in text mode
        // turns it back on.
        mEditText.clearFocus();
        mEditText.setCursorVisible(false);
    }

    @Override
    public void setVisibility(int visibility) {
        // Showing the frame resets every transform and shows only the mark for the current type.
        // Hiding it sets both marks to GONE.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (slamType == MarkerInfo.MarkType.MARK_TEXT.ordinal()) {
                // Text mode starts 260 px above the layout position; image mode starts at it.
                setTranslationY(-260);
                mEditText.setVisibility(VISIBLE);
                mEditText.setCursorVisible(true);//设置光标显示逻辑
            } else if (slamType == MarkerInfo.MarkType.MARK_IMAGE.ordinal()) {
                mImageView.setVisibility(VISIBLE);
                setTranslationY(0);
            }
            setTranslationX(0);
            setScaleX(1f);
            setScaleY(1f);
            setRotation(0);
            // Undoes the counter-scaling that angle applies to the handles.
            imgRotate.setScaleX(1.0f);
            imgRotate.setScaleY(1.0f);
            imgDelete.setScaleX(1.0f);
            imgDelete.setScaleY(1.0f);
        } else {
            mEditText.setVisibility(GONE);
            mImageView.setVisibility(GONE);
        }
    }


    /**
     * Must be called before setVisibility, setBitmap, currentView or getBitmap, because each of
     * them branches on this value.
     */
    public void setType(int type) {
        this.slamType = type;
    }

    /**
     * 展示其他图片之前设置 这里会恢复默认的位置和大小 设置大小可以在外面继续操作
     *
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        // Showing first resets position, scale and rotation, so a caller can still move or scale
        // the frame afterwards.
        setVisibility(VISIBLE);
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                // Same rule as DragEditText: the parent is held off until the pointer moves past
                // the touch slop from this down point.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float upX = (int) ev.getRawX() - downX;
                float upY = (int) ev.getRawY() - downY;
                //判断是否继续传递信号
                if (Math.abs(upX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                        Math.abs(upY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                // A first estimate of the center from the layout bounds. onTouchEvent recomputes
                // it in screen coordinates before it calls angle.
                cen.x = (float) getLeft() + getWidth() * getScaleX() / 2;
                cen.y = (float) getTop() + getHeight() * getScaleY() / 2;

                XLog.i(TAG, "%f , %f , right %d , bottom %d , width %d , height %d", ev.getX(), ev.getY(),
                        getRight(), getBottom(), getWidth(), getHeight());

                // getX and getY are in the frame's own unscaled, unrotated coordinates, so the
                // corner test still works after rotation. With width 300 and height 200, a touch
                // at (250,170) is 50 and 30 px from the edges and selects SCALE_ROTATION. A touch
                // at (200,170) is 100 px away and selects TRANSLATION.
                if (Math.abs(ev.getX() - getWidth()) < 80f && Math.abs(ev.getY() - getHeight()) < 80f) {
                    currentType = EditType.SCALE_ROTATION;
                } else {
                    currentType = EditType.TRANSLATION;

                }
                // Returning false lets the down reach the children, so the edit text can still
                // take focus.
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move beyond the touch slop is taken from the children and handled in onTouchEvent.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                return Math.abs(ev.getRawX() - lastX) > slop || Math.abs(ev.getRawY() - lastY) > slop;
            case MotionEvent.ACTION_UP:
                // A tap is left to the children, so clicks and focus still work.
                return false;
        }
        // Other events of the gesture are taken from the children and handled in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A later change in the parent's size is not read again.
                if (0 == parentWidth) {
                    ViewGroup mViewGroup = (ViewGroup) getParent();
                    parentWidth = mViewGroup.getWidth();
                    parentHeight = mViewGroup.getHeight();
                }

                //X,y偏移量
                float deltaX = event.getRawX() - lastX;
                float deltaY = event.getRawY() - lastY;


                if (currentType == EditType.SCALE_ROTATION) {
                    int[] parentLoc = new int[2];
                    ((View) getParent()).getLocationOnScreen(parentLoc);
                    // Parent's screen origin plus layout position plus translation plus half the
                    // size. Scale and rotation act around the default pivot at the center, so they
                    // do not move this point.
                    cen.x = parentLoc[0] + getTranslationX() + getLeft() + getWidth() / 2f;
                    cen.y = parentLoc[1] + getTranslationY() + getTop() + getHeight() / 2f;
                    angle(cen, lastX, lastY, event.getRawX(), event.getRawY());
                } else {
                    //边缘检测
                    if (getTranslationX() < -getLeft() && deltaX < 0) {
                        deltaX = 0;
                    } else if (getTranslationX() > (parentWidth - getRight()) && deltaX > 0) {
                        deltaX = 0;
                    }
                    if (getTranslationY() < -getTop() && deltaY < 0) {
                        deltaY = 0;
                    } else if (getTranslationY() > (parentHeight - getBottom()) && deltaY > 0) {
                        deltaY = 0;
                    }

                    // Dragging moves the translation rather than the layout bounds.
                    setTranslationX(getTranslationX() + deltaX);
                    setTranslationY(getTranslationY() + deltaY);
                }

                // Stored as whole pixels, so the next delta starts from the truncated position.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this frame.
        return true;
    }

    /**
     * Treats center, previous point and current point as a triangle. The new scale is the current
     * scale times the ratio of the distances from the center. For the turn angle, the law of
     * cosines gives its size and the sign of the cross product gives its direction. With center
     * (0,0), previous (100,0) and current (0,120): s1=10000, s2=14400, s3=24400. That gives s =
     * 1.2 times the current scale, cos = 0, or 90°, and a cross product of 12000 > 0, so the
     * rotation grows by 90°.
     */
    public void angle(PointF cen, float x1, float y1, float x2, float y2) {
        float x3 = x1 - cen.x;
        float y3 = y1 - cen.y;
        float x4 = x2 - cen.x;
        float y4 = y2 - cen.y;
        float x5 = x2 - x1;
        float y5 = y2 - y1;
        float s1 = x3 * x3 + y3 * y3;
        float s2 = x4 * x4 + y4 * y4;
        float s3 = x5 * x5 + y5 * y5;
        float s = (float) Math.sqrt(s2 / s1) * getScaleX();
        // The move is applied only if the scaled frame still fits inside the parent and s is at
        // least 0.3. Otherwise neither scale nor rotation changes for this move.
        if (!(getWidth() * (s) > parentWidth) && !(getHeight() * (s) > parentHeight) && !(s < 0.3f)) {
            setScaleX(s);
            setScaleY(s);
            // 按钮反向缩放，保持原有大小
            float scale = 1f / s;
            imgDelete.setScaleX(scale);
            imgDelete.setScaleY(scale);
            imgRotate.setScaleX(scale);
            imgRotate.setScaleY(scale);
            //计算夹角余弦
            boolean isWise;
            isWise = (x3 * y4 - y3 * x4) > 0;      //向量叉乘判断旋转方向
            // 余弦象限推导角大小得到旋转角度
            double cosDegree = (s1 + s2 - s3) / (2 * Math.sqrt(s1) * Math.sqrt(s2));
            // Float rounding can push the cosine just outside [-1,1], where Math.acos returns NaN.
            if (cosDegree > 1.0) cosDegree = 1.0;
            else if (cosDegree < -1.0) cosDegree = -1.0;
            double radian = Math.acos(cosDegree);
            // Adds this move's angle to the current rotation, so rotation builds up over the
            // gesture; positive values turn clockwise on screen.
            float rotation = getRotation() + (float) (isWise ? Math.toDegrees(radian) : -Math.toDegrees(radian));
            setRotation(rotation);//旋转
        }
    }

    public void setEditTextChangedListener(EditTextChangedListener editTextChangedListener) {
        this.editTextChangedListener = editTextChangedListener;
    }
}
