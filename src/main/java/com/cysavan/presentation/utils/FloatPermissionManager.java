/*
 * Asks the user to grant the overlay (system alert window) permission through a single confirm
 * dialog. When RomUtils.INSTANCE.isXiaoMi() reports true, it shows a different, ROM-specific hint
 * text. A process-wide singleton keeps the dialog it last created, so a second request is skipped
 * while that dialog is still attached. The reference is cleared when the hosting activity is
 * destroyed.
 */
package com.cysavan.presentation.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.cysavan.miriren.R;
import com.cysavan.permission.PermissionKit;
import com.cysavan.presentation.permission.MobileCommonDialog;

public class FloatPermissionManager {
    private static final String TAG = "FloatPermissionManager";

    private FloatPermissionManager() {}

    /**
     * The holder class defers creating the instance until getInstance first runs. JVM class
     * initialisation makes that creation happen exactly once.
     */
    private static class PermissionManagerHolder {
        public static final FloatPermissionManager instance = new FloatPermissionManager();
    }

    public static FloatPermissionManager getInstance() {
        return PermissionManagerHolder.instance;
    }


    public void showPermissionDialog(Context context) {
        // Below API 23 nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (com.cysavan.hileiaps.utils.RomUtils.INSTANCE.isXiaoMi()) {
                showMiuiConfirmDialog(context);
            } else {
                showConfirmDialog(context);
            }
        }
    }

    /**
     * The last dialog created by showConfirmDialog, shared by every call that goes through the
     * singleton.
     */
    private MobileCommonDialog dialog;

    private void showConfirmDialog(Context context) {
        showConfirmDialog(context, context.getString(R.string.label_float_permission_hint));
    }

    private void showMiuiConfirmDialog(Context context) {
        showConfirmDialog(context, context.getString(R.string.label_miui_float_permission_hint));
    }

    private void showConfirmDialog(Context context, String content) {
        // A dialog that is still added to its activity blocks a second one.
        if (dialog != null && dialog.isAdded()) {
            return;
        }
        // Contexts that are not a FragmentActivity are ignored, because both the dialog and the
        // permission request are built from one.
        if (context instanceof FragmentActivity) {
            dialog = MobileCommonDialog.newInstance(context.getString(R.string.label_float_permission_dialog_title),
                    content,
                    context.getString(R.string.label_float_permission_dialog_confirm),
                    context.getString(R.string.label_float_permission_dialog_cancel));
            // Confirm and cancel do the same thing: they request the overlay permission, then
            // close the dialog.
            dialog.setConfirmSecondListener((v -> {
                PermissionKit.init((FragmentActivity)context)
                        .permissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .request(null);
                dialog.dismiss();
            }));
            dialog.setCancelListener((v -> {
                PermissionKit.init((FragmentActivity)context)
                        .permissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .request(null);
                dialog.dismiss();
            }));
            // The captured copy lets the destroy observer clear the field only if no newer dialog
            // has replaced it, such as one shown later from another activity.
            final MobileCommonDialog shown = dialog;
            ((FragmentActivity) context).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY && dialog == shown) {
                    dialog = null;
                }
            });
            dialog.show(context);
        }
    }

}
