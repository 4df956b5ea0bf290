/*
 * Runs requests and background work so that callers receive unwrapped data on success and an
 * AppException on failure. In the coroutine path, request runs block on the IO dispatcher and
 * hands the BaseResponse to executeResponse. executeResponse passes on responseData when isSuccess
 * holds, and otherwise throws. The Rx helpers deliver results on the Android main thread, and only
 * requestObservable unwraps, through executeRxjavaResponse. Each Rx helper returns the Disposable
 * that the caller owns, and by default every error is shown as a toast.
 */
package com.cysavan.hileiaps.utils

import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.hileiaps.net.api.ExceptionHandle
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.BaseResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程执行请求，对 BaseResponse 脱壳后回调 success，异常统一转换为 AppException 回调 error
 */
suspend fun <T : Any> request(
    block: suspend () -> BaseResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {
        ToastUtils.show(it.getErrorMessage())
    }
) {
    // runCatching catches every Throwable thrown by block; coroutine cancellation is rethrown,
    // every other one reaches error as an AppException.
    runCatching {
        // withContext moves only block onto the IO dispatcher and then resumes in the caller's
        // context, so success and error run there rather than on an IO thread.
        withContext(Dispatchers.IO) {
            block()
        }
    }.onSuccess {
        try {
            // A failed response makes executeResponse throw an AppException, and so does any
            // exception thrown by success itself; both reach error through the catch below.
            executeResponse(it) {
                success(it)
            }
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            error(ExceptionHandle.handleException(ex))
        }
    }.onFailure {
        if (it is CancellationException) throw it
        error(ExceptionHandle.handleException(it))
    }
}

fun <T : Any> requestObservable(
    block: () -> Observable<ApiResponse<T>>,
    success: (T) -> Unit = {

    },
    error: (AppException) -> Unit = {
        ToastUtils.show(it.getErrorMessage())
    },
): Disposable {
    // There is no subscribeOn here, so the Observable from block decides which thread the request
    // runs on; only delivery is moved to the main thread.
    return block()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            try {
                // An AppException for a failed response, or any exception thrown inside success,
                // is turned into an error callback instead of reaching RxJava's onError.
                executeRxjavaResponse(it, success)
            } catch (ex: Exception) {
                error(ExceptionHandle.handleException(ex))
            }
        }, {
            error(ExceptionHandle.handleException(it))
        })
}

fun <T : Any> requestDefaultObservable(
    block: () -> Observable<T>,
    success: (T) -> Unit = {

    },
    error: (AppException) -> Unit = {
        ToastUtils.show(it.getErrorMessage())
    },
): Disposable {
    return block()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // Items are passed on as they are, with no success check, and success is called once
            // for every emitted item.
            success(it)
        }, {
            error(ExceptionHandle.handleException(it))
        })
}

/**
 * 延时 time 毫秒后在主线程回调 success；block 不会被调用
 */
fun requestDelayObservable(
    time: Long,
    block: () -> Unit,
    success: () -> Unit = {

    },
    error: (AppException) -> Unit = {
        ToastUtils.show(it.getErrorMessage())
    },
): Disposable {
    // The timer emits a single item after time milliseconds, so success runs at most once per
    // call.
    return Observable.timer(time, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            success()
        }, {
            error(ExceptionHandle.handleException(it))
        })

}

fun requestSimpleObservable(
    block: () -> Unit,
    success: () -> Unit = {},
    error: (AppException) -> Unit = {
        ToastUtils.show(it.getErrorMessage())
    },
): Disposable {

    // Schedulers.single() uses one shared thread, so blocks from separate calls run one after
    // another in subscription order. The emitted item only signals that block finished, and
    // success receives no value.
    return Observable.create<String> { emitter ->
        try {
            block()
            emitter.onNext("")
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }.subscribeOn(Schedulers.single())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            success()
        }, {
            error(ExceptionHandle.handleException(it))
        })

}


/**
 * 请求结果过滤
 * @param response BaseResponse<T> 泛型为BaseResponse支持的类型
 * @param success 成功回调 对BaseResponse 数据脱壳
 */
private suspend fun <T> executeResponse(
    response: BaseResponse<T>,
    success: suspend CoroutineScope.(T) -> Unit
) {
    coroutineScope {
        if (response.isSuccess) {
            success(response.responseData as T)
        } else {
            // The response's code and message become the exception, with responseMsg passed for
            // both message arguments.
            throw AppException(
                response.responseCode,
                response.responseMsg,
                response.responseMsg
            )
        }
    }
}

/**
 * 请求结果过滤
 * @param response BaseResponse<T> 泛型为BaseResponse支持的类型
 * @param success 成功回调 对BaseResponse 数据脱壳
 */
private fun <T> executeRxjavaResponse(
    response: BaseResponse<T>,
    success: (T) -> Unit
) {
    // Applies the same rule as executeResponse, but synchronously, on whatever thread the
    // subscriber runs on.
    if (response.isSuccess) {
        success(response.responseData as T)
    } else {
        throw AppException(
            response.responseCode,
            response.responseMsg,
            response.responseMsg
        )
    }
}
