package com.cysavan.presentation.ui.widget.viewpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/** A page transformer whose subclasses give the effect for a page at a position. */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(@NonNull View page, float position) {
        onTransform(page, position);
    }
}
