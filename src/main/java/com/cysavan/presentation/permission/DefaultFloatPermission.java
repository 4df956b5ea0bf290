/*
 * A lazily created singleton that meets the IFloatPermission contract by passing each check
 * straight to PermissionUtils. It keeps no state of its own.
 */
package com.cysavan.presentation.permission;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cysavan.hileiaps.manager.interfaces.IFloatPermission;
import com.cysavan.presentation.utils.PermissionUtils;

public final class DefaultFloatPermission implements IFloatPermission {

    private DefaultFloatPermission() {
    }

    /**
     * The JVM initialises this holder class only when getInstance first reads its field. That
     * initialisation runs once under the JVM's class-init lock, so even concurrent first calls get
     * a single instance without explicit locking.
     */
    private static class FloatPermissionHolder {
        public static final DefaultFloatPermission instance = new DefaultFloatPermission();
    }

    public static DefaultFloatPermission getInstance() {
        return DefaultFloatPermission.FloatPermissionHolder.instance;
    }

    @Override
    public void checkPermission(@NonNull Activity activity) {
        PermissionUtils.INSTANCE.checkFloatPermissions(activity);
    }
}
