/*
 * Returns the activity's default ViewModel factory each time it is invoked, usable wherever a ()
 * -> ViewModelProvider.Factory is expected.
 */
package com.cysavan.presentation.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class BaseCallingActivityViewModelDefault1(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
