package com.cysavan.permission.callback;

import androidx.annotation.NonNull;

import com.cysavan.permission.request.ForwardScope;

import java.util.List;

/**
 * Interface describing the callbacks to be invoked during permissions request.
 *
 */
public interface ForwardToSettingsCallback {

    /**
     * Notifies the caller that permissions should be request in Settings.
     *
     * @param scope the scope
     * @param deniedList the denied list
     */
    void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList);
}
