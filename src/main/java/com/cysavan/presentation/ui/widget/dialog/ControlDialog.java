/*
 * Builds a remote-control dialog for a call, with flashlight, switch-camera and hang-up actions,
 * and a separate message dialog with up to two buttons. In the fragment path, newInstance creates
 * the dialog and the caller sets an OnClickListener and the user info to report.
 * show(FragmentManager) displays it, and each action button passes its Enums.RemoteControlType and
 * that user info to the listener before closing. The isVisible flag is set by the dialog's show
 * listener and cleared by close, cancel and the cancel listener, so repeated show calls are
 * ignored while it is up. In the message path, a fresh AlertDialog is built from the stored
 * settings on every show().
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.entity.proto.Enums;
import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.miriren.R;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.util.Objects;

/**
 * 遥控（手电、切换摄像头、挂断）dialog
 */

public class ControlDialog extends ProxyDialogFragment {
    /**
     * Used as the fragment tag passed to showNow.
     */
    private static final String TAG = "ControlDialogTAG";
    /**
     * Guards show(FragmentManager) against a second showNow while the dialog is already on screen.
     */
    private boolean isVisible = false;
    private Dialog dialog;
    private TextView btnLight;
    private OnClickListener onClickListener;
    private EntityOuterClass.Entity.ChannelUserStateInfo channelUserStateInfo;

    private android.content.Context hostContext;
    private String detail;
    /**
     * Default gravity for the message dialog window; replaced by setViewPosition.
     */
    private int viewPosition = android.view.Gravity.CENTER;
    /**
     * Parallel to buttonListeners: the text at index i belongs to the listener at index i, and
     * only indexes 0 and 1 are ever used.
     */
    private final java.util.List<Integer> buttonTexts = new java.util.ArrayList<>();
    private final java.util.List<OnButtonClickListener> buttonListeners = new java.util.ArrayList<>();

    public ControlDialog() {
    }

    /**
     * A message with up to two buttons (the first added is the positive one), shown by
     * {@link #show()} over context.
     */
    public ControlDialog(android.content.Context context, boolean cancelable) {
        this.hostContext = context;
        setCancelable(cancelable);
    }

    public ControlDialog setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public ControlDialog setViewPosition(int gravity) {
        this.viewPosition = gravity;
        return this;
    }

    /**
     * Each call appends one button. The first becomes the positive button and the second the
     * negative one; show() ignores any third or later entry.
     */
    public ControlDialog setOnClickListener(int textRes, OnButtonClickListener listener) {
        buttonTexts.add(textRes);
        buttonListeners.add(listener);
        return this;
    }

