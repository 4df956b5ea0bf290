/*
 * Right-side control panel that inflates right_control_view into itself and keeps references to
 * its buttons for callers such as InCallView. The view ids are looked up once in the constructor,
 * and the getters return those references. A reference is null when the layout has no view with
 * that id.
 */
package com.cysavan.presentation.ui.widget.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysavan.miriren.R;

public class RightControlView extends ConstraintLayout {
    @Nullable
    private final CallImageButton slamButton;
    @Nullable
    private final CallImageButton markButton;
    @Nullable
    private final CallImageButton freezeButton;
    @Nullable
    private final AppCompatImageButton workbenchButton;
    @Nullable
    private final AppCompatImageView floatWindowsButton;

    public RightControlView(@NonNull Context context) {
        this(context, null);
    }

    public RightControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final int controllerLayoutId = R.layout.right_control_view;

        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        // Child views get focus first, and the panel takes focus only when none of them can.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // findViewById casts to the field's type, so each id must name a view of that type in the
        // layout, or the constructor throws ClassCastException.
        slamButton = findViewById(R.id.btn_slam);
        markButton = findViewById(R.id.btn_mark);
        freezeButton = findViewById(R.id.btn_freeze);
        workbenchButton = findViewById(R.id.btn_workbench);
        floatWindowsButton = findViewById(R.id.iv_float_windows);
    }

    @Nullable
    public CallImageButton getSlamButton() {
        return slamButton;
    }

    @Nullable
    public CallImageButton getMarkButton() {
        return markButton;
    }

    @Nullable
    public CallImageButton getFreezeButton() {
        return freezeButton;
    }

    @Nullable
    public AppCompatImageButton getWorkbenchButton() {
        return workbenchButton;
    }

    @Nullable
    public AppCompatImageView getFloatWindowsButton() {
        return floatWindowsButton;
    }
}
