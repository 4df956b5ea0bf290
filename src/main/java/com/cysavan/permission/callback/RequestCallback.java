package com.cysavan.permission.callback;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Interface describing the callbacks to be invoked during permissions request.
 *
 */
public interface RequestCallback {

    /**
     * Notifies the caller about the result.
     *
     * @param allGranted all the permissions are granted or not
     * @param grantedList granted list
     * @param deniedList denied list
     */
    void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList);

}
