/*
 * Declares adding and removing conference feature flags, passed as an Int.
 */
package com.cysavan.hileiaps.manager.interfaces

/**
 * sdk基础功能
 */
interface IBaseSDK {
    /**
     * 可以指定需要添加的tag
     */
    fun addConferenceFeature(flags: Int)
    fun removeConferenceFeature(flags: Int)
}
