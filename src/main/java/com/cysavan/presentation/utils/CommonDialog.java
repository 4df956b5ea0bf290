/*
 * Shows a frameless two-button confirm dialog. Chained setters store the title, content and button
 * texts, and onCreateView copies them into the views only when the view is created, so the setters
 * must run before the dialog is shown. Either button dismisses the dialog first and then calls its
 * listener, if one is set, with this dialog. A caller-supplied layout can replace the default one
 * by reusing the same view ids, and hiding the cancel button also hides the divider line.
 */
package com.cysavan.presentation.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cysavan.miriren.R;

public class CommonDialog extends DialogFragment {
    private String cancel;
    private String confirm;
    private String mTitle;
    private String content;
    private TextView confirmTv;
    private TextView cancelTv;
    private TextView titleTV;
    private TextView contentTv;
    private View dividerLine;

    /**
     * When false, onCreateView hides the cancel button and the divider. By default the button
     * stays visible.
     */
    private boolean showCancelBButton = true;

    private OnCertainButtonClickListener mOnCertainButtonClickListener;
    private onCancelClickListener mOnCancelClickListener;
    /**
     * -1 means no custom layout was passed, so onCreateView falls back to the default dialog
     * layout.
     */
    private int layout = -1;

    public CommonDialog(int layout) {
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        this.layout = layout;
    }

    public CommonDialog() {
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
    }

    /**
     * Uses the given theme instead of the default dialog style. Every constructor applies its
     * style frameless.
     */
    public CommonDialog(int layout, int style) {
        setStyle(STYLE_NO_FRAME, style);
        this.layout = layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(layout == -1 ? R.layout.dialog_common : layout, container, false);

        confirmTv = mView.findViewById(R.id.comm_dialog_confirm);
        cancelTv = mView.findViewById(R.id.comm_dialog_cancel);
        contentTv = mView.findViewById(R.id.comm_dialog_content);
        titleTV = mView.findViewById(R.id.comm_dialog_title);
        dividerLine = mView.findViewById(R.id.comm_dialog_divider_line);
        // Outside taps never cancel the dialog. Back-key cancelling is left to
        // setDialogCancelable.
        getDialog().setCanceledOnTouchOutside(false);
        // A null text keeps whatever the inflated layout itself defines.
        if (cancel != null) {
            cancelTv.setText(cancel);
        }
        if (confirm != null) {
            confirmTv.setText(confirm);
        }
        if (content != null) {
            contentTv.setText(content);
        }

        if (mTitle != null) {
            titleTV.setText(mTitle);
        }

        // If the layout has no confirm view, no click handler is attached for it.
        if (confirmTv != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss request comes before the callback, and the listener still
                    // receives this dialog instance.
                    dismiss();
                    if (mOnCertainButtonClickListener != null) {
                        mOnCertainButtonClickListener.onCertainButtonClick(CommonDialog.this);
                    }
                }
            });
        }

        if (cancelTv != null) {
            if (!showCancelBButton) {
                cancelTv.setVisibility(View.GONE);
                if (dividerLine != null) {
                    dividerLine.setVisibility(View.GONE);
                }
            }
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnCancelClickListener != null) {
                        mOnCancelClickListener.onCancelClick(CommonDialog.this);
                    }
                }
            });
        }
        return mView;
    }

    public CommonDialog setOnCancelClickListener(onCancelClickListener onCancelClickListener) {
        mOnCancelClickListener = onCancelClickListener;
        return this;
    }

    public CommonDialog setOnCertainButtonClickListener(OnCertainButtonClickListener listener) {
        mOnCertainButtonClickListener = listener;
        return this;
    }

    public CommonDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public CommonDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException here.
     */
    public CommonDialog setCancelBtnShow(Boolean shouldShow) {
        showCancelBButton = shouldShow;
        return this;
    }

    public CommonDialog setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Delegates to DialogFragment.setCancelable, which governs back-key cancellation. Outside taps
     * stay disabled regardless.
     */
    public CommonDialog setDialogCancelable(boolean isCancel) {
        setCancelable(isCancel);
        return this;
    }

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick(CommonDialog dialog);
    }

    public interface onCancelClickListener {
        void onCancelClick(CommonDialog dialog);
    }

}
