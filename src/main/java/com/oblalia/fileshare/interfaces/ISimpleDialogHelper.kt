/*
 * Receives the positive, negative or neutral response chosen in a dialog.
 */
package com.oblalia.fileshare.interfaces

interface ISimpleDialogHelper {
    fun dialogPositiveResponse()
    fun dialogNegativeResponse()
    fun dialogNeutralResponse()
}
