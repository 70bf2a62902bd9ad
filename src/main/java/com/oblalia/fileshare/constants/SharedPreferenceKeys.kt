/*
 * Names the SharedPreferences entries for walkthrough progress and the default received-file
 * location; each value equals its constant's name.
 */
package com.oblalia.fileshare.constants

object SharedPreferenceKeys {

    const val WALK_THROUGH_INTRO = "WALK_THROUGH_INTRO"
    const val WALK_THROUGH_SHARE = "WALK_THROUGH_SHARE"
    const val WALK_THROUGH_APP_FEATURES = "WALK_THROUGH_APP_FEATURES"
    const val STORAGE_DEFAULT_RECEIVED_LOCATION = "STORAGE_DEFAULT_RECEIVED_LOCATION"

}
