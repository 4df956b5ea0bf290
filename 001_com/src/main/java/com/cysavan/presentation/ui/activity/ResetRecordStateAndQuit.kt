/*
 * Sets record state 1 and, if a quit is pending, clears the flag and goes back.
 */
package com.cysavan.presentation.ui.activity

fun RecordingActivity.resetRecordStateAndQuit() {
    setMRecordState(1)
    if (isQuiting) {
        isQuiting = false
        onBackPressed()
    }
}
