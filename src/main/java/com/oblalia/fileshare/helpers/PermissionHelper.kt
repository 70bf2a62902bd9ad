/*
 * Reports whether the app holds every permission listed in ApplicationSettings.APP_PERMISSIONS,
 * checking each one at runtime from Android M onward.
 */
package com.oblalia.fileshare.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.oblalia.fileshare.constants.ApplicationSettings

/**
 * A helper class to make it work easy for all permission settings.
 */
class PermissionHelper(private val context: Context) {

    fun isPermissionGranted(): Boolean {
        return false
    }

    fun isAllPermissionGranted(): Boolean {
        // Before M, permissions are granted at install, so true comes back unchecked. From M on,
        // the first permission that isn't granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in ApplicationSettings.APP_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        } else {
            return true
        }
    }
}
