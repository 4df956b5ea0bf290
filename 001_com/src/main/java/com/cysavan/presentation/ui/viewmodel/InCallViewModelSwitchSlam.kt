/*
 * Runs switchSlamBlock on the IO dispatcher, so the suspending caller resumes only after it
 * finishes.
 */
package com.cysavan.presentation.ui.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InCallViewModel.switchSlam(onOff: Boolean, id: String){
    withContext(Dispatchers.IO) {
        switchSlamBlock(onOff, id)
    }
}
