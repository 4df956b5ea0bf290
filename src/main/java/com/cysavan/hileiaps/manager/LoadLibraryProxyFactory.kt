/*
 * A function object that builds a new LoadLibraryProxy each time it is invoked, for use wherever a
 * () -> LoadLibraryProxy is expected.
 */
package com.cysavan.hileiaps.manager

import com.cysavan.hileiaps.manager.core.LoadLibraryProxy

/** 创建 LoadLibraryProxy 实例 */
internal object LoadLibraryProxyFactory : () -> LoadLibraryProxy {
    override fun invoke(): LoadLibraryProxy {
        return LoadLibraryProxy()
    }
}
