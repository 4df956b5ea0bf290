/*
 * Prepares app-wide dependencies and then starts LeiaBoxEngine. The engine receives the app's
 * external files directory, the Android device type, a brand-and-model name, the system version
 * and the app version name.
 */
package com.cysavan.presentation.core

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

/**
 * AutoService generates the META-INF/services entry, so ServiceLoader can find this class as an
 * ILibraryProvider.
 */
@AutoService(ILibraryProvider::class)
class LibraryProviderImpl : ILibraryProvider {
    override fun initMiriRenProvider() {
        val context = LeiaBoxUtils.getContext()
        SoundPlayUtil.getInstance(context)
        // getExternalFilesDir can return null when shared storage is unavailable; then !! throws
        // and initialization stops here.
        val localDirection = context.getExternalFilesDir(null)!!.absolutePath
        val deviceNameSB = StringBuilder()
        // This builds, for example, "Brand Model", with one space between the brand and the model.
        deviceNameSB.append(DeviceUtil.getDeviceBrand())
            .append(" ")
            .append(DeviceUtil.getSystemModel())

        MiriRenPS.instance.setNavigatorEngine(DefaultEngine.getInstance())
        MiriRenPS.instance.setFloatPermission(DefaultFloatPermission.getInstance())

        // Runs last, after the navigator engine and float permission have been installed on
        // MiriRenPS.
        LeiaBoxEngine.getInstance().initialize(
            localDirection, Enums.DeviceType.ANDROIDOS, deviceNameSB.toString(),
            DeviceUtil.getSystemVersion(), ManifestUtils.getVersionName(context))
    }
}
