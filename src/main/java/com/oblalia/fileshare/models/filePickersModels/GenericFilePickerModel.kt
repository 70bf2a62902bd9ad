package com.oblalia.fileshare.models.filePickersModels

import android.net.Uri

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Travels in an Intent as Serializable; Uri is not, so it is written as its string.
 */
data class GenericFilePickerModel(
    val name: String,
    @Transient var uri: Uri?,
    val type: String,
    val size: String,
    val hasThumbnail: String,
    val formatName: String,
    val date: String
) : Serializable {

    private fun writeObject(output: ObjectOutputStream) {
        output.defaultWriteObject()
        output.writeObject(uri?.toString())
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        uri = (input.readObject() as String?)?.let { Uri.parse(it) }
    }
}
