/*
 * Lets the user edit an existing title in a frameless dialog. showDialog stores the current title
 * and shows the fragment at once, and onViewCreated fills the edit box with it. Confirm accepts 1
 * to 250 chars, closes the dialog and reports the new text. Cancel closes it and calls onCancel.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;

import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.miriren.R;
import com.cysavan.publiclib.toast.ToastUtils;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyTitleDialog extends ProxyDialogFragment {

    /**
     * Fragment tag used by showNow.
     */
    private String TAG = "ModifyTitleDialog";

    private OnConfirmClickListener mOnConfirmClickListener;
    private AppCompatEditText titleEdit;

    /**
     * The text placed in the edit box when the view is built. It is set only by showDialog.
     */
    private String title = "";
    private final InputFilter emojiFilter = new InputFilter() {
        final Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);

            // Any match rejects the whole insertion and shows a toast. The toast needs the
            // fragment's activity.
            if (emojiMatcher.find()) {//禁止输入表情
                ToastUtils.show(requireActivity().getString(R.string.input_limit_face));
                return "";
            }
            // null accepts the inserted text unchanged.
            return null;
        }
    };

    public static ModifyTitleDialog newInstance() {
        ModifyTitleDialog dialog = new ModifyTitleDialog();
        dialog.setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        // Unlike the other dialogs here, setCancelable is left at its default, so the back key can
        // close this one without calling either listener method.
        return dialog;
    }

    /**
     * 显示弹窗
     */
    public void showDialog(String title, FragmentManager fragmentManager) {
        // When the dialog is already added, both the call and its title argument are ignored.
        if (!isAdded()) {
            this.title = title;
            showNow(fragmentManager, TAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_modify_title, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        titleEdit = view.findViewById(R.id.et_modify_title);
        // The filter is installed before the prefill, so it also sees the text set by showDialog.
        titleEdit.setFilters(new InputFilter[]{emojiFilter});
        titleEdit.setText(title);
        TextView confirmTv = view.findViewById(R.id.edit_modify_confirm);
        TextView cancelTv = view.findViewById(R.id.edit_modify_cancel);
        confirmTv.setOnClickListener(v -> {
            // A local that shadows the field. The stored title is left unchanged.
            String title = Objects.requireNonNull(titleEdit.getText()).toString();
            if (title.isEmpty()) {
                ToastUtils.show(requireActivity().getString(R.string.please_input_tile));
                return;
            }
            // Counted in UTF-16 chars. For example, 250 chars passes, while 251 shows the limit
            // toast and keeps the dialog open.
            if (title.length() > 250) {
                ToastUtils.show(requireActivity().getString(R.string.input_limit));
                return;
            }
            // The dialog is closed first and the listener is notified afterwards.
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirmClick(title);
            }
        });
        cancelTv.setOnClickListener(v -> {
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onCancel();
            }
        });
        assert dialog != null;
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.mOnConfirmClickListener = listener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(String title);

        void onCancel();
    }

}
