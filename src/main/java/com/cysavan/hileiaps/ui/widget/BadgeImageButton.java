/*
 * An image button that draws a count badge near the top edge, placed relative to the right side of
 * its background drawable. setBadgeNumber turns the number into badge text, measures it with the
 * text paint and invalidates; every other setter stores its value, updates a paint where needed
 * and calls setBadgeNumber again so text and size are recomputed. onDraw adds nothing until a
 * background existed at construction and a non-negative number has been set, then draws a circle
 * for one-character text or a pill for longer text, and the text on top.
 */
package com.cysavan.hileiaps.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Android圆点，设置数字，未读消息数量显示实现
 */
public class BadgeImageButton extends AppCompatImageButton {

    private boolean mBadgeShowShadow;//显示阴影与否，默认false
    private int mBadgeColorBackground;//圆点背景颜色，默认Color.RED
    private int mBadgeColorBadgeText;//文本颜色，默认Color.WHITE

    private int mBadgeOffX;//x偏移，默认-15dp
    private int mBadgeOffY;//y偏移，默认10dp

    private int mBadgeNumber;// 显示的数字，如果小于0，则不显示，默认为0
    /**
     * Null until setBadgeNumber runs with a non-negative number, and null again for a negative
     * one; onDraw draws no badge while it is null.
     */
    private String mBadgeText;//文本
    private boolean mBadgeExact;//是否精确显示数字所有数字，为true显示所有数字；如果为false，99以上显示99+，默认为false

    private Paint mBadgeTextPaint;//字体paint
    private Paint mBadgeBackgroundPaint;//圆点背景paint
    private float mBadgeTextSize;// 字体大小,单位px，默认13dp
    private int mBadgePadding;//各种padding，默认4dp
    /**
     * Width of mBadgeText and height of the font, both set by measureText and used by onDraw for
     * sizing and placement.
     */
    private float mFontWidth;
    private float mFontHeight;
    private RectF mBadgeBackgroundRect;
    /**
     * Captured once in init; its intrinsic width fixes the badge's horizontal centre, and a later
     * background change on the view does not update this field.
     */
    private Drawable mDrawableBackground;

    public BadgeImageButton(Context context) {
        super(context);
        init();
    }

