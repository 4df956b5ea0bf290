package com.cysavan.permission.callback;

import androidx.annotation.NonNull;

import com.cysavan.permission.request.ExplainScope;

import java.util.List;

/**
 * Interface describing the callbacks to be invoked during ExplainReason request.
 *
 */
public interface ExplainReasonCallbackWithBeforeParam {

    /**
     * Notifies the caller that permissions should be explained.
     *
     * @param scope the scope
     * @param deniedList the denied list
     * @param beforeRequest if it is before request permission denied is true;after request permission denied is false
     */
    void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest);
}
