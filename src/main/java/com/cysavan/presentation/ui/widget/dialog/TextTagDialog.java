/*
 * Shows a dialog where the user picks a preset tag or types free text, then hands that text to a
 * listener. The caller sets the listener and calls showDialog, which copies the given items into
 * tagItems before showing. onViewCreated binds those items to a flexbox list; clicking one marks
 * it chosen and copies its info into the input field. Confirm accepts the text only when it is
 * non-empty and at most 250 characters, cancel clears the field and reports onCancel, and an input
 * filter blocks characters that match the emoji pattern.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.adapter.record.TextRecordAdapter;
import com.cysavan.presentation.ui.adapter.record.VideoSourceItem;
import com.cysavan.publiclib.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 文字标记弹窗
 */
public class TextTagDialog extends ProxyDialogFragment {
    private String TAG = "TextTagDialog";
    /**
     * Shared by showDialog, the adapter and the click handler. Each item's chosen flag is changed
     * in place on these same objects, and the list is then handed to the adapter again.
     */
    private final ArrayList<VideoSourceItem> tagItems = new ArrayList<>();
    private TextRecordAdapter textRecordAdapter;

    private OnConfirmClickListener mOnConfirmClickListener;
    public static TextTagDialog newInstance() {
        TextTagDialog textTagDialog = new TextTagDialog();
        textTagDialog.setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        return textTagDialog;
    }

    /**
     * Acts only when the fragment isn't already added, so data passed to a showing dialog is
     * ignored. The list is filled before showNow because the view built during showing reads
     * tagItems.
     */
    public void showDialog(ArrayList<VideoSourceItem> data, FragmentManager manager) {
        if (!isAdded()) {
            tagItems.clear();
            tagItems.addAll(data);
            showNow(manager, TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_text_tag, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        textRecordAdapter = new TextRecordAdapter();
        RecyclerView textTagRecyclerView = view.findViewById(R.id.rv_text_tags);
        TextView textTagConfirmTv = view.findViewById(R.id.tag_dialog_confirm);
        EditText inputContentEt = view.findViewById(R.id.ev_choose_content);
        inputContentEt.setFilters(new InputFilter[]{emojiFilter});
        TextView textTagCancelTv = view.findViewById(R.id.tag_dialog_cancel);
        FlexboxLayoutManager tagRecyclerViewLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        tagRecyclerViewLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        tagRecyclerViewLayoutManager.setAlignItems(AlignItems.CENTER);
        textTagRecyclerView.setLayoutManager(tagRecyclerViewLayoutManager);
        textTagRecyclerView.setAdapter(textRecordAdapter);
        textRecordAdapter.setList(tagItems);
        // Marks only the clicked position as chosen and clears every other flag. For example,
        // clicking position 2 of 4 leaves the flags false, false, true, false and puts item 2's
        // info into the field.
        textRecordAdapter.setOnItemClickListener((adapter, view1, position) -> {
            for (int i = 0; i < tagItems.size(); i++) {
                if (i == position) {
                    inputContentEt.setText(tagItems.get(position).getInfo());
                    tagItems.get(i).setInChoose(true);
                } else {
                    tagItems.get(i).setInChoose(false);
                }
            }
            // Handing the list to the adapter again makes it redraw with the updated flags.
            textRecordAdapter.setList(tagItems);
        });
        textTagConfirmTv.setOnClickListener(v -> {
            String content = Objects.requireNonNull(inputContentEt.getText()).toString();
            if (content.isEmpty()) {
                ToastUtils.show(requireActivity().getString(R.string.please_input_tile));
            } else {
                // The length counts UTF-16 units. A 250-unit text passes, while 251 shows the
                // limit toast and leaves the dialog open with the text intact.
                if (content.length() <= 250) {
                    // The field is cleared and the dialog dismissed before the callback runs. The
                    // listener still receives the text because it was already copied into content.
                    inputContentEt.setText("");
                    dismiss();
                    if (mOnConfirmClickListener != null) {
                        mOnConfirmClickListener.onConfirmClick(content);
                    }
                } else {
                    ToastUtils.show(requireActivity().getString(R.string.input_limit));
                }
            }
        });
        textTagCancelTv.setOnClickListener(v -> {
            inputContentEt.setText("");
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onCancel();
            }
        });
        // requireNonNull throws if the fragment has no Dialog. Otherwise, touching outside the
        // window no longer closes it.
        Objects.requireNonNull(dialog).setCanceledOnTouchOutside(false);
    }

    /**
     * Rejects a whole insertion when the pattern finds any match in source: it shows a toast and
     * returns "" so nothing is inserted. Returning null keeps the inserted text unchanged. For
     * example, pasting "ab" followed by one matching symbol inserts nothing at all.
     */
    private final InputFilter emojiFilter = new InputFilter() {
        final Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils.show(requireActivity().getString(R.string.input_limit_face));
                return "";
            }
            return null;
        }

    };

    /**
     * Both buttons check for null, so with no listener set they simply close the dialog.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener mOnConfirmClickListener) {
        this.mOnConfirmClickListener = mOnConfirmClickListener;
    }

    /**
     * onConfirmClick receives the validated text. onCancel runs after the cancel button has
     * cleared the field and dismissed the dialog.
     */
    public interface OnConfirmClickListener{
        void onConfirmClick(String content);
        void onCancel();
    }
}
