/*
 * Fades each pager page by its distance from position 0 and moves later pages down by height times
 * position.
 */
package com.cysavan.presentation.ui.widget.viewpager;

import android.view.View;

public class UpDownTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        page.setAlpha(position < 0 ? 1f + position : 1f - position);
        page.setTranslationY(position < 0 ? 1f : page.getHeight() * position);
    }
}
