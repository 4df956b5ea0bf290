/*
 * Checks how PermissionHelper reacts to the device maker that Robolectric's ShadowBuild reports:
 * which navigate strategy it picks, and which activity openSettingList starts. helperOn and
 * reset() both clear the static permissionHelper field. That way each helperOn call builds the
 * helper anew for the brand just set, and no helper carries into the next test.
 */
package com.drasarex.keeplive

import android.content.ComponentName
import android.provider.Settings
import com.drasarex.keeplive.strategy.OnePlusNavigateStrategy
import com.drasarex.keeplive.strategy.XiaomiNavigateStrategy
import com.drasarex.keeplive.util.ManufacturerUtils
import com.drasarex.keeplive.util.PermissionHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        PermissionHelper.permissionHelper = null
    }

    /** What the SDK's install does on a device of this maker. */
    private fun helperOn(brand: String, manufacturer: String = brand): PermissionHelper {
        ShadowBuild.setBrand(brand)
        ShadowBuild.setManufacturer(manufacturer)
        PermissionHelper.permissionHelper = null
        // The Build values must be set before phoneType() reads them to name the maker.
        PermissionHelper.initManufacturerType(app, ManufacturerUtils.phoneType().name)
        return PermissionHelper.getInstance(app)
    }

    @Test
    fun theMakerPicksItsStrategy() {
        // Here the brand is Redmi and the manufacturer Xiaomi; the Xiaomi strategy is chosen.
        assertTrue(helperOn("Redmi", "Xiaomi").navigateStrategy is XiaomiNavigateStrategy)
        assertTrue(helperOn("OnePlus").navigateStrategy is OnePlusNavigateStrategy)
    }

    @Test
    fun opensTheMakersPageOrElseTheAppSettings() {
        val helper = helperOn("HUAWEI")
        // No Huawei page is installed yet, so the helper opens the app's own details screen,
        // addressed as "package:" plus the package name.
        assertTrue(helper.openSettingList())
        val fallback = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, fallback.action)
        assertEquals("package:" + app.packageName, fallback.dataString)

        val page = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
        // Once this component resolves in the package manager, the same call opens it instead of
        // the fallback.
        shadowOf(app.packageManager).addActivityIfNotPresent(page)
        assertTrue(helper.openSettingList())
        assertEquals(page, shadowOf(app).nextStartedActivity.component)
    }
}
