/*
 * Package-private container that fills itself with the bottom_control_view layout when it is
 * constructed; because inflate attaches the layout to this view, the layout's views become its
 * children.
 */
package com.cysavan.presentation.ui.widget.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysavan.miriren.R;

class BottomControlView extends ConstraintLayout {

    public BottomControlView(@NonNull Context context) {
        this(context, null);
    }

    public BottomControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final int controllerLayoutId = R.layout.bottom_control_view;

        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        // Child views get focus first, and the container takes focus only when none of them can.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }
}
