/*
 * Holds a display label and whether that entry is currently chosen.
 */
package com.cysavan.presentation.ui.adapter.record

data class VideoSourceItem (
        var info : String = "",
        var inChoose : Boolean = false
)
