/*
 * A compound button drawn as a vertical stack: an image above a one-line, end-ellipsized title,
 * both built in code and sized from the MyAlphaImageText attributes. init reads those attributes,
 * adds the two children and turns on focus, clicks and press alpha. A lazily created
 * QMUIAlphaViewHelper receives every pressed and enabled change. Background and title setters are
 * routed to the inner children rather than to the layout itself.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.cysavan.miriren.R;
import com.cysavan.presentation.utils.QMUIAlphaViewHelper;

/**
 * @explain:自定义带透明度图文按钮
 */
public class HiAlphaImageTextButton extends LinearLayout {
    private TextView tvTitle;
    private ImageView img;
    /**
     * These defaults are in dp (padding, width, height) and sp (text size). init converts them to
     * pixels as attribute fallbacks and overwrites the fields with the pixel results.
     */
    private int imgPadding = 4;
    private int imgWidth = 30;
    private int imgHeight = 30;
    private int titleTextSize = 10;
    private int titleTextColor = Color.WHITE;

    public HiAlphaImageTextButton(Context context) {
        this(context, null);
    }

    public HiAlphaImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiAlphaImageTextButton(Context context, AttributeSet attributeSet, int paramInt) {
        super(context, attributeSet, paramInt);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        tvTitle = new TextView(context);

        img = new ImageView(context);

        TypedArray t = context.obtainStyledAttributes(attributeSet, R.styleable.MyAlphaImageText);
        // getDimension returns pixels both for a set attribute and for the converted fallback, and
        // the int cast truncates. For example, at density 1.5 the 30 dp default becomes 45 px and
        // the 4 dp padding becomes 6 px.
        imgPadding = (int) t.getDimension(R.styleable.MyAlphaImageText_imgPadding, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgPadding, getResources().getDisplayMetrics()));
        imgWidth = (int) t.getDimension(R.styleable.MyAlphaImageText_imgWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgWidth, getResources().getDisplayMetrics()));
        imgHeight = (int) t.getDimension(R.styleable.MyAlphaImageText_imgHeight, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgHeight, getResources().getDisplayMetrics()));

        // With no imgBackground attribute the id is 0, which leaves the image empty.
        img.setImageResource(t.getResourceId(R.styleable.MyAlphaImageText_imgBackground, 0));
        LayoutParams layoutParam = new LayoutParams(imgWidth, imgHeight);
        // imgPadding is used as a bottom margin under the image, which makes it the gap between
        // the image and the title.
        layoutParam.setMargins(0, 0, 0, imgPadding);
        addView(img, layoutParam);

        tvTitle.setText(t.getString(R.styleable.MyAlphaImageText_title));
        tvTitle.setTextColor(t.getColor(R.styleable.MyAlphaImageText_titleTextColor, titleTextColor));
        // The size is resolved to pixels and applied with COMPLEX_UNIT_PX so it is not scaled
        // twice; 10 sp at a font scale of 2 becomes 20 px.
        titleTextSize = (int) t.getDimension(R.styleable.MyAlphaImageText_titleTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleTextSize, getResources().getDisplayMetrics()));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(tvTitle);
        // Recycled only after the last attribute read; t must not be read after this point.
        t.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // 使其可以获取焦点
        setFocusable(true);
        // 可以点击
        setClickable(true);
        // 默认按下时有 alpha 变化
        setChangeAlphaWhenPress(true);
        // 默认 disable 时无 alpha 变化
        setChangeAlphaWhenDisable(false);
    }

    /**
     * Overridden so background calls change the inner image rather than the layout's own
     * background. Calls made before init has created img are ignored.
     */
    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        if (img != null) {
            img.setImageResource(resid);
        }
    }

    @Override
    public void setBackground(Drawable drawable) {
        if (img != null) {
            img.setImageDrawable(drawable);
        }
    }

    public void setImageResource(int resid) {
        if (img != null) {
            img.setImageResource(resid);
        }
    }

    public void setTvTitle(@StringRes int titleId) {
        if (tvTitle != null) {
            tvTitle.setText(titleId);
        }
    }

    public void setTvTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it here.
     */
    public void setTvTitleColor(int colorId) {
        if (tvTitle != null) {
            tvTitle.setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * 按压时的 alpha 辅助类
     */
    private QMUIAlphaViewHelper mAlphaViewHelper;

    /**
     * Created on first use, so whichever of setPressed, setEnabled or the alpha switches runs
     * first builds it. init relies on this when it sets the alpha defaults.
     */
    private QMUIAlphaViewHelper getAlphaViewHelper() {
        if (mAlphaViewHelper == null) {
            mAlphaViewHelper = new QMUIAlphaViewHelper(this);
        }
        return mAlphaViewHelper;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaViewHelper().onPressedChanged(this, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getAlphaViewHelper().onEnabledChanged(this, enabled);
        // Enabling or disabling also resets the title color to the fixed enable or disable
        // resource, replacing any titleTextColor set from attributes.
        if (enabled) {
            setTvTitleColor(R.color.workspace_item_enable_color);
        } else {
            setTvTitleColor(R.color.workspace_item_disable_color);
        }
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }

}
