package com.cysavan.permission.request;

import java.util.List;

/**
 * A step in a permission request chain that exposes its explain and forward scopes and can
 * request, re-request or finish.
 */
public interface ChainTask {

    /**
     * Get explain scope for ChainTask
     *
     * @return ExplainScope
     */
    ExplainScope getExplainScope();

    /**
     * Get forward scope for ChainTask
     *
     * @return ForwardScope
     */
    ForwardScope getForwardScope();

    /**
     * Call request for ChainTask
     *
     */
    void request();

    /**
     * Call request again for ChainTask
     *
     * @param permissions must request permission list
     */
    void requestAgain(List<String> permissions);

    /**
     * Finish ChainTask
     *
     */
    void finish();
}
