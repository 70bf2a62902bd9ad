/*
 * Derives details of shared files from their URIs: a filesystem path, a name, a coarse type, a
 * byte size, a formatted size and date, an extension and a thumbnail. Path lookup goes through the
 * companion's getFilePath. That method rewrites document-provider URIs into MediaStore or
 * downloads queries and then reads the _data column. getRealPathFromURI wraps it, and
 * getReadableFileSizeLong measures the path it returns. getFileTypeByName yields the type strings
 * that getIconFromType maps to drawables. Most methods catch exceptions and return a fallback such
 * as "Unknown", "", "other" or null instead of throwing.
 */
package com.oblalia.fileshare.helpers

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Size
import android.webkit.MimeTypeMap

import com.oblalia.fileshare.R
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.extensions.isAnyPresentFromList

import java.io.File
import java.io.InputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.pow

/**
 * helper class to handle content helper tasks
 */
class FileInfoHelper(private val context: Context) {

    /***
     * use to open and read file from assets folders -- called by use asset manager
     *
     * templateName string, file name with format
     */
    fun openFile(templateName: String): InputStream {
        // Throws IOException when no asset has that name; the caller must close the returned
        // stream.
        return context.assets.open(templateName)
    }

    /**
     * return the path of file from URI, called by use URI realpathutils
     *
     * contentUri local file uri
     */
    fun getRealPathFromURI(contentUri: Uri?): String {
        // Returned for a null uri or when resolution throws, for example on a non-numeric
        // downloads id. When getFilePath returns null, toString produces the text "null" instead
        // of this value.
        val path = "Unknown"
        try {
            contentUri?.let {
                return getFilePath(context, contentUri).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return path
    }

    /**
     * return file name from the string, used to get for files name -- normal substring
     *
     * @param path file original path
     */
    fun getFileNameWithFormat(path: String): String {
        // Keeps the text after the last slash, so "/sdcard/Music/a.mp3" gives "a.mp3". With no
        // slash, lastIndexOf is -1 and the whole string comes back.
        return path.substring(path.lastIndexOf("/") + 1)
    }

    /**
     * fun to get file type -- returns a type name matched from the common type lists
     *
     * */
    fun getFileType(uri: Uri?): String {
        // Matches against the URI's full string form; a null uri becomes the text "null".
        return getFileTypeByName(uri.toString())
    }

    fun getFileTypeByName(fileName: String): String {
        var type = "other"
        try {
            // Lists are tried in the order audio, video, image, document, and the first match
            // wins. A name matching two lists therefore gets the earlier type, and no match leaves
            // "other".
            when {
                fileName.isAnyPresentFromList(AppConstants.COMMON_AUDIO_TYPES) -> {
                    type = "audio"
                }

                fileName.isAnyPresentFromList(AppConstants.COMMON_VIDEO_TYPES) -> {
                    type = "video"
                }

                fileName.isAnyPresentFromList(AppConstants.COMMON_IMAGE_TYPES) -> {
                    type = "image"
                }

                fileName.isAnyPresentFromList(AppConstants.COMMON_DOC_TYPES) -> {
                    type = "document"
                }
            }
        } catch (e: Exception) {
        }
        return type
    }

    /**
     * get file length in bytes
     *@param uri file uri
     */
    fun getReadableFileSizeLong(uri: Uri?): String {
        var tempSize = ""
        try {
            // File.length() gives 0 for a path that doesn't exist, such as "Unknown", so an
            // unresolved file reports "0" rather than failing.
            val length = File(getRealPathFromURI(uri)).length()
            tempSize = length.toString()
        } catch (e: Exception) {
        }
        return tempSize
    }

    /***
     * convert actual length to human readable length (formated size)
     *
     * @param tempSize actual length in bytes, as a string
     * */
    fun convertLongToFileSize(tempSize: String) : String{
        val size: Long
        try{
            size = tempSize.toLong()
        }catch (e: Exception){
            // Non-numeric input yields an empty result instead of a size.
            return ""
        }
        if (size <= 0) {
            return "0"
        }
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // The number of whole 1024 steps picks the unit. For 1536, log10(1536)/log10(1024) ≈ 1.06,
        // truncated to 1, so base is 1536/1024 = 1.5 and the result is "1.5 kB".
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        val base = size / 1024.0.pow(digitGroups.toDouble())
        // The pattern groups thousands and keeps at most one decimal, so 1023 bytes give "1,023 B"
        // in an English locale.
        return DecimalFormat("#,##0.#").format(base) +" "+ units[digitGroups]
    }

    fun convertLongToTime(time: Long): String {
        var text = ""
        try {
            val date = Date(time)
            // time is in epoch milliseconds. It is formatted with AppConstants.FILE_DATE_PATTERN
            // in the device locale, and any failure gives an empty string.
            val format = SimpleDateFormat(AppConstants.FILE_DATE_PATTERN, Locale.getDefault())
            text = format.format(date)
        } catch (e: Exception) {
        }
        return text
    }

    //get file extension from its mime type -- called by MimeTypeMap
    fun getFileExtension(uri: Uri): String? {
        val resolver: ContentResolver = context.contentResolver
        // Null when the resolver reports no MIME type for the uri or MimeTypeMap knows no
        // extension for that type.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
    }

    //check for thumbnail is available o not
    fun isThumbnailAvailable(uri: Uri?): Boolean {
        uri?.let {
            // The whole thumbnail is loaded just to test for it, so this costs as much as
            // getFileThumbnail.
            return getFileThumbnail(it) != null
        } ?: kotlin.run {
            return false
        }
    }

    /**
     * get file thumbnail returns bitmap
     *
     * @param uri file uri
     * */
    fun getFileThumbnail(uri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // From Android Q the resolver builds a square thumbnail of THUMBNAIL_SIZE. Earlier
            // versions decode the full image through getPreview, and any failure leaves null.
            bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.contentResolver.loadThumbnail(
                    uri, Size(AppConstants.THUMBNAIL_SIZE, AppConstants.THUMBNAIL_SIZE), null
                )

            } else {
                getPreview(uri)
            }
        } catch (e: Exception) {
        }
        return bitmap
    }

