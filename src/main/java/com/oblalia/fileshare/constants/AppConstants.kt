/*
 * Holds app-wide constants in a companion object: picker type keys, a delete mode, file-extension
 * lists, Wi-Fi AP states, contact text and a date pattern. The four PICKED_*_LIST vars are static
 * mutable state that lasts as long as the process does. Any code that reads, adds to or reassigns
 * one of them sees the same list, so a selection stays in place until something clears or replaces
 * it.
 */
package com.oblalia.fileshare.constants

import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel

class AppConstants {

    companion object {

        const val PICKER_TYPE_MUSIC = "PICKER_TYPE_MUSIC"
        const val PICKER_TYPE_VIDEO = "PICKER_TYPE_VIDEO"
        const val PICKER_TYPE_IMAGE = "PICKER_TYPE_IMAGE"
        const val PICKER_TYPE_DOC = "PICKER_TYPE_DOC"

        const val PICKER_TYPE = "PICKER_TYPE"
        const val PICKED_FILE_GENERIC_KEY = "PICKED_FILE_GENERIC_KEY"

        //deleteMode REMOVE -> Remove FileShareID
        //deleteMode DELETE -> Permanent DELETE
        //deleteMode NONE -> No delete action
        enum class DeleteMode {
            REMOVE,
            DELETE,
            NONE
        }

        /**
         * Each list mixes a bare type word with dotted extensions. Under a substring test such as
         * isAnyPresentFromList, "audio" matches a MIME type like "audio/mpeg", and ".mp3" matches
         * any name that contains it anywhere.
         */
        val COMMON_AUDIO_TYPES = arrayListOf("audio", ".mp3", ".amr", ".aac")
        val COMMON_VIDEO_TYPES = arrayListOf("video", ".mp4", ".3gp", ".mov")
        val COMMON_IMAGE_TYPES = arrayListOf("image", ".png", ".jpg", ".svg", ".jpeg")
        val COMMON_DOC_TYPES = arrayListOf(".pdf", ".txt", ".doc", ".ppt")

        /**
         * These are plain ArrayLists with no synchronization, and because they are vars the whole
         * list can be swapped out, not only its contents.
         */
        var PICKED_DOCUMENTS_LIST: MutableList<GenericFilePickerModel> = ArrayList()
        var PICKED_MUSIC_LIST: MutableList<GenericFilePickerModel> = ArrayList()
        var PICKED_IMAGES_LIST: MutableList<GenericFilePickerModel> = ArrayList()
        var PICKED_VIDEO_LIST: MutableList<GenericFilePickerModel> = ArrayList()

        /**
         * Ordinals follow declaration order, from WIFI_AP_STATE_DISABLING at 0 to
         * WIFI_AP_STATE_FAILED at 4.
         */
        enum class WifiState {
            WIFI_AP_STATE_DISABLING,
            WIFI_AP_STATE_DISABLED,
            WIFI_AP_STATE_ENABLING,
            WIFI_AP_STATE_ENABLED,
            WIFI_AP_STATE_FAILED
        }

        const val CONTACT_EMAIL = "help@app-mail.example"
        const val CONTACT_SUBJECTS = "Query ShareNet (Android)"
        const val CONTACT_MESSAGE = "Enter your message here"

        const val LEARNING_GUIDE =
            "https://docs.example/setup-guide"

        const val THUMBNAIL_SIZE = 80
        const val SPLASH_SCREEN_TIMER = 1500L

        /**
         * How file dates are written (FileInfoHelper.convertLongToTime) and read back to sort them.
         */
        const val FILE_DATE_PATTERN = "yyyy-MMMM-dd hh:mm:ss aa"


    }
}
