/*
 * Passes library initialization on to each ILibraryProvider implementation that
 * java.util.ServiceLoader finds.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.interfaces.ILibraryProvider
import java.util.ServiceLoader

class LoadLibraryProxy : ILibraryProvider {

    /**
     * Each proxy builds its own loader, and providers are found lazily during iteration; with none
     * registered, initialization does nothing.
     */
    private var mLoader: ServiceLoader<ILibraryProvider> = ServiceLoader.load(ILibraryProvider::class.java)

    override fun initMiriRenProvider() {
        mLoader.forEach {
            it.initMiriRenProvider()
        }
    }
}