    /**
     * Each call builds and shows a new AlertDialog from the current detail, buttons and gravity.
     * It does not use this fragment's own dialog or layout, and it takes its cancelable setting
     * from the value the constructor passed to setCancelable.
     */
    public void show() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostContext)
                .setMessage(detail).setCancelable(isCancelable());
        for (int i = 0; i < buttonTexts.size() && i < 2; i++) {
            final OnButtonClickListener listener = buttonListeners.get(i);
            // Passes the listener the AlertDialog's own Button view for which, together with which
            // itself (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
            android.content.DialogInterface.OnClickListener click = (d, which) ->
                    listener.onClick(((androidx.appcompat.app.AlertDialog) d).getButton(which), which);
            if (i == 0) builder.setPositiveButton(buttonTexts.get(i), click);
            else builder.setNegativeButton(buttonTexts.get(i), click);
        }
        androidx.appcompat.app.AlertDialog shown = builder.show();
        // The window exists only once the dialog is shown, so the gravity is applied after
        // builder.show().
        if (shown.getWindow() != null) shown.getWindow().setGravity(viewPosition);
    }

    public interface OnButtonClickListener {
        void onClick(View v, int which);
    }

    public static ControlDialog newInstance() {
        ControlDialog controlDialog = new ControlDialog();
        // Not cancelable, so the back key does not close it. The close image and the action
        // buttons close it instead.
        controlDialog.setCancelable(false);
        return controlDialog;
    }

    /**
     * 设置监听器
     *
     * @param clickListener 监听器
     */
    public void setClickListener(OnClickListener clickListener) {
        this.onClickListener = clickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_control, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored so isShowing() can query the live dialog later.
        dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            // The dialog window does not take input focus, so key input stays with the window
            // behind it.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        assert dialog != null;
        // A touch outside the dialog cancels it, and the cancel listener below then clears
        // isVisible.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnCancelListener(dialogInterface -> {
            isVisible = false;
        });

        // onViewCreated runs before the dialog appears, so isVisible becomes true only when the
        // dialog has actually been shown.
        dialog.setOnShowListener(dialogInterface -> {
            isVisible = true;
        });

        // A fully transparent window background, so only the layout's own drawing shows.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));

        ImageView imgClose = view.findViewById(R.id.img_close);
        btnLight = view.findViewById(R.id.btn_flashlight);
        TextView btnSwitchcamera = view.findViewById(R.id.btn_switchcamera);
        TextView btnHang = view.findViewById(R.id.btn_hangup);

        // Closes without notifying the listener.
        imgClose.setOnClickListener((v) -> {
            dismiss();
            isVisible = false;
        });
        // Reports the action with whatever user info was last given to setChannelUserStateInfo
        // (null if it was never set), then closes through cancel() so isVisible is reset.
        btnLight.setOnClickListener((v) -> {
            onClickListener.onClick(Enums.RemoteControlType.RCFlashLight,channelUserStateInfo);
            cancel();
        });
        btnSwitchcamera.setOnClickListener((v) -> {
            onClickListener.onClick(Enums.RemoteControlType.RCCamera,channelUserStateInfo);
            cancel();
        });
        btnHang.setOnClickListener((v) -> {
            onClickListener.onClick(Enums.RemoteControlType.RCHangUp,channelUserStateInfo);
            cancel();
        });
    }

    public void show(FragmentManager fragmentManager) {
        if (isVisible)
            return;
        // showNow commits at once, so onViewCreated has run by the time this returns.
        showNow(fragmentManager, TAG);
    }

    public void cancel() {
        isVisible = false;
        dismiss();
    }

    /**
     * Reads the dialog stored in onViewCreated; false before the view exists.
     */
    public boolean isShowing(){
         return dialog != null && dialog.isShowing();
    }

    /**
     * btnLight is assigned in onViewCreated, so call this only after the view exists. true shows
     * the close text with the selected background, and false shows the open text with the
     * unselected background.
     */
    public void setFlashLight(boolean flag) {

        if (flag) {
            btnLight.setText(LeiaBoxUtils.getContext().getText(R.string.dialog_control_flashlight_close));
            btnLight.setBackground(ActivityCompat.getDrawable(btnLight.getContext(), R.drawable.control_dialog_item_selected));
        } else {
            btnLight.setText(LeiaBoxUtils.getContext().getText(R.string.dialog_control_flashlight_open));
            btnLight.setBackground(ActivityCompat.getDrawable(btnLight.getContext(), R.drawable.control_dialog_item_unselected));
        }
    }

    public interface OnClickListener {
        /**
         * 点击事件处理
         *
         * @param type     遥控Enums.RemoteControlType
         * @param channelUserStateInfo 进行遥控操作的用户信息
         */
        void onClick(Enums.RemoteControlType type, EntityOuterClass.Entity.ChannelUserStateInfo channelUserStateInfo);
    }

    /**
     * Read when an action button is clicked, not when the dialog is created, so it can be updated
     * while the dialog is showing.
     */
    public void setChannelUserStateInfo(EntityOuterClass.Entity.ChannelUserStateInfo channelUserStateInfo) {
        this.channelUserStateInfo = channelUserStateInfo;
    }
}
