package com.cysavan.publiclib.utils.permissions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.cysavan.publiclib.utils.permissions.callbacks.FailCallback
import com.cysavan.publiclib.utils.permissions.callbacks.SuccessCallback

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

//FragmentActivity 挂起扩展方法
public suspend fun FragmentActivity.requestPermissionsForResult(
    permissions: Array<String>
): Boolean =
    suspendCoroutine<Boolean> { cont ->
        InlinePermissionResult(this@requestPermissionsForResult)
            .onSuccess(SuccessCallback { cont.resume(true) })
            .onFail(FailCallback { cont.resume(false) })
            .requestPermissions(*permissions)
    }

//Fragment 挂起扩展方法
public suspend fun Fragment.requestPermissionsForResult(
    permissions: Array<String>
): Boolean =
    suspendCoroutine<Boolean> { cont ->
        InlinePermissionResult(this@requestPermissionsForResult)
            .onSuccess(SuccessCallback { cont.resume(true) })
            .onFail(FailCallback { cont.resume(false) })
            .requestPermissions(*permissions)
    }
