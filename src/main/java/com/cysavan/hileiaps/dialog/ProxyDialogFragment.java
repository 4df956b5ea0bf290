/*
 * A DialogFragment whose dialog is a ProxyDialog built on the hosting activity with the fragment's
 * theme, falling back to the default dialog when no activity is attached. dismiss only logs a
 * warning when no fragment manager is set, and otherwise dismisses allowing state loss, so it does
 * not throw after the host has saved its state.
 */
package com.cysavan.hileiaps.dialog;

import android.app.Dialog;
import androidx.fragment.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
        if (getFragmentManager() == null) {
            Log.w(TAG, "dismiss: " + this + " not associated with a fragment manager.");
        } else {
            super.dismissAllowingStateLoss();
        }
    }
}
