/*
 * Lists device media for the picker by querying MediaStore for audio, images, videos, and PDF or
 * text files. Each row becomes a GenericFilePickerModel through convertUriToGenericFileModel.
 * Results are cached in shared lists on AppConstants. A getter queries only while its list is
 * empty and otherwise returns the cached list, so callers share one mutable list and don't see
 * media changes until the list is cleared. updateAllValues fills whichever caches are empty. The
 * intent builders open FilePickerActivity with a PICKER_TYPE extra.
 */
package com.oblalia.fileshare.helpers

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import com.oblalia.fileshare.activities.FilePickerActivity
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.extensions.convertUriToGenericFileModel
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel

/**
 * Helper to set all methods according to app
 */
class FilePickerHelper(private val context: Context) {

    /**
     * function to get all audio on device
     * */

    fun getAllAudioFromDevice(): List<GenericFilePickerModel> {
        // An empty list means not loaded yet. A query that finds no rows leaves the list empty, so
        // the next call queries again.
        if (AppConstants.PICKED_MUSIC_LIST.size == 0) {
            val contentResolver = context.contentResolver
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            // Only _id is read. Each row's URI is this table URI with the id appended as a path
            // segment.
            val projection = arrayOf("_id")

            val c = contentResolver.query(uri, projection, null, null, null)
            if (c != null && c.count > 0 && c.moveToFirst()) {
                do {
                    val audioUri = Uri.withAppendedPath(uri, "" + c.getString(0))
                    try {
                        // A row whose conversion throws is skipped, and the loop goes on with the
                        // remaining rows.
                        AppConstants.PICKED_MUSIC_LIST.add(audioUri.convertUriToGenericFileModel(context))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } while (c.moveToNext())
                c.close()
                return AppConstants.PICKED_MUSIC_LIST
            } else {
                // Closes a cursor that came back with no rows; a null cursor just returns the
                // still-empty list.
                c?.close()
                return AppConstants.PICKED_MUSIC_LIST
            }

        } else {
            return AppConstants.PICKED_MUSIC_LIST
        }
    }

    /***
     * function to get all documents on device
     * */
    fun getAllDocsFromDevice(): List<GenericFilePickerModel> {
        val projection = arrayOf("_id")
        if (AppConstants.PICKED_DOCUMENTS_LIST.size == 0) {
            // Matches rows of the external Files table whose _data path ends in .pdf or .txt,
            // newest ids first; no other document formats are listed.
            val selection = "_data LIKE '%.pdf' OR _data LIKE '%.txt'"
            val sortOrder = "_id DESC"
            val uri = MediaStore.Files.getContentUri("external")

            val c: Cursor? = context.applicationContext.contentResolver
                .query(uri, projection, selection, null, sortOrder)

            if (c != null && c.count > 0 && c.moveToFirst()) {
                do {
                    try {
                        AppConstants.PICKED_DOCUMENTS_LIST.add(
                            Uri.withAppendedPath(
                                uri,
                                "" + c.getString(0)
                            ).convertUriToGenericFileModel(context)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } while (c.moveToNext())
                c.close()
                return AppConstants.PICKED_DOCUMENTS_LIST
            } else {
                c?.close()
                return AppConstants.PICKED_DOCUMENTS_LIST
            }
        } else {
            return AppConstants.PICKED_DOCUMENTS_LIST
        }
    }

    /***
     * function to get list of all images of device
     *
     * */
    fun getAllImagesFromDevice(): List<GenericFilePickerModel> {
        if (AppConstants.PICKED_IMAGES_LIST.size == 0) {

            val projection = arrayOf("_id")
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // Sorts newest first by the date-taken column.
            val sortOrder =
                " " + MediaStore.Video.Media.DATE_TAKEN + " DESC"
            val c = context.contentResolver
                .query(uri, projection, null, null, sortOrder)
            if (c != null && c.count > 0 && c.moveToFirst()) {
                do {
                    try {
                        AppConstants.PICKED_IMAGES_LIST.add(
                            Uri.withAppendedPath(
                                uri,
                                "" + c.getString(0)
                            ).convertUriToGenericFileModel(context)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } while (c.moveToNext())
                // Rows added before a failed conversion stay cached even though some files were
                // skipped.
                c.close()
                return AppConstants.PICKED_IMAGES_LIST
            } else {
                c?.close()
                return AppConstants.PICKED_IMAGES_LIST
            }
        } else {
            return AppConstants.PICKED_IMAGES_LIST
        }
    }

    /***
     * function to get all videos of external storage
     * */
    fun getAllVideoFromDevice(): List<GenericFilePickerModel> {
        if (AppConstants.PICKED_VIDEO_LIST.size == 0) {
            val projection = arrayOf("_id")
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val sortOrder =
                " " + MediaStore.Video.Media.DATE_TAKEN + " DESC"
            val c = context.contentResolver
                .query(uri, projection, null, null, sortOrder)
            if (c != null && c.count > 0 && c.moveToFirst()) {
                do {
                    try {
                        AppConstants.PICKED_VIDEO_LIST.add(
                            Uri.withAppendedPath(
                                uri,
                                "" + c.getString(0)
                            ).convertUriToGenericFileModel(context)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } while (c.moveToNext())
                c.close()
                return AppConstants.PICKED_VIDEO_LIST
            } else {
                c?.close()
                return AppConstants.PICKED_VIDEO_LIST
            }
        } else {
            return AppConstants.PICKED_VIDEO_LIST
        }
    }

    /**
     * The four builders differ only in the PICKER_TYPE value, and the caller must start the
     * returned intent.
     */
    fun getDocumentIntent(): Intent {
        return Intent(
            context,
            FilePickerActivity::class.java
        ).putExtra(
            AppConstants.PICKER_TYPE, AppConstants.PICKER_TYPE_DOC
        )
    }

    fun getImagePickerIntent(): Intent {
        return Intent(
            context,
            FilePickerActivity::class.java
        ).putExtra(
            AppConstants.PICKER_TYPE, AppConstants.PICKER_TYPE_IMAGE
        )
    }

    fun getVideoPickerIntent(): Intent {
        return Intent(
            context,
            FilePickerActivity::class.java
        ).putExtra(
            AppConstants.PICKER_TYPE, AppConstants.PICKER_TYPE_VIDEO
        )
    }

    fun getSongPickerIntent(): Intent {
        return Intent(
            context,
            FilePickerActivity::class.java
        ).putExtra(
            AppConstants.PICKER_TYPE, AppConstants.PICKER_TYPE_MUSIC
        )
    }


    fun updateAllValues(){
        // Each getter already checks for an empty list, so these checks only skip the call.
        // Loading runs synchronously on the calling thread in the order images, videos, documents,
        // audio.
        if (AppConstants.PICKED_IMAGES_LIST.size == 0) {
            getAllImagesFromDevice()
        }
        if (AppConstants.PICKED_VIDEO_LIST.size == 0) {
            getAllVideoFromDevice()
        }
        if (AppConstants.PICKED_DOCUMENTS_LIST.size == 0) {
            getAllDocsFromDevice()
        }
        if (AppConstants.PICKED_MUSIC_LIST.size == 0) {
            getAllAudioFromDevice()
        }
    }

}
