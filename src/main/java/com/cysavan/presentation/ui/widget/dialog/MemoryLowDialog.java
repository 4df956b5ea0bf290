/*
 * Shows a non-cancelable low-memory notice with a single confirm button. showDialog adds it at
 * once, but only when it is not already added. Pressing confirm closes it and then calls the
 * optional OnMemoryLowClickListener, which is the only way it closes from the user's side.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.miriren.R;

import java.util.Objects;

/**
 * 内存低提示对话框
 */
public class MemoryLowDialog extends ProxyDialogFragment {

    /**
     * Fragment tag used by showNow.
     */
    private String TAG = "TextTagDialog";
    private OnMemoryLowClickListener mOnMemoryLowClickListener;

    public static MemoryLowDialog newInstance() {
        MemoryLowDialog dialog = new MemoryLowDialog();
        dialog.setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        // Not cancelable, so only the confirm button closes it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 显示弹窗
     */
    public void showDialog(FragmentManager fragmentManager) {
        // Skips the add while this instance is already attached, so repeated calls show one
        // dialog.
        if (!isAdded()) {
            showNow(fragmentManager, TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_low_memory, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();

        TextView tvConfirm = view.findViewById(R.id.tv_dialog_confirm);
        // Confirm closes the dialog and notifies the listener, if one is set.
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            if (mOnMemoryLowClickListener != null) {
                mOnMemoryLowClickListener.onClick();
            }
        });
        // Touches outside the dialog do not close it.
        Objects.requireNonNull(dialog).setCanceledOnTouchOutside(false);
    }

    public void setOnMemoryLowClickListener(OnMemoryLowClickListener listener) {
        this.mOnMemoryLowClickListener = listener;
    }

    public interface OnMemoryLowClickListener {
        void onClick();
    }

}
