/*
 * Prepares shared services once its single provider method is called; AutoService registers the
 * class for ServiceLoader discovery as an ILibraryProvider. It creates the sound player, installs
 * default navigation and float-permission handlers on the MiriRenPS singleton, then initializes
 * LeiaBoxEngine with storage path, device name, system version and app version.
 */
package com.cysavan.presentation.core

import android.util.Log

import com.google.auto.service.AutoService
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Enums
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.interfaces.ILibraryProvider
import com.cysavan.presentation.navigation.DefaultEngine
import com.cysavan.presentation.permission.DefaultFloatPermission
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ManifestUtils
import com.cysavan.publiclib.utils.SoundPlayUtil

@AutoService(ILibraryProvider::class)
class LibraryProviderImpl : ILibraryProvider {
    override fun initMiriRenProvider() {
        // 初始化声音播放组件
        val ctx = LeiaBoxUtils.getContext()
        SoundPlayUtil.getInstance(ctx)

        val deviceNameSB = StringBuilder()
        // If the external files directory is unavailable and this returns null, the !! throws and
        // none of the steps below run.
        val depositPath = ctx.getExternalFilesDir(null)!!.absolutePath
        // Brand and model joined by one space, e.g. "BrandA M1".
        deviceNameSB.append(DeviceUtil.getDeviceBrand()).append(" ")
            .append(DeviceUtil.getSystemModel())

        // Replaces whatever handlers the shared MiriRenPS instance held before.
        MiriRenPS.getInstance().navigatorEngine = DefaultEngine.getInstance()
        MiriRenPS.getInstance().floatPermission = DefaultFloatPermission.getInstance()
        Log.i("MiriRenPS", "LibraryProviderImpl LeiaBoxEngine initialize:" + depositPath)
        LeiaBoxEngine.getInstance().initialize(
            depositPath,
            Enums.DeviceType.ANDROIDOS,
            deviceNameSB.toString(),
            DeviceUtil.getSystemVersion(),
            ManifestUtils.getVersionName(ctx)
        )
    }
}
