/*
 * Shows a frameless, non-cancelable loading spinner with optional text. showDialog adds it through
 * a normal, non-immediate commit. The showRequested flag covers the gap before isAdded turns true,
 * and hideDialog and onDismiss both clear it so a later showDialog works again. The text and color
 * must be supplied at the right moment, because the views exist only after onViewCreated.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.cysavan.hileiaps.dialog.ProxyDialogFragment;
import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.widget.loadingview.SpinKitView;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.util.Objects;

public class LoadingDialog extends ProxyDialogFragment {

    /**
     * Fragment tag used when the dialog is added.
     */
    private static final String TAG = "LoadingDialog";
    /**
     * An empty value keeps the layout's own text.
     */
    private String loadingContent = "";

    /**
     * null until onViewCreated, so setLoadingColor has no effect before then.
     */
    private SpinKitView loadingView;

    /**
     * Set once show() is requested, before the transaction runs and isAdded turns true.
     */
    private boolean showRequested;

    public static LoadingDialog newInstance() {
        LoadingDialog loadDialogFragment = new LoadingDialog();
        loadDialogFragment.setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        loadDialogFragment.setCancelable(false);
        return loadDialogFragment;
    }

    /**
     * @param inContent 设置加载中的文字
     * @return 当前dialog
     */
    public LoadingDialog showContent(String inContent) {
        // Read only in onViewCreated, so it must be set before the dialog is shown.
        this.loadingContent = inContent;
        return this;
    }

    /**
     * @param color 设置loading的颜色
     */
    public void setLoadingColor(@ColorRes int color) {
        if (loadingView != null) {
            loadingView.setColor(ContextCompat.getColor(LeiaBoxUtils.getContext(), color));
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        // The isAdded and showRequested guards avoid adding it twice. show() commits normally
        // rather than at once, unlike showNow.
        if (!isAdded() && !showRequested) {
            showRequested = true;
            show(fragmentManager);
        }
    }

    public void show(FragmentManager fragmentManager) {
        this.show(fragmentManager, TAG);
    }

    public void hideDialog() {
        // Cleared before dismiss so that a new showDialog is allowed straight away.
        showRequested = false;
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Any path that closes the dialog, including a direct dismiss, resets the flag.
        showRequested = false;
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested here, before the inflated layout becomes the dialog's
        // content.
        Objects.requireNonNull(getDialog()).requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(R.layout.dialog_loading, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvContent = view.findViewById(R.id.tv_loading_content);
        if (tvContent != null && !loadingContent.isEmpty()) {
            tvContent.setText(loadingContent);
        }
        loadingView = view.findViewById(R.id.loadView);
        // Touches outside the dialog do not close it, and the dialog is also not cancelable.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
    }
}
