/*
 * Acts as the content provider for authority media in tests, answering queries and file opens from
 * a static map of table path to real files under external storage. install fills that map,
 * registers the provider, and resets the app's static state so each test starts empty. Row ids are
 * 1-based positions in a table's list. A query on a table path returns every row, and a query on a
 * path ending in a number returns only that row.
 */
package com.oblalia.fileshare

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import com.oblalia.fileshare.activities.base.BaseActivity
import com.oblalia.fileshare.constants.AppConstants
import org.robolectric.Robolectric
import java.io.File
import java.net.URLConnection

/**
 * The device's media store for tests: tables of real files under external storage, by path
 * (".../audio/media", ".../images/media", ".../video/media", ".../file") with _id, _data,
 * _display_name and _size.
 */
class MediaStoreStandIn : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val id = uri.lastPathSegment?.toLongOrNull()
        // A numeric last segment is a row id and the table is the path before it. For example,
        // /external/images/media/2 gives table /external/images/media and id 2.
        val table = if (id == null) uri.path!! else uri.path!!.substringBeforeLast('/')
        val cursor = MatrixCursor(arrayOf("_id", "_data", "_display_name", "_size"))
        // An unknown table gives an empty cursor. Ids are index + 1, so the second file listed for
        // a table is row 2.
        files[table].orEmpty().forEachIndexed { index, file ->
            if (id == null || id == index + 1L) cursor.addRow(arrayOf<Any>(index + 1L, file.path, file.name, file.length()))
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val table = uri.path!!.substringBeforeLast('/')
        // Throws for an unknown table or an id outside the list; the file is opened read-only.
        val file = files.getValue(table)[uri.lastPathSegment!!.toInt() - 1]
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * The type is guessed from the stored file's name extension, such as .png.
     */
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.lastPathSegment?.toIntOrNull()
        ?.let { files[uri.path!!.substringBeforeLast('/')]?.getOrNull(it - 1)?.name })
    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Keyed by full path, such as /external/file. It is static so the provider instance
         * Robolectric creates sees what install wrote.
         */
        val files = HashMap<String, MutableList<File>>()

        /** Registers the store with one real file per name under each table, and empties the app's shared state. */
        fun install(tables: Map<String, List<String>>) {
            files.clear()
            for ((table, names) in tables) {
                // Table names gain the /external prefix, so "file" becomes /external/file.
                files["/external/$table"] = names.map { name ->
                    File(Environment.getExternalStorageDirectory(), name).apply { writeText("content of $name") }
                }.toMutableList()
            }
            Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
            // FileProvider keeps its roots per process, and each test has a new external storage folder
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            // These lists and maps are static and outlive each test in the same process.
            AppConstants.PICKED_DOCUMENTS_LIST.clear()
            AppConstants.PICKED_MUSIC_LIST.clear()
            AppConstants.PICKED_IMAGES_LIST.clear()
            AppConstants.PICKED_VIDEO_LIST.clear()
            BaseActivity.androidSharedFiles.clear()
            BaseActivity.browserReceivedFiles.clear()
            BaseActivity.browserFileCount = 0
        }
    }
}
