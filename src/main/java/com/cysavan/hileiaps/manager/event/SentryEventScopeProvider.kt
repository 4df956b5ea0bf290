/*
 * Each call builds a new scope on the IO dispatcher under a SupervisorJob, so a failing child
 * leaves its siblings running; the CoroutineName labels it.
 */
package com.cysavan.hileiaps.manager.event

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

private object SentryEventScopeProvider : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(
            SupervisorJob() +
                    Dispatchers.IO
        ) + CoroutineName("MiriRenPSGlobalScope")
    }
}
