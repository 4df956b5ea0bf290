/*
 * A Dialog that passes every cancel, dismiss and show listener through DialogInterfaceProxy.proxy
 * before handing it to the base Dialog, so the base class holds the object that proxy returns
 * rather than the caller's listener. The Message-based setCancelMessage and setDismissMessage are
 * overridden with empty bodies, so a Message given to them is neither stored nor sent, and
 * listeners remain the route for those events.
 */
package com.cysavan.hileiaps.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProxyDialog extends Dialog {
    public ProxyDialog(@NonNull Context context) {
        super(context);
    }

    public ProxyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ProxyDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(DialogInterfaceProxy.proxy(listener));
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(DialogInterfaceProxy.proxy(listener));
    }

    @Override
    public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        super.setOnShowListener(DialogInterfaceProxy.proxy(listener));
    }

    public void setCancelMessage(@Nullable Message msg) {

    }

    public void setDismissMessage(@Nullable Message msg) {

    }


}
