/*
 * Call screen that inflates in_call_view and puts a RightControlView built in code where the
 * layout's right_controller_placeholder view was. The placeholder's layout params and child index
 * are passed on, so the controller takes the same place in the layout. The controller's buttons
 * are then exposed through getters, all of which return null when the layout has no placeholder.
 * The RightEventListener callbacks are not overridden, so the interface's empty defaults apply.
 */
package com.cysavan.presentation.ui.widget.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.cysavan.miriren.R;

public class InCallView extends FrameLayout implements RightEventListener {
    @Nullable
    private final RightControlView rightController;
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

    public InCallView(@NonNull Context context) {
        this(context, null);
    }

    public InCallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final int inCallLayoutId = R.layout.in_call_view;

        LayoutInflater.from(context).inflate(inCallLayoutId, this);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // Without the placeholder no controller is created, and every field is set to null so the
        // final fields are still assigned on both paths.
        final View controllerPlaceholder = findViewById(R.id.right_controller_placeholder);
        if (controllerPlaceholder != null) {
            rightController = new RightControlView(context);
            slamButton = rightController.getSlamButton();
            markButton = rightController.getMarkButton();
            freezeButton = rightController.getFreezeButton();
            workbenchButton = rightController.getWorkbenchButton();
            floatWindowsButton = rightController.getFloatWindowsButton();
            // The fixed id lets other code find the controller with findViewById after the
            // placeholder is gone.
            rightController.setId(R.id.right_controller);
            rightController.setLayoutParams(controllerPlaceholder.getLayoutParams());
            final ViewGroup parent = (ViewGroup) controllerPlaceholder.getParent();
            // The index is read before removal; adding at that index after removing the
            // placeholder puts the controller in the placeholder's slot, which keeps its drawing
            // order among siblings.
            final int controllerIndex = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(rightController, controllerIndex);
        } else {
            rightController = null;
            slamButton = null;
            markButton = null;
            freezeButton = null;
            workbenchButton = null;
            floatWindowsButton = null;
        }
    }


    @Nullable
    public RightControlView getRightControlView() {
        return rightController;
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
