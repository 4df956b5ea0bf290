package com.cysavan.presentation.ui.viewmodel

import android.content.Context
import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.Constants
import com.cysavan.publiclib.entity.FileErrorType
import com.cysavan.publiclib.entity.SlamAssetEntity
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Whether a SLAM scene asset can be made here, and if not, which [FileErrorType] says why. */
class SlamAssetCheck(val canCreate: Boolean, val code: Int)

/** The scene goes to the engine's AR data folder: it must be there and hold a scene's room. */
fun InCallViewModel.checkValidAsset(context: Context, asset: SlamAssetEntity): SlamAssetCheck {
    val dir = LeiaBoxUtils.getSettingManager().arDataDir?.let { File(it) }
    if (dir == null || !(dir.isDirectory || dir.mkdirs())) return SlamAssetCheck(false, FileErrorType.DEV_FILE_NULL.errorType)
    if (dir.usableSpace < Constants.MAX_FILE_SIZE) return SlamAssetCheck(false, FileErrorType.MAX_FILE_LENGTH.errorType)
    return SlamAssetCheck(true, 0)
}

/** Takes the controlled user's SLAM snapshot and saves it as the asset; then [done]. */
fun InCallViewModel.createAndSaveScene(context: Context, asset: SlamAssetEntity, done: () -> Unit) {
    MediaEngineHolder.getInstance().slamSnapshot(context, asset.beCtrlUserId, asset.userId) { bitmap ->
        val file = File(LeiaBoxUtils.getSettingManager().arDataDir, "${asset.assetName}.${asset.assetSuffix ?: "jpg"}")
        if (bitmap != null) ImageUtils.saveImageToExternal(context, bitmap, true, file)
        done()
    }
}

/** Leaves or enters SLAM marking for [id]; without a call session the result fails with code -1. */
suspend fun InCallViewModel.switchSlam(context: Context, onOff: Boolean, id: String): CtrlResult<String> =
    withContext(Dispatchers.IO) {
        val session = LeiaBoxEngine.getInstance().callManager().curCallSession
        session?.switchSlamMark(onOff, id)
        if (session != null) CtrlResult.Success<String>(id)
        else CtrlResult<String>().apply { code = -1; ownerId = MiriRenPS.conferenceConfig.selfUserId }
    }
