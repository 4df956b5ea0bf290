/*
 * Shared helpers: lazily created coroutine scopes and a logging exception handler, canonical-name
 * tags for classes, callback branching on nullable Booleans, and parsing of "key=value&key=value"
 * strings into maps that can then be sorted by key. Each scope uses a SupervisorJob, so one failed
 * child does not cancel its siblings. The two IO scopes run on Dispatchers.IO. None of the scopes
 * includes the exception handler; a caller has to add it to a context.
 */
package com.cysavan.hileiaps.extensions

import android.app.Activity
import android.util.Log
import com.cysavan.hileiaps.utils.DebugUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

val sdkScope by lazy {
    CoroutineScope(SupervisorJob().plus(Dispatchers.IO)) + CoroutineName("MiriRenPSScope")
}

val miriRenPSGlobalScope by lazy {
    CoroutineScope(SupervisorJob().plus(Dispatchers.IO)) + CoroutineName("MiriRenPSGlobalScope")
}

val miriRenPSMainGlobalScope by lazy {
    MainScope() + CoroutineName("MiriRenPSMainGlobalScope")
}

val miriRenPSGlobalExceptionHandler: CoroutineExceptionHandler by lazy {
    object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // context[CoroutineName] prints as CoroutineName(name), or as null when the failing
            // coroutine carried no name.
            Log.e("MiriRenPS", "${context[CoroutineName]} ：" + exception)
        }
    }
}

/**
 * 获取类名
 */
val Activity.tagName: String
    get() = this::class.java.canonicalName.orEmpty()

val KClass<*>.tagName: String
    get() = this.java.canonicalName.orEmpty()

val Class<*>.tagName: String
    get() = this.canonicalName.orEmpty()

/**
 * 判断 Boolean 是否为空
 * @param error 错误回调
 * @param action 结果是true的动作
 */
fun Boolean?.isTrue(
    error: (String) -> Unit = { DebugUtils.loge(it) },
    isFalse: () -> Unit = {},
    action: () -> Unit,
) {
    // Inside this function, error is the parameter, not the standard-library function. A null
    // receiver first reports through it and then, since null is not true, also runs isFalse.
    this ?: error("Boolean is null")
    if (this == true) action() else isFalse()
}


/**
 * 判断 Boolean 是否为空 协程版
 * @param error 错误回调
 * @param action 结果是true的动作
 */
suspend fun Boolean?.isTrueWithCor(
    error: suspend (String) -> Unit = { DebugUtils.loge(it) },
    isFalse: suspend () -> Unit = {},
    action: suspend () -> Unit,
) {
    this ?: error("Boolean is null")
    if (this == true) action() else isFalse()
}

/**
 * 判断 Boolean 是否为空
 * @param error 错误回调
 * @param action 结果是false的动作
 */
fun Boolean?.isFalse(
    error: (String) -> Unit = { DebugUtils.loge(it) },
    isTrue: () -> Unit = {},
    action: () -> Unit,
) {
    // A null receiver reports through error and then also runs isTrue, because null is not false.
    this ?: error("Boolean is null")
    if (this == false) action() else isTrue()
}


/**
 * 判断 Boolean 是否为空 协程版
 * @param error 错误回调
 * @param action 结果是false的动作
 */
suspend fun Boolean?.isFalseWithCor(
    error: suspend (String) -> Unit = { DebugUtils.loge(it) },
    isTrue: suspend () -> Unit = {},
    action: suspend () -> Unit,
) {
    this ?: error("Boolean is null")
    if (this == false) action() else isTrue()
}

/**
 * 1. 首先通过“&”分割，分割出每个 key=value
 * 2. 然后通过“=”分割，分割出 key 和 value
 */
fun String.toMap(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    if (this.isBlank()) return map

    val params = this.split("&")
    for (kv in params) {
        val kvs = kv.split("=")
        // Pieces with no '=' or more than one are dropped, and a repeated key keeps its last
        // value: "a=1&b&a=2&c=x=y" gives {a=2}.
        if (kvs.size == 2) {
            map[kvs[0]] = kvs[1]
        }
    }
    return map
}


/**
 * 根据key从小到大排序
 */
fun Map<String, String>.sortedByKey(): Map<String, String> {
    // Keys compare as strings, so "10" sorts before "9". toMap keeps the sorted insertion order.
    return this.toList().sortedBy { it.first }.toMap()
}
