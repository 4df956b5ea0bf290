/*
 * Acts as a factory: every invoke() call constructs a fresh CallingDataManager.
 */
package com.cysavan.presentation.service

internal object CallingDataManagerInstance : () -> CallingDataManager {
    override fun invoke(): CallingDataManager = CallingDataManager()
}
