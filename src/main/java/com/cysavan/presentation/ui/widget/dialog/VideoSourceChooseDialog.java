/*
 * Shows a dialog listing video source items for single selection and reports the chosen position.
 * showDialog resets the selection and copies the items, and show adds the fragment once.
 * onCreateView builds the adapter, and onViewCreated binds the list; clicking an item records its
 * position in choosePosition and flags it as chosen. Confirm passes choosePosition to the listener
 * and cancel calls onCancel, both after dismissing.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.adapter.record.VideoSourceItem;
import com.cysavan.presentation.ui.adapter.record.VideoSourceSelectAdapter;
import com.cysavan.presentation.ui.widget.recyclerviewhelper.SpaceItemDecoration;
import com.cysavan.publiclib.utils.DensityUtil;

import java.util.ArrayList;

/**
 * Description: 选择视频来源弹框
 */
public class VideoSourceChooseDialog extends ProxyDialogFragment {
    private static final String TAG = "VideoSourceChooseDialog";

    private final ArrayList<VideoSourceItem> sourceItems = new ArrayList<>();
    /**
     * Index of the last clicked item, or -1 when nothing has been clicked since showDialog.
     * Confirm passes it on unchanged, so a listener can receive -1.
     */
    private int choosePosition = -1;
    /**
     * 视频来源 Dialog 点击监听
     */
    private OnConfirmClickListener mOnConfirmClickListener;
    private VideoSourceSelectAdapter videoSourceAdapter;

    public static VideoSourceChooseDialog newInstance() {
        VideoSourceChooseDialog chooseDialog = new VideoSourceChooseDialog();
        chooseDialog.setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        // Stops back-press cancelling. Together with setCanceledOnTouchOutside(false) below, this
        // leaves the two buttons as the way the user closes the dialog.
        chooseDialog.setCancelable(false);
        return chooseDialog;
    }

    /**
     * The reset and copy run on every call, even when show then skips because the fragment is
     * already added.
     */
    public void showDialog(ArrayList<VideoSourceItem> sourceItems, FragmentManager fragmentManager) {
        choosePosition = -1;
        this.sourceItems.clear();
        this.sourceItems.addAll(sourceItems);
        show(fragmentManager);
    }

    /**
     * Skips when already added (showNow adds it at once), because adding the same fragment twice throws
     * IllegalStateException.
     */
    public void show(FragmentManager fragmentManager) {
        if (!this.isAdded()) {
            showNow(fragmentManager, TAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A fresh adapter is made for each view creation; onViewCreated attaches it and fills it
        // from sourceItems.
        videoSourceAdapter = new VideoSourceSelectAdapter();
        return inflater.inflate(R.layout.dialog_choose_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog chooseDialog = getDialog();
        TextView confirmTv = view.findViewById(R.id.tv_choose_confirm);
        TextView cancelTv = view.findViewById(R.id.tv_choose_cancel);
        RecyclerView recyclerView = view.findViewById(R.id.rv_video_source);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first argument is 10dp converted to pixels for the screen's density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(requireContext(), 10), 0));
        recyclerView.setAdapter(videoSourceAdapter);
        videoSourceAdapter.setList(sourceItems);
        // Only the clicked position is flagged as chosen. For example, clicking 1 of 3 sets
        // choosePosition to 1 and the flags to false, true, false, then setList refreshes the
        // rows.
        videoSourceAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            for (int i = 0; i < sourceItems.size(); i++) {
                if (i == position) {
                    choosePosition = position;
                    sourceItems.get(i).setInChoose(true);
                } else {
                    sourceItems.get(i).setInChoose(false);
                }
            }
            videoSourceAdapter.setList(sourceItems);
        });
        confirmTv.setOnClickListener(v -> {
            // The dialog is dismissed before the listener is notified.
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirmClick(choosePosition);
            }
        });
        cancelTv.setOnClickListener(v -> {
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onCancel();
            }
        });
        chooseDialog.setCanceledOnTouchOutside(false);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener mOnConfirmClickListener) {
        this.mOnConfirmClickListener = mOnConfirmClickListener;
    }

    /**
     * selectType is the list index taken from choosePosition, or -1 if nothing was picked.
     */
    public interface OnConfirmClickListener{
        void onConfirmClick(int selectType);
        void onCancel();
    }
}
