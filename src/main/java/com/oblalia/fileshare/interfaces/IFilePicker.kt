/*
 * Callback through which an implementer receives a picked item as an integer.
 */
package com.oblalia.fileshare.interfaces

interface IFilePicker {
    fun pickedFileFlags(pickedItem: Int)
}
