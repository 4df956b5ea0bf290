/*
 * Declares a single no-argument hook that initialises the MiriRen provider.
 */
package com.cysavan.hileiaps.manager.interfaces

/**
 * 库初始化相关内容
 */
interface ILibraryProvider {
    fun initMiriRenProvider();
}
