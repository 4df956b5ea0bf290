/*
 * A function object that builds a new SentryExceptionHandler, keyed by CoroutineExceptionHandler,
 * each time it is invoked.
 */
package com.cysavan.hileiaps.manager.event

import kotlinx.coroutines.CoroutineExceptionHandler

private object SentryEventExceptionHandlerProvider : () -> CoroutineExceptionHandler {
    override fun invoke(): CoroutineExceptionHandler {
        return SentryExceptionHandler(CoroutineExceptionHandler)
    }
}
