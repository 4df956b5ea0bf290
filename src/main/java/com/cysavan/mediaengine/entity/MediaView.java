/*
 * Wraps a render view in a new FrameLayout, where it fills the container and is centered, and
 * keeps the view, the container and an id. Android's addView throws if the render view already has
 * a parent, so it must be passed in detached.
 */
package com.cysavan.mediaengine.entity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MediaView {
    public View parentView;
    public String id;
    public View renderView;

    public MediaView(View renderView, String id) {
        this.renderView = renderView;
        FrameLayout containerView = new FrameLayout(renderView.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        containerView.addView(renderView, layoutParams);
        this.parentView = containerView;
        this.id = id;
    }
}