    private fun getPreview(uri: Uri): Bitmap? {
        return MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
    }

    /**
     * returns the app folder path, creating it if needed,
     * or the public downloads folder if it can't be created
     * */
    fun getDefaultFolderPath(): String {
        // Builds <external storage root>/ShareNet. If that folder is missing and mkdirs fails, the
        // public Downloads folder is returned instead.
        val parent = Environment.getExternalStorageDirectory().path + File.separator + "ShareNet"
        val file = File(parent)
        if (file.exists()) {
            return file.absolutePath.toString()
        } else {
            return if (file.mkdirs()) {
                file.absolutePath.toString()
            } else
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath.toString()
        }
    }

    companion object {

        /*get file icon drawable id from type*/
        fun getIconFromType(iconType: String): Int {
            // Expects the strings getFileTypeByName returns; "other", "Unknown" and any other
            // value all share the generic icon.
            return when (iconType) {
                "audio" -> {
                    R.drawable.ic_icon_music_24
                }

                "image" -> {
                    R.drawable.ic_icon_image_24
                }

                "video" -> {
                    R.drawable.ic_icon_video_24
                }

                "document" -> {
                    R.drawable.ic_icon_doc_24
                }

                "Unknown" -> {
                    R.drawable.ic_icon_other_24
                }

                else -> {
                    R.drawable.ic_icon_other_24
                }
            }
        }

        /**
         * Works in two stages: document-provider URIs are first rewritten or, for external
         * storage, resolved directly; then content URIs are queried for _data and file URIs return
         * their own path. The result is null when nothing resolves. Exceptions from
         * DocumentsContract, split indexing or Long parsing aren't caught here and reach
         * getRealPathFromURI.
         */
        fun getFilePath(context: Context, uri: Uri): String? {
            var uri = uri
            var selection: String? = null
            var selectionArgs: Array<String>? = null

            if (isExternalStorageDocument(uri)) {
                val docId: String = DocumentsContract.getDocumentId(uri)
                // An id like "primary:Music/a.mp3" splits into "primary" and "Music/a.mp3". Only
                // the second part is joined to the external storage root, giving
                // <root>/Music/a.mp3. An id with no colon throws on split[1].
                val split: Array<String> = docId.split(":").toTypedArray()
                return Environment.getExternalStorageDirectory()
                    .toString() + "/" + split[1]
            } else if (isDownloadsDocument(uri)) {
                val id: String = DocumentsContract.getDocumentId(uri)
                // The downloads id is parsed as a number and appended to the public downloads URI.
                // That URI is then queried below with no selection.
                uri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    java.lang.Long.valueOf(id)
                )
            } else if (isMediaDocument(uri)) {
                val docId: String = DocumentsContract.getDocumentId(uri)
                val split: Array<String> = docId.split(":").toTypedArray()
                // The prefix picks the MediaStore table and the part after the colon becomes the
                // _id filter, so "image:42" queries the images table for row 42.
                val type = split[0]
                if ("image" == type) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                selection = "_id=?"
                selectionArgs = arrayOf(split[1])
            }
            if ("content".equals(uri.scheme, ignoreCase = true)) {

                // For this authority the last path segment is returned as is, with no query.
                if (isGooglePhotosUri(uri)) return uri.lastPathSegment
                val projection = arrayOf("_data")
                try {
                    val cursor: Cursor? =
                        context.contentResolver?.query(uri, projection, selection, selectionArgs, null)
                    cursor?.use {
                        // Throws when the provider has no _data column, and the catch below then
                        // leads to null; an empty cursor also ends in null.
                        val columnIndex: Int = cursor.getColumnIndexOrThrow("_data")
                        if (cursor.moveToFirst()) {
                            return cursor.getString(columnIndex)
                        }
                    }
                    return null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                // file URIs already carry the path, so no lookup is needed.
                return uri.path
            }
            return null

        }

        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }

        fun isGooglePhotosUri(uri: Uri): Boolean {
            return "com.google.android.apps.photos.content" == uri.authority
        }

    }

}
