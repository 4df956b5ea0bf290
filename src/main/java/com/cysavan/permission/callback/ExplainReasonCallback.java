package com.cysavan.permission.callback;

import androidx.annotation.NonNull;

import com.cysavan.permission.request.ExplainScope;

import java.util.List;

/**
 * Interface describing the callbacks to be invoked during permissions request.
 *
 */
public interface ExplainReasonCallback {

    /**
     * Notifies the caller that permissions should be explained.
     *
     * @param scope the scope
     * @param deniedList the denied list
     */
    void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList);
}
