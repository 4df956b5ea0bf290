package com.cysavan.permission.request

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/**
 * A fragment without a view that asks the system for permissions, or opens a settings screen,
 * and calls back when the user is done.
 */
class InvisibleFragment : Fragment() {

    private var then: (() -> Unit)? = null

    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { done() }

    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { done() }

    internal fun requestNow(permissions: List<String>, then: () -> Unit) {
        this.then = then
        permissionsLauncher.launch(permissions.toTypedArray())
    }

    internal fun openSettings(intent: Intent, then: () -> Unit) {
        this.then = then
        settingsLauncher.launch(intent)
    }

    private fun done() {
        val next = then ?: return
        then = null
        next()
    }
}
