/*
 * Search input that shows a left icon and a clear icon while focused, clears its text when the
 * clear icon is tapped, and reports Enter presses to an OnSearchClickListener. onMeasure captures
 * the original left compound drawable and sizes the clear icon. afterTextChanged and onTouchEvent
 * decide whether drawableDel exists, and onDraw applies the result through setCompoundDrawables.
 * Focus and key callbacks share the isIconLeft and pressSearch flags, so an Enter press keeps the
 * icon layout from changing on the focus loss that may follow. Touch handling can be switched off
 * entirely with setEnableTouch(false).
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;
import com.cysavan.publiclib.utils.DensityUtil;

public class SearchEditText extends AppCompatEditText implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher{
    private static final String TAG = SearchEditText.class.getSimpleName();

    private Context mContext;
    /**
     * True while the field has focus; only then does onDraw reapply the compound drawables.
     */
    private boolean isIconLeft = false;
    /**
     * Set by onKey when the last key was Enter; while it is true, focus changes leave isIconLeft
     * as it was.
     */
    private boolean pressSearch = false;

    private SearchEditText.OnSearchClickListener listener;

    private Drawable[] drawables;
    private Drawable drawableLeft;
    private Drawable drawableDel;

    private int eventX;
    private int eventY;

    /**
     * Reused across touches to hold the visible bounds, which are then narrowed to the clear-icon
     * strip at the right edge.
     */
    private Rect rect;

    /**
     * When false, dispatchTouchEvent consumes every touch before the view sees it.
     */
    private boolean isEnableTouch = true;

    public SearchEditText(Context context) {
        this(context, null);
        mContext = context;
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        mContext = context;
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        addTextChangedListener(this);
    }

    public boolean isEnableTouch() {
        return isEnableTouch;
    }

    public void setEnableTouch(boolean enableTouch) {
        isEnableTouch = enableTouch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on every draw while focused, so an empty field loses its clear icon even if a touch
        // event reloaded it.
        if (isIconLeft) {
            if (length() < 1) {
                drawableDel = null;
            }
            setCompoundDrawables(drawableLeft, null, drawableDel, null);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // After an Enter press the icon state stays as it was, whichever way focus moves.
        if (!pressSearch) {
            isIconLeft = hasFocus;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Any key other than Enter resets the flag. Only the Enter key-down event calls the
        // listener, so one press triggers one search.
        pressSearch = keyCode == KeyEvent.KEYCODE_ENTER;
        if (pressSearch && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
            // The soft keyboard is hidden before the listener runs, so the search result is not
            // covered by it.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {//如果开启
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//关闭软键盘
            }
            listener.onSearchClick(v);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableDel != null && event.getAction() == MotionEvent.ACTION_UP) {
            eventX = (int)event.getX();
            eventY = (int)event.getY();
            XLog.i(TAG, "eventX = " + eventX + "; eventY = " + eventY);
            if (rect == null) {
                rect = new Rect();
            }
            getLocalVisibleRect(rect);
            // The hit area is the icon width plus right padding, measured from the right edge;
            // with right 600, icon 42 and padding 16 it starts at 542, so a tap at x 560 clears
            // the text.
            rect.left = rect.right - drawableDel.getIntrinsicWidth() - getPaddingRight();
            if (rect.contains(eventX, eventY)) {
                // Clearing the text triggers afterTextChanged, which sets drawableDel to null.
                setText("");
            }
        }

        if (drawableDel != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            eventX = (int)event.getX();
            eventY = (int)event.getY();
            if (rect == null) {
                rect = new Rect();
            }
            getLocalVisibleRect(rect);
            rect.left = rect.right - drawableDel.getIntrinsicWidth() - getPaddingRight();
            if (rect.contains(eventX, eventY)) {
                drawableDel = ContextCompat.getDrawable(getContext(), R.drawable.ic_content_clear);
            }
        } else {
            // Every event other than ACTION_DOWN reloads the clear icon, including the ACTION_UP
            // that just emptied the field; onDraw removes it again while the text is empty.
            drawableDel = ContextCompat.getDrawable(getContext(), R.drawable.ic_content_clear);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnableTouch) {
            return super.dispatchTouchEvent(ev);
        }

        // Returning true marks the touch as handled, so neither this view nor its parent reacts to
        // it.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear icon exists only while there is text.
        if (length() < 1) {
            drawableDel = null;
        } else {
            drawableDel = ContextCompat.getDrawable(getContext(), R.drawable.ic_content_clear);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Captured once after the first measure, so drawableLeft keeps the left drawable from the
        // layout even after onDraw replaces the compound drawables.
        if (drawables == null) {
            drawables = getCompoundDrawables();
        }

        if (drawableLeft == null) {
            drawableLeft = drawables[0];
        }

        if (drawableDel != null) {
            // setCompoundDrawables uses each drawable's own bounds, so the clear icon is given a
            // 14dp square here before onDraw shows it.
            drawableDel.setBounds(0, 0, DensityUtil.dp2px(mContext, 14.0F), DensityUtil.dp2px(mContext, 14.0F));
        }
    }

    /**
     * set listener
     * @param listener
     */
    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called from onKey on an Enter key-down, after the soft keyboard has been hidden.
     */
    public interface OnSearchClickListener{
        void onSearchClick(View view);
    }
}
