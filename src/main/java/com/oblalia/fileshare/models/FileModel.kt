/*
 * Immutable record of one file's details as strings plus an optional Uri; only file_uri carries
 * Gson's Expose annotation.
 */
package com.oblalia.fileshare.models

import android.net.Uri

import com.google.gson.annotations.Expose

data class FileModel(
    val file_uuid : String,
    val file_name: String,
    val file_type : String,
    val file_size : String,
    val file_icon: String,
    val file_format : String,
    val file_date : String,

    @Expose
    val file_uri : Uri?,
)
