/*
 * Returns the activity's ViewModelStore when invoked, usable wherever a () -> ViewModelStore is
 * expected.
 */
package com.cysavan.presentation.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class BaseComingCallActivityViewModelDefault2(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
