/*
 * A coroutine exception handler that only logs the failing coroutine's CoroutineName and the
 * exception through DebugUtils.logI; it neither rethrows nor reports anywhere else.
 */
package com.cysavan.hileiaps.manager.event

import com.cysavan.hileiaps.utils.DebugUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName

// 自定义一个ExceptionHandler
internal class SentryExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    /**
     * context[CoroutineName] is null for an unnamed coroutine, and the template then prints "null"
     * in its place.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // 打印context 和异常信息
        DebugUtils.logI("SentryEventCore,${context[CoroutineName]} ：$exception")
    }
}
