/*
 * Stores and reads simple values in one private SharedPreferences file named by
 * SHARED_PRE_STORAGE_KEY. get picks the typed getter from the runtime type of the default, and put
 * picks the setter from the type of the value. Any other type is stored as its toString().
 */
package com.oblalia.fileshare.helpers

import android.content.Context
import android.content.SharedPreferences

import com.oblalia.fileshare.constants.ApplicationSettings

/**
 * One preferences file for the app; a value is read back with the type of its default.
 */
object SharedPreferencesHelper {

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(ApplicationSettings.SHARED_PRE_STORAGE_KEY, Context.MODE_PRIVATE)

    fun get(context: Context, key: String, default: Any): Any? {
        val preferences = preferences(context)
        // A key must be read with a default of the type it was written with. For example,
        // get(context, key, true) returns a Boolean, which callers cast with as Boolean.
        return when (default) {
            is Boolean -> preferences.getBoolean(key, default)
            is Int -> preferences.getInt(key, default)
            is Long -> preferences.getLong(key, default)
            is Float -> preferences.getFloat(key, default)
            else -> preferences.getString(key, default.toString())
        }
    }

    fun put(context: Context, key: String, value: Any) {
        val editor = preferences(context).edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, but a following get already sees the new value.
        editor.apply()
    }
}
