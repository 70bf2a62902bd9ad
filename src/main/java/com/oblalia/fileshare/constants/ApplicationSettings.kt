/*
 * Holds the default port, the permissions the app requests, the preferences file name and a
 * notification id.
 */
package com.oblalia.fileshare.constants

import android.Manifest

class ApplicationSettings {

    companion object {
        const val DEFAULT_PORT = 5347

        /**
         * ACCESS_WIFI_STATE is granted at install, while the two storage permissions are dangerous
         * ones that need a runtime grant.
         */
        val APP_PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        const val SHARED_PRE_STORAGE_KEY = "APP_PREFERENCES"

        const val NOTIFICATION_ID_FILE_RECEIVE = "com.notification.sharenet.file.receive"
    }
}
