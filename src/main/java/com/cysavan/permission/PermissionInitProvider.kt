/*
 * Uses the content provider lifecycle to obtain a context and hand it to PermissionCoreUtils.init;
 * every data operation is a no-op that returns null or zero.
 */
package com.cysavan.permission

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.cysavan.permission.util.PermissionCoreUtils

/**
 * Initializes [PermissionCoreUtils] with the application context.
 *
 */
class PermissionInitProvider : ContentProvider() {

    /**
     * When the provider has no context, it logs, returns false and leaves PermissionCoreUtils
     * uninitialized.
     */
    override fun onCreate(): Boolean {
        val applicationContext = context
        if (applicationContext == null) {
            Log.e("MiriRenPSInitProvider", "App. Context from ContentProvider is null")
            return false
        }
        PermissionCoreUtils.init(applicationContext)
        return true
    }

    /**
     * The check runs before super.attachInfo, which is what calls onCreate, so a missing
     * applicationId throws IllegalStateException before PermissionCoreUtils.init can run.
     */
    override fun attachInfo(context: Context, info: ProviderInfo) {
        // An authority equal to the class name means the applicationId placeholder was not filled in
        check(PermissionInitProvider::class.java.name != info.authority) { "PermissionInitProvider An applicationId is required to fulfill the manifest placeholder." }
        super.attachInfo(context, info)
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Queries always yield a null cursor, so callers must handle null rather than an empty result.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
