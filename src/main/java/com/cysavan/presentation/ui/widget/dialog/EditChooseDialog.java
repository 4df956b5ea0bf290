/*
 * Collects a title and an optional category in a dialog, then hands both to a listener. showDialog
 * copies the caller's categories, resets the previous choice and shows the fragment at once.
 * onViewCreated then binds the list to the adapter and wires the collapsible picker and the
 * confirm and cancel buttons. Confirm checks the title for length and reports the title and the
 * chosen category, which is "" if none was picked. Cancel reports onCancel. onDestroyView drops
 * the listener, so it must be set again before the instance is shown another time.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.adapter.record.CategoryAdapter;
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager;
import com.cysavan.publiclib.toast.ToastUtils;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改分类弹窗
 */
public class EditChooseDialog extends ProxyDialogFragment {

    private RecyclerView rvCategory;
    /**
     * Fragment tag used by showNow.
     */
    private final String TAG = "EditChooseDialog";
    private OnConfirmClickListener mOnConfirmClickListener;
    /**
     * true while the category list is open. Reset to false whenever the view is built or an item
     * is picked.
     */
    private boolean isExpand = false;
    private AppCompatEditText titleEdit;
    private CategoryAdapter categoryAdapter;
    /**
     * Filled by showDialog and handed to the adapter in onViewCreated, so it must be loaded before
     * the view is created.
     */
    private final ArrayList<String> categoryItems = new ArrayList<>();
    private TextView tvCategory;
    private AppCompatImageView ivCategory;
    /**
     * "" means no category has been picked. The confirm callback then receives "".
     */
    private String chooseCategory = "";
    private final InputFilter emojiFilter = new InputFilter() {
        final Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // A single match anywhere in the inserted text rejects the whole insertion, including
            // any ordinary characters pasted with it.
            if (emojiMatcher.find()) {//禁止输入表情
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.input_limit_face));
                return "";
            }
            // Returning null keeps the inserted text unchanged.
            return null;
        }
    };

    public static EditChooseDialog newInstance() {
        EditChooseDialog editChooseDialog = new EditChooseDialog();
        editChooseDialog.setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        // Not cancelable, so the back key does not close it and the user must press confirm or
        // cancel.
        editChooseDialog.setCancelable(false);
        return editChooseDialog;
    }

    /**
     * 显示弹窗
     */
    public void showDialog(ArrayList<String> list, FragmentManager fragmentManager) {
        // Cleared before showing so that a choice from an earlier showing does not carry over.
        chooseCategory = "";
        categoryItems.clear();
        categoryItems.addAll(list);
        show(fragmentManager);
    }

    private void show(FragmentManager fragmentManager) {
        // The isAdded guard stops a second add while the dialog is up. showNow commits
        // synchronously, so categoryItems is already bound when it returns.
        if (!isAdded()) {
            showNow(fragmentManager, TAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_choose, container, false);
    }


    @Override
    public void onDestroyView() {
        // Cleared so the fragment no longer holds the caller's listener once its view is gone.
        mOnConfirmClickListener = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        categoryAdapter = new CategoryAdapter();
        rvCategory = view.findViewById(R.id.rv_category);
        titleEdit = view.findViewById(R.id.et_choose_title);
        titleEdit.setFilters(new InputFilter[]{emojiFilter});
        TextView confirmTv = view.findViewById(R.id.edit_dialog_confirm);
        TextView cancelTv = view.findViewById(R.id.edit_dialog_cancel);
        tvCategory = view.findViewById(R.id.tv_category);
        tvCategory.setMovementMethod(ScrollingMovementMethod.getInstance());
        ConstraintLayout clCategory = view.findViewById(R.id.cl_category);
        ivCategory = view.findViewById(R.id.iv_category);
        rvCategory.setLayoutManager(new VerticalLayoutManager(requireContext()));
        rvCategory.setAdapter(categoryAdapter);
        categoryAdapter.setList(categoryItems);
        isExpand = false;
        // Takes the value from the adapter's data at the clicked position, shows it in blue with
        // the blue arrow, and collapses the list.
        categoryAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            chooseCategory = categoryAdapter.getData().get(position);
            tvCategory.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_color));
            tvCategory.setText(chooseCategory);
            ivCategory.setImageResource(R.drawable.ic_down_blue);
            rvCategory.setVisibility(View.GONE);
            isExpand = false;
        });

        // Tapping the header only opens the list. While it is open, tapping again does nothing,
        // and the list closes only when an item is picked.
        clCategory.setOnClickListener(v -> {
            if (!isExpand) {
                if (rvCategory.getVisibility() == View.GONE) {
                    isExpand = true;
                    rvCategory.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmTv.setOnClickListener(v -> {
            String title = Objects.requireNonNull(titleEdit.getText()).toString();
            if (title.isEmpty()) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.please_input_tile));
                return;
            }
            // The length is counted in UTF-16 chars. For example, 251 chars shows the limit toast
            // and the dialog stays open, while 250 chars passes.
            if (title.length() > 250) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.input_limit));
                return;
            }
            // The field is cleared before closing, and the listener is notified after dismiss().
            titleEdit.setText("");
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirmClick(title, chooseCategory);
            }
        });
        cancelTv.setOnClickListener(v -> {
            titleEdit.setText("");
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
        void onConfirmClick(String title, String category);

        void onCancel();
    }

}
