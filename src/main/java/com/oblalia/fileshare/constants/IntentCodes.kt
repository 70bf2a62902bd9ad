/*
 * Request codes are grouped by hundreds: 2xx for file picking, 3xx for permission requests and 4xx
 * for Wi-Fi state. This keeps each value distinct when one activity handles several results.
 */
package com.oblalia.fileshare.constants

class IntentCodes {

    companion object {
        const val REQUEST_CODE_MUSIC = 201
        const val REQUEST_CODE_IMAGE_VIDEO = 202
        const val REQUEST_CODE_DOCUMENT = 203
        const val REQUEST_CODE_PICK_FILE = 204
        const val REQUEST_CODE_ALL = 205

        const val PERMISSION_WRITE_EXTERNAL_STORAGE = 301
        const val PERMISSION_WRITE_EXTERNAL_STORAGE_LIST_FILES = 302

        const val REQUEST_MANAGE_WIFI_STATE = 401
    }
}
