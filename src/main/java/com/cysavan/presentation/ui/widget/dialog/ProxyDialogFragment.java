package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cysavan.hileiaps.dialog.ProxyDialog;

/**
 * The base of the screens' dialogs: an AndroidX DialogFragment, as the hileiaps one is for the
 * framework's, whose dialog is a ProxyDialog and whose dismiss allows state loss.
 */
public class ProxyDialogFragment extends DialogFragment {
    private static final String TAG = "ProxyDialogFragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new ProxyDialog(getActivity(), getTheme());
    }

    @Override
    public void dismiss() {
        if (!isAdded()) {
            Log.w(TAG, "dismiss: " + this + " not associated with a fragment manager.");
        } else {
            super.dismissAllowingStateLoss();
        }
    }
}
