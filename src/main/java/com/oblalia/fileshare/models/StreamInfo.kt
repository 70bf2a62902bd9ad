/*
 * Resolves a content or file Uri into a display name, size, MIME type and kind, then opens read or
 * append streams on it. The init block runs loadStream: a false result becomes
 * StreamCorruptedException, and a directory raises FolderStateException. A content Uri keeps the
 * ContentResolver and leaves file null, while a file Uri sets file. The stream openers pick their
 * source by checking whether file is null.
 */
package com.oblalia.fileshare.models

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.StreamCorruptedException
import java.net.URI
import java.net.URLConnection

class StreamInfo @Throws(StreamInfo.FolderStateException::class, FileNotFoundException::class) constructor(context: Context, uri: Uri) {
    var uri: Uri? = null
    var file: File? = null
    var contentResolver: ContentResolver? = null
        private set
    var friendlyName: String? = null
    var mimeType: String? = null
    var type: Type? = null
    var size: Long = 0

    @Throws(FolderStateException::class, FileNotFoundException::class)
    private fun loadStream(context: Context, uri: Uri): Boolean {
        val uriString = uri.toString()
        this.uri = uri

        // Matched by scheme-name prefix; any other scheme, such as http, ends in return false.
        if (uriString.startsWith(ContentResolver.SCHEME_CONTENT)) {
            contentResolver = context.contentResolver

            val cursor = contentResolver!!.query(uri, null, null, null, null)

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    // Both OpenableColumns must exist; otherwise the cursor is closed below and
                    // the constructor throws StreamCorruptedException.
                    if (nameIndex != -1 && sizeIndex != -1) {
                        friendlyName = cursor.getString(nameIndex)
                        this.size = cursor.getLong(sizeIndex)

                        mimeType = contentResolver!!.getType(uri)
                        type = Type.Stream
                        cursor.close()
                        return true
                    }
                }
                cursor.close()
            }
        } else if (uriString.startsWith(ContentResolver.SCHEME_FILE)) {
            val resourcePath: URI = URI.create(uriString)
            val resourceFile = File(resourcePath)

            // An unreadable file returns false rather than throwing, so it also surfaces as
            // StreamCorruptedException.
            if (resourceFile.canRead()) {
                if (resourceFile.isDirectory) {
                    throw FolderStateException()
                }

                friendlyName = resourceFile.name
                this.size = resourceFile.length()
                mimeType = getFileContentType(resourceFile.name)

                type = Type.File
                file = resourceFile

                return true
            }
        }

        return false
    }

    private fun getFileContentType(fileName: String): String {
        val contentType: String? = URLConnection.getFileNameMap().getContentTypeFor(fileName)
        return if (contentType == null) "*/*" else contentType
    }

    @Throws(FileNotFoundException::class)
    fun openOutputStream(): OutputStream? {
        return if (file == null) {
            // Mode "wa" appends, as does the true flag passed to FileOutputStream below, so
            // existing content is kept.
            this.contentResolver!!.openOutputStream(this.uri!!, "wa")
        } else {
            FileOutputStream(file!!, true)
        }
    }

    @Throws(FileNotFoundException::class)
    fun openInputStream(): InputStream? {
        return if (file == null) {
            this.contentResolver!!.openInputStream(this.uri!!)
        } else {
            FileInputStream(file!!)
        }
    }

    enum class Type {
        Stream,
        File
    }

    class FolderStateException : Exception()

    companion object {
        @Throws(FileNotFoundException::class, StreamCorruptedException::class, FolderStateException::class)
        fun getStreamInfo(context: Context, uri: Uri): StreamInfo {
            return StreamInfo(context, uri)
        }
    }

    /**
     * Kept after the property declarations because Kotlin runs initializers and init blocks in
     * order, so the defaults above cannot overwrite what loadStream sets.
     */
    init {
        if (!loadStream(context, uri)) {
            throw StreamCorruptedException("Content was not able to route a stream. Empty result is returned")
        }
    }
}
