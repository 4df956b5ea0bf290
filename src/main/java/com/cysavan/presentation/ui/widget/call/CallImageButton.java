/*
 * Image view that switches between disabled, enabled and running looks, each given as a background
 * resource in the layout attributes. The constructor reads all three ids and starts the view
 * disabled when a disabled drawable exists. Each setter changes background, alpha and enabled
 * state together, and only if its resource was set.
 */
package com.cysavan.presentation.ui.widget.call;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cysavan.miriren.R;

public class CallImageButton extends AppCompatImageView {
    public CallImageButton(Context context) {
        this(context, null);
    }

    public CallImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resource ids for the three states; 0 means the attribute was absent, and the matching setter
     * then leaves the view unchanged.
     */
    int disableDrawable = 0;
    int enableDrawable = 0;
    int runningDrawable = 0;

    public CallImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CallImageButton, defStyleAttr, 0);
            try {
                disableDrawable = typedArray.getResourceId(R.styleable.CallImageButton_disable_drawable, disableDrawable);
                enableDrawable = typedArray.getResourceId(R.styleable.CallImageButton_enable_drawable, enableDrawable);
                runningDrawable = typedArray.getResourceId(R.styleable.CallImageButton_running_drawable, runningDrawable);
            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                typedArray.recycle();
            }
        }

        // With no disabled drawable, the view keeps its default enabled state and background.
        if (disableDrawable != 0) {
            setBackgroundResource(disableDrawable);
            // Half alpha marks the disabled state; the enabled and running setters restore full
            // alpha.
            setAlpha(0.5f);
            setEnabled(false);
        }
    }

    public void setDisableDrawable() {
        if (disableDrawable != 0) {
            setBackgroundResource(disableDrawable);
            setAlpha(0.5f);
            setEnabled(false);
        }
    }

    public void setEnableDrawable() {
        if (enableDrawable != 0) {
            setBackgroundResource(enableDrawable);
            setAlpha(1f);
            setEnabled(true);
        }

    }

    public void setRunningDrawable() {
        if (runningDrawable != 0) {
            setBackgroundResource(runningDrawable);
            setAlpha(1f);
            setEnabled(true);
        }

    }
}
