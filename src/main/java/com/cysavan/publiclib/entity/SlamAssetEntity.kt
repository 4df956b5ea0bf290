package com.cysavan.publiclib.entity

/**
 * A SLAM map asset made in a call: the controlled user, the user who makes it, and its name.
 */
class SlamAssetEntity(val beCtrlUserId: String?, val userId: String?) {
    var assetName: String? = null
    var assetSuffix: String? = null
}
