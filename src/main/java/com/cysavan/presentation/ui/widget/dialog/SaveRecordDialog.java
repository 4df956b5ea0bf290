/*
 * Summarises a finished recording (title, date, duration and mark count) and offers three
 * outcomes: save, cancel or delete the video. showDialog stores the values and shows the fragment
 * at once, and onViewCreated copies them into the layout. Each button closes the dialog first and
 * then calls the matching listener method, and the back key is routed to the cancel outcome. The
 * setters return this so a caller can chain them before showDialog.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.miriren.R;

/**
 * 保存视频(标注)对话框
 */
public class SaveRecordDialog extends ProxyDialogFragment {

    /**
     * Fragment tag used by showNow.
     */
    private String TAG = "SaveRecordDialog";
    /**
     * title, date and duration are set only by showDialog. They may be null when the fragment is
     * recreated by the system, and onViewCreated then keeps the layout's default text.
     */
    private String title;
    private String date;
    private String duration;
    /**
     * Defaults to 0 when showDialog never supplied a count.
     */
    private int count = 0;
    private OnSaveRecordClickListener mOnSaveRecordClickListener;

    public static SaveRecordDialog newInstance() {
        SaveRecordDialog dialog = new SaveRecordDialog();
        dialog.setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        return dialog;
    }

    /**
     * 显示弹窗
     */
    public void showDialog(String title, String date, String duration, int count, FragmentManager fragmentManager) {
        // The values are stored only when the dialog is not already added, so a call made while it
        // is showing changes nothing.
        if (!isAdded()) {
            this.title = title;
            this.date = date;
            this.duration = duration;
            this.count = count;
            showNow(fragmentManager, TAG);
        }
    }

    /**
     * Reports the fragment's added state, not the window: true from the synchronous showNow until
     * the dismissal removes the fragment.
     */
    public boolean isShowing() {
        return isAdded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_save_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        assert dialog != null;
        // Returning true consumes the back key, so the dialog's own cancel handling never runs and
        // back always ends in onCancelClick, whatever setDialogCancelable chose. Other keys return
        // false and keep their default handling.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK) {
                dismiss();
                if (mOnSaveRecordClickListener != null) {
                    mOnSaveRecordClickListener.onCancelClick();
                }
                return true;
            }
            return false;
        });

        TextView confirmTv = view.findViewById(R.id.save_dialog_confirm);
        TextView cancelTv = view.findViewById(R.id.save_dialog_cancel);
        TextView deleteTv = view.findViewById(R.id.tv_delete_video);
        TextView dateTime = view.findViewById(R.id.tv_save_dialog_time);
        TextView durationTime = view.findViewById(R.id.save_dialog_duration);
        TextView countTv = view.findViewById(R.id.save_dialog_mark);
        TextView titleTV = view.findViewById(R.id.save_dialog_title);
        // Null or empty values keep the layout's default text.
        if (date != null && !date.isEmpty()) {
            dateTime.setText(date);
        }
        if (duration != null && !duration.isEmpty()) {
            durationTime.setText(duration);
        }
        // Applied even with no count given, so for example count 3 fills the string's placeholder
        // with 3, and the default fills it with 0.
        countTv.setText(String.format(getString(R.string.record_count_number), count));
        if (titleTV != null) {
            titleTV.setText(title);
        }
        // Each button is wired only when the layout provides it.
        if (confirmTv != null) {
            confirmTv.setOnClickListener(v -> {
                dismiss();
                if (mOnSaveRecordClickListener != null) {
                    mOnSaveRecordClickListener.onCertainButtonClick();
                }
            });
        }
        if (cancelTv != null) {
            cancelTv.setOnClickListener(v -> {
                dismiss();
                if (mOnSaveRecordClickListener != null) {
                    mOnSaveRecordClickListener.onCancelClick();
                }
            });
        }
        if (deleteTv != null) {
            deleteTv.setOnClickListener(v -> {
                dismiss();
                if (mOnSaveRecordClickListener != null) {
                    mOnSaveRecordClickListener.onDeleteClick();
                }
            });
        }
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    public SaveRecordDialog setOnSaveRecordClickListener(OnSaveRecordClickListener listener) {
        this.mOnSaveRecordClickListener = listener;
        return this;
    }

    /**
     * Controls the dialog's cancelable setting. The back key is still caught by the key listener
     * above.
     */
    public SaveRecordDialog setDialogCancelable(boolean isCancel) {
        setCancelable(isCancel);
        return this;
    }

    public interface OnSaveRecordClickListener {
        void onCertainButtonClick();

        void onCancelClick();

        void onDeleteClick();
    }

}
