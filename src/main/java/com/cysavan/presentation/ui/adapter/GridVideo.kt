/*
 * Holds a video View together with the user ID string it belongs to.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View

data class GridVideo(
    val videoView: View,
    val userId: String,
)
