package com.cysavan.publiclib.toast.style;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.cysavan.publiclib.toast.config.IToastStyle;

/**
 * White text on a dark rounded box, in the centre of the screen. Sizes are in dp (text in sp).
 */
public class BlackToastStyle implements IToastStyle<TextView> {

    @Override
    public TextView createView(Context context) {
        TextView textView = new TextView(context);
        textView.setId(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getTextColor(context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize());
        int horizontal = dp(context, getHorizontalPadding());
        int vertical = dp(context, getVerticalPadding());
        textView.setPadding(horizontal, vertical, horizontal, vertical);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getBackgroundColor());
        background.setCornerRadius(dp(context, getCornerRadius()));
        textView.setBackground(background);
        textView.setZ(getZ());
        return textView;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    public int getZ() {
        return 30;
    }

    public int getCornerRadius() {
        return 8;
    }

    public int getBackgroundColor() {
        return 0xB3000000;
    }

    protected int getTextColor(Context context) {
        return 0xEEFFFFFF;
    }

    public float getTextSize() {
        return 14;
    }

    protected int getHorizontalPadding() {
        return 24;
    }

    protected int getVerticalPadding() {
        return 16;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