    public BadgeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == mDrawableBackground) return;
        if (null == mBadgeText) return;
        // The shadow is reapplied on each draw, which is how a change from setBadgeShowShadow
        // reaches the paint.
        showShadowImpl(mBadgeShowShadow, mBadgeBackgroundPaint);
        // Both circle branches are the same: centre x = (view width + drawable width) / 2 + offX,
        // centre y = fontHeight / 2 + offY, radius fontHeight / 2 + padding; e.g. width 200,
        // drawable 120 and offX -30 give x = 160 - 30 = 130.
        if (mBadgeText.length() == 0) {
            canvas.drawCircle((getWidth() + mDrawableBackground.getIntrinsicWidth()) / 2.0f + mBadgeOffX, 0 + mFontHeight / 2.0f + mBadgeOffY, mFontHeight / 2.0f + mBadgePadding, mBadgeBackgroundPaint);
        } else if (mBadgeText.length() <= 1) {
            canvas.drawCircle((getWidth() + mDrawableBackground.getIntrinsicWidth()) / 2.0f + mBadgeOffX, 0 + mFontHeight / 2.0f + mBadgeOffY, mFontHeight / 2.0f + mBadgePadding, mBadgeBackgroundPaint);
        } else {
            // The pill spans the text width plus padding on each side around the same centre x,
            // and from padding above offY to fontHeight + padding below it; its corner radius
            // fontHeight / 2 + padding is half that height, so both ends are fully round.
            mBadgeBackgroundRect.left = (getWidth() + mDrawableBackground.getIntrinsicWidth()) / 2.0f - mFontWidth / 2.0f - mBadgePadding + mBadgeOffX;
            mBadgeBackgroundRect.right = (getWidth() + mDrawableBackground.getIntrinsicWidth()) / 2.0f + mFontWidth / 2.0f + mBadgePadding + mBadgeOffX;
            mBadgeBackgroundRect.top = (0 - mBadgePadding) * 1.0f + mBadgeOffY;
            mBadgeBackgroundRect.bottom = (0 + mFontHeight + mBadgePadding) + mBadgeOffY;
            canvas.drawRoundRect(mBadgeBackgroundRect, mFontHeight / 2.0f + mBadgePadding, mFontHeight / 2.0f + mBadgePadding, mBadgeBackgroundPaint);
        }
        // Text starts half its width left of the badge centre, and the baseline at offY +
        // fontHeight places it around the circle's centre y of offY + fontHeight / 2.
        canvas.drawText(mBadgeText, (getWidth() + mDrawableBackground.getIntrinsicWidth()) / 2.0f - mFontWidth / 2.0f + mBadgeOffX, 0 + mFontHeight + mBadgeOffY, mBadgeTextPaint);
    }

    /**
     * 设置显示的数字
     *
     * @param number 数字
     * @return ImageView
     */
    public BadgeImageButton setBadgeNumber(int number) {
        mBadgeNumber = number;
        // Example: 5 gives "5", 0 gives "0", 150 gives "99+" unless exact mode is on, where it
        // gives "150"; -1 clears the text so no badge is drawn.
        if (mBadgeNumber < 0) {
            mBadgeText = null;
        } else if (mBadgeNumber > 99) {
            mBadgeText = mBadgeExact ? String.valueOf(mBadgeNumber) : "99+";
        } else {
            mBadgeText = mBadgeNumber > 0 ? String.valueOf(mBadgeNumber) : "0";
        }
        // Measuring is skipped for null text, leaving the previous width and height, which onDraw
        // does not read while the text is null.
        if (!TextUtils.isEmpty(mBadgeText)) {
            measureText();
        }
        invalidate();
        return this;
    }

    private void measureText() {
        // Height is |descent + ascent|; ascent is negative, so for ascent -20 and descent 5 this
        // gives 15.
        mFontHeight = Math.abs(mBadgeTextPaint.getFontMetrics().descent + mBadgeTextPaint.getFontMetrics().ascent);
        mFontWidth = mBadgeTextPaint.measureText(mBadgeText);
    }

    /**
     * 显示阴影
     *
     * @param showShadow          是否显示阴影
     * @param badgeBackgroundPaint paint
     */
    private void showShadowImpl(boolean showShadow, Paint badgeBackgroundPaint) {
        // The arguments go to setShadowLayer as radius, dx, dy and colour, so downDistance becomes
        // the x offset and rightDistance the y offset; a radius of 0 when showShadow is false
        // removes the shadow layer.
        int downDistance = dp2px(1);
        int rightDistance = dp2px(1.5f);
        int range = showShadow ? dp2px(2) : 0;
        badgeBackgroundPaint.setShadowLayer(range, downDistance, rightDistance, 0x33000000);
    }

    /**
     * 初始化
     */
    void init() {
        // 阴影需要软件绘制层
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Default sizes are converted from dp to pixels once, at the density current during
        // construction.
        this.mBadgeTextSize = dp2px(13);
        this.mBadgePadding = dp2px(4);
        this.mBadgeShowShadow = false;
        this.mBadgeColorBackground = Color.RED;
        this.mBadgeColorBadgeText = Color.WHITE;

        this.mBadgeOffX = dp2px(-15);
        this.mBadgeOffY = dp2px(10);
        this.mFontWidth = 0L;
        this.mFontHeight = 0L;
        this.mBadgeBackgroundRect = new RectF(0, 0, 0, 0);

        mDrawableBackground = getBackground();

        //字体画笔
        mBadgeTextPaint = new TextPaint();
        mBadgeTextPaint.setAntiAlias(true);
        mBadgeTextPaint.setSubpixelText(true);
        mBadgeTextPaint.setFakeBoldText(false);
        // With SRC_IN the text is drawn only where the layer already has content, such as the
        // badge background drawn just before it.
        mBadgeTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mBadgeTextPaint.setTypeface(Typeface.DEFAULT);
        mBadgeTextPaint.setDither(true);
        mBadgeTextPaint.setColor(this.mBadgeColorBadgeText);
        mBadgeTextPaint.setTextSize(this.mBadgeTextSize);

        //背景画笔
        mBadgeBackgroundPaint = new Paint();
        mBadgeBackgroundPaint.setAntiAlias(true);
        mBadgeBackgroundPaint.setStyle(Paint.Style.FILL);
        mBadgeBackgroundPaint.setDither(true);
        mBadgeBackgroundPaint.setColor(this.mBadgeColorBackground);
        showShadowImpl(this.mBadgeShowShadow, mBadgeBackgroundPaint);

    }

    /**
     * 设置字体大小
     *
     * @param badgeTextSize 字体大小
     * @return ImageView
     */
    public BadgeImageButton setBadgeTextSize(float badgeTextSize) {
        // A new text size changes the measured width and height, so the number is reapplied to
        // remeasure before redrawing.
        this.mBadgeTextSize = badgeTextSize;
        mBadgeTextPaint.setTextSize(this.mBadgeTextSize);
        return setBadgeNumber(this.mBadgeNumber);
    }

    /**
     * 设置边框大小
     *
     * @param badgePadding 边框
     * @return ImageView
     */
    public BadgeImageButton setBadgePadding(int badgePadding) {
        // Padding, offsets and the shadow flag are read only in onDraw, so reapplying the number
        // here just triggers invalidate.
        this.mBadgePadding = badgePadding;
        return setBadgeNumber(this.mBadgeNumber);
    }

    /**
     * 显示阴影与否
     *
     * @param badgeShowShadow TRUE-显示
     * @return ImageView
     */
    public BadgeImageButton setBadgeShowShadow(boolean badgeShowShadow) {
        this.mBadgeShowShadow = badgeShowShadow;
        return setBadgeNumber(this.mBadgeNumber);
    }

    /**
     * 设置背景颜色
     *
     * @param badgeColorBackground 背景颜色
     * @return ImageView
     */
    public BadgeImageButton setBadgeColorBackground(@ColorInt int badgeColorBackground) {
        this.mBadgeColorBackground = badgeColorBackground;
        mBadgeBackgroundPaint.setColor(this.mBadgeColorBackground);
        return setBadgeNumber(this.mBadgeNumber);
    }

    /**
     * 设置字体颜色
     *
     * @param badgeColorBadgeText 颜色
     * @return ImageView
     */
    public BadgeImageButton setBadgeColorBadgeText(int badgeColorBadgeText) {
        this.mBadgeColorBadgeText = badgeColorBadgeText;
        mBadgeTextPaint.setColor(this.mBadgeColorBadgeText);
        return setBadgeNumber(this.mBadgeNumber);
    }

    /**
     * X偏移
     *
     * @param badgeOffX px
     * @return ImageView
     */
    public BadgeImageButton setBadgeOffX(int badgeOffX) {
        this.mBadgeOffX = badgeOffX;
        return setBadgeNumber(this.mBadgeNumber);
    }

    /**
     * y偏移
     *
     * @param badgeOffY px
     * @return ImageView
     */
    public BadgeImageButton setBadgeOffY(int badgeOffY) {
        this.mBadgeOffY = badgeOffY;
        return setBadgeNumber(this.mBadgeNumber);
    }

    /**
     * 是否精确显示数字所有数字，为true显示所有数字；如果为false，99以上显示99+，默认为false
     *
     * @param badgeExact 显示精确
     * @return ImageView
     */
    public BadgeImageButton setBadgeExact(boolean badgeExact) {
        // Exact mode changes the text only for numbers above 99, but the number is reapplied in
        // every case to rebuild the text.
        this.mBadgeExact = badgeExact;
        return this.setBadgeNumber(this.mBadgeNumber);
    }

    /**
     * Rounds by adding 0.5 before the int cast: at density 2.0, dp2px(13) = (int) 26.5 = 26, while
     * for -15 the cast truncates toward zero, giving (int) -29.5 = -29.
     */
    public int dp2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
