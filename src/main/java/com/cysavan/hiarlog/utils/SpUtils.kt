/*
 * A process-wide singleton over one SharedPreferences file; init must run first, since until then
 * put does nothing and get returns its default; the value's or default's type picks the typed
 * accessor.
 */
package com.cysavan.hiarlog.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * HiARLog's stored values, in one SharedPreferences file named at init.
 */
class SpUtils private constructor() {

    private var preferences: SharedPreferences? = null

    companion object {
        private val INSTANCE: SpUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SpUtils() }

        @JvmStatic
        fun getInstance(): SpUtils = INSTANCE

        @JvmStatic
        fun init(context: Context?, name: String) {
            // A later init switches every following read and write to the newly named file; a null
            // context leaves none.
            INSTANCE.preferences = context?.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }

    fun put(key: String, value: Any) {
        val editor = preferences?.edit() ?: return
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun get(key: String, default: Any): Any {
        val sp = preferences ?: return default
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            is Boolean -> sp.getBoolean(key, default)
            else -> sp.getString(key, default.toString()) ?: default
        }
    }
}
