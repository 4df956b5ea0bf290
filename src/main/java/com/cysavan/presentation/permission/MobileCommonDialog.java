/*
 * Shows a non-cancelable alert dialog with a title, a message, a cancel button and up to two
 * confirm buttons. newInstance packs the texts into the fragment arguments. onViewCreated reads
 * them back, sizes the window, fills the views and wires every button to onClick. onClick then
 * routes each press to the listener the caller stored in a field. Listeners are held only in
 * fields, not in the arguments. Only the cancel path dismisses the dialog by itself.
 */
package com.cysavan.presentation.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cysavan.miriren.R;
import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.publiclib.utils.DensityUtil;

public class MobileCommonDialog extends ProxyDialogFragment implements View.OnClickListener {

    private static final String TAG = "MobileCommonDialog";

    private Dialog dialog;

    private String update_title;
    private String update_content;
    private String confirmText;
    private String confirmSecondText;
    private String cancelText;

    private View.OnClickListener confirmListener;
    private View.OnClickListener confirmSecondListener;
    private View.OnClickListener cancelListener;

    /**
     * Texts go into the arguments Bundle so onViewCreated can read them back; no primary confirm
     * text is taken here. setCancelable(false) stops the back key from closing the dialog.
     */
    public static MobileCommonDialog newInstance(String updateTitle, String updateContent,
                                                 String confirmSecondText, String cancelText) {
        MobileCommonDialog mUpdateDialog = new MobileCommonDialog();
        mUpdateDialog.setStyle(STYLE_NORMAL, R.style.WarnTipDialog);
        mUpdateDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("updateTitle", updateTitle);
        bundle.putString("updateContent", updateContent);
        bundle.putString("confirmSecondText", confirmSecondText);
        bundle.putString("cancelText", cancelText);
        mUpdateDialog.setArguments(bundle);
        return mUpdateDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_mobile_common_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached for isShowing, which reports false until this line has run.
        dialog = getDialog();
        Bundle bundle = getArguments();
        confirmText = "";
        // Without arguments the text fields stay null. TextUtils.isEmpty treats null like an empty
        // string, so the checks below keep the layout's own texts.
        if (bundle != null) {
            update_title = bundle.getString("updateTitle", "");
            update_content = bundle.getString("updateContent", "");
            confirmSecondText = bundle.getString("confirmSecondText", "");
            cancelText = bundle.getString("cancelText", "");
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window is 408 dp wide when a primary confirm text is present, else 320 dp. dp2px
        // converts these to pixels for the current screen density.
        if (!TextUtils.isEmpty(confirmText))
            lp.width = DensityUtil.dp2px(getActivity(), 408);
        else
            lp.width = DensityUtil.dp2px(getActivity(), 320);
        dialog.getWindow().setAttributes(lp);

        TextView updateTitle = view.findViewById(R.id.tv_update_title);
        TextView updateContent = view.findViewById(R.id.tv_update_content);
        Button okBtn = view.findViewById(R.id.btn_ok);
        Button okSecondBtn = view.findViewById(R.id.btn_ok_second);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        // Each text is applied only when non-empty, so a missing or empty value keeps whatever the
        // layout defines.
        if (!TextUtils.isEmpty(update_title))
            updateTitle.setText(update_title);
        if (!TextUtils.isEmpty(update_content))
            updateContent.setText(update_content);
        if (!TextUtils.isEmpty(cancelText))
            cancelBtn.setText(cancelText);
        if (!TextUtils.isEmpty(confirmText))
            okBtn.setText(confirmText);
        else
            okBtn.setVisibility(View.GONE);
        // The second confirm button is made visible only when it has text; otherwise its
        // visibility from the layout is left as is.
        if (!TextUtils.isEmpty(confirmSecondText)) {
            okSecondBtn.setVisibility(View.VISIBLE);
            okSecondBtn.setText(confirmSecondText);
        }

        // All three buttons share onClick, which tells them apart by view id.
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okSecondBtn.setOnClickListener(this);
        // Together with setCancelable(false), this leaves the buttons as the only user-facing way
        // to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Does nothing if the fragment is already added or the context is not a FragmentActivity. This
     * prevents a second show call from adding another copy.
     */
    public void show(Context context) {
        if (!isAdded() && (context instanceof FragmentActivity)) {
            show(((FragmentActivity) context).getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Both confirm buttons only call their listener and leave the dialog open, so those listeners
     * must dismiss it when needed. Cancel calls its listener first and then always dismisses. A
     * listener that was never set just skips its call.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            if (confirmListener != null)
                confirmListener.onClick(v);
        } else if (id == R.id.btn_ok_second) {
            if (confirmSecondListener != null)
                confirmSecondListener.onClick(v);
        } else if (id == R.id.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismiss();
        }
    }

    public View.OnClickListener getConfirmListener() {
        return confirmListener;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public View.OnClickListener getConfirmSecondListener() {
        return confirmSecondListener;
    }

    public void setConfirmSecondListener(View.OnClickListener confirmSecondListener) {
        this.confirmSecondListener = confirmSecondListener;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
