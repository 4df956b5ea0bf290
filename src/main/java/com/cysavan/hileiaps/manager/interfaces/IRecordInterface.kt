package com.cysavan.hileiaps.manager.interfaces

import com.cysavan.publiclib.video.media.BaseMedia

/**
 * 接口录制
 */
interface IRecordInterface {
    /**
     * 接口录制
     */
    fun configRecord(
        title: String = "",
        categoryList: ArrayList<String>,
        tagList: ArrayList<String>
    )

    /**
     * 配置视频转换信息
     */
    fun configVideoMedia(
        mediaClass: Class<out BaseMedia>?
    )
}
