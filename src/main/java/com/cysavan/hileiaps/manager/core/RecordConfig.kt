/*
 * Mutable settings holder whose fields all have defaults, so a no-argument RecordConfig() builds a
 * usable instance.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.publiclib.video.media.AndroidMedia
import com.cysavan.publiclib.video.media.BaseMedia

data class RecordConfig(
        var defaultTitle: String = "",
        var categoryList: ArrayList<String> = arrayListOf(),
        var tagList: ArrayList<String> = arrayListOf(),
        var mediaClass: Class<out BaseMedia> = AndroidMedia::class.java
)
