/*
 * Top-level and extension helpers that turn picked file URIs into GenericFilePickerModel values
 * and flatten a keyed map of them into FileModel lists or JSON. They also wrap toasts, snackbars,
 * clipboard, share and email intents, QR bitmaps and end-of-list scroll detection. Every file
 * conversion builds a fresh FileInfoHelper from the given Context, and the map keys become each
 * FileModel's file_uuid. The UI helpers need a live Context or a View.
 */
package com.oblalia.fileshare.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.zxing.WriterException
import com.oblalia.fileshare.constants.AppConstants.Companion.CONTACT_EMAIL
import com.oblalia.fileshare.constants.AppConstants.Companion.CONTACT_MESSAGE
import com.oblalia.fileshare.constants.AppConstants.Companion.CONTACT_SUBJECTS
import com.oblalia.fileshare.helpers.FileInfoHelper
import com.oblalia.fileshare.models.FileModel
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel
import java.io.File
import java.util.Random
import java.util.UUID

/**
 * Walks the keys, so the output follows HashMap iteration order rather than insertion order, and
 * keys mapped to null are skipped. file_size becomes a readable string, and file_icon is "true"
 * only when FileInfoHelper reports a thumbnail for the uri; otherwise it is left blank.
 */
fun HashMap<String, GenericFilePickerModel>.toArrayList(context: Context): List<FileModel> {
    val arrayList: MutableList<FileModel> = arrayListOf()
    val fileInfoHelper = FileInfoHelper(context)
    for (key in this.keys) {
        val model = this.get(key)
        if (model != null) {
            arrayList.add(
                FileModel(
                    file_uuid = key,
                    file_name = model.name,
                    file_type = model.type,
                    file_size = fileInfoHelper.convertLongToFileSize(model.size),
                    file_icon = if (fileInfoHelper.isThumbnailAvailable(
                            model.uri
                        )
                    ) "true" else "",
                    file_format = model.formatName,
                    file_date = model.date,
                    file_uri = model.uri
                )
            )
        }
    }
    return arrayList
}

/**
 * Resolves a real path from the uri to get the name and takes the category from the uri's type.
 * Only when that type is "other" does it fall back to guessing from the file name. The category
 * fills both type and formatName, and date stays blank.
 */
fun Uri.convertUriToGenericFileModel(context: Context): GenericFilePickerModel {
    val fileInfoHelper = FileInfoHelper(context)
    val filePath = fileInfoHelper.getRealPathFromURI(this)
    val fileName = fileInfoHelper.getFileNameWithFormat(filePath)
    val fileType = fileInfoHelper.getFileType(this)

    var fileCategory = fileType
    if ("other" == fileType) {
        fileCategory = fileInfoHelper.getFileTypeByName(fileName)
    }

    return GenericFilePickerModel(
        name = fileName,
        uri = this,
        type = fileCategory,
        size = fileInfoHelper.getReadableFileSizeLong(this),
        hasThumbnail = if (fileInfoHelper.isThumbnailAvailable(this)) "true" else "",
        formatName = fileCategory,
        date = ""
    )
}

/**
 * Uses the same name and category steps as convertUriToGenericFileModel, with name and size still
 * read from the receiver uri. The stored uri, however, is a FileProvider content uri for file
 * under the authority packageName + ".provider", which must match a provider in the manifest. date
 * is file's last-modified time formatted by convertLongToTime.
 */
fun Uri.convertFileToGenericFileModel(
    file: File,
    context: Context
): GenericFilePickerModel {
    val fileInfoHelper = FileInfoHelper(context)

    val filePath = fileInfoHelper.getRealPathFromURI(this)
    val fileName = fileInfoHelper.getFileNameWithFormat(filePath)

    val fileType = fileInfoHelper.getFileType(this)

    var fileCategory = fileType
    if ("other" == fileType) {
        fileCategory = fileInfoHelper.getFileTypeByName(fileName)
    }

    return GenericFilePickerModel(
        name = fileName,
        uri = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName + ".provider",
            file
        ),
        type = fileCategory,
        size = fileInfoHelper.getReadableFileSizeLong(this),
        hasThumbnail = "",
        formatName = fileCategory,
        date = fileInfoHelper.convertLongToTime(file.lastModified())
    )
}


/**
 * Serializes the FileModel list rather than the map itself, so the JSON is an array and each key
 * survives as file_uuid.
 */
fun HashMap<String, GenericFilePickerModel>.toJsonString(context: Context): String {
    return Gson().toJson(this.toArrayList(context))
}


fun showToast(msg: String, context: Context, longDuration: Boolean) {
    if (longDuration) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}

/**
 * A random version-4 UUID in its 36-character string form.
 */
fun uniqueID() = UUID.randomUUID().toString()

/**
 * Makes a new Random on each call; the result can be any Int, negative ones included.
 */
fun randomInt() = Random().nextInt()

/**
 * Case-sensitive substring test that stops at the first hit. For example, "song.mp3.txt" contains
 * ".mp3" and returns true, while an empty list returns false.
 */
fun String.isAnyPresentFromList(listOfString: ArrayList<String>): Boolean {
    for (type in listOfString) {
        if (contains(type)) {
            return true
        }
    }
    return false
}

fun String.showShortToast(context: Context) = showToast(this, context, false)

/**
 * "simple text" is only the clip's label; the copied value is the receiver. The confirmation shows
 * as a snackbar when a view is given, otherwise as a short toast.
 */
fun String.copyToClipboardSnackBar(context: Context, view: View? = null) {
    val clipboard: ClipboardManager? =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    val clipData = ClipData.newPlainText("simple text", this)
    clipboard!!.setPrimaryClip(clipData)
    if (view != null) {
        ("Copied: $this").showSnackBar(view)
    } else {
        ("Copied: $this").showShortToast(context)
    }
}

/**
 * setDuration(800) overrides LENGTH_SHORT, so the bar shows for 800 ms. The cast to
 * CoordinatorLayout.LayoutParams holds only when Snackbar.make attaches the bar to a
 * CoordinatorLayout.
 */
fun String.showSnackBar(view: View) {
    Snackbar.make(view, this, Snackbar.LENGTH_SHORT).setDuration(800)
        .apply {
            val params = this.view.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.BOTTOM
            this.view.layoutParams = params
        }.show()
}

fun String.shareIntent(): Intent {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.putExtra(Intent.EXTRA_TEXT, this)
    shareIntent.type = "text/plain"
    return shareIntent
}

/**
 * ACTION_SENDTO with a bare mailto: uri limits the matches to email apps, and recipient, subject
 * and body come from AppConstants. FLAG_ACTIVITY_NEW_TASK lets the chooser start from a
 * non-activity Context.
 */
fun getEmailIntent(): Intent {
    val emailIntent = Intent(Intent.ACTION_SENDTO)
    emailIntent.data = Uri.parse("mailto:")
    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(CONTACT_EMAIL))
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, CONTACT_SUBJECTS)
    emailIntent.putExtra(Intent.EXTRA_TEXT, CONTACT_MESSAGE)
    val chooserIntent = Intent.createChooser(emailIntent, "Please Choose Email Client...")
    chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    return chooserIntent
}

/**
 * Builds one "KEY:value" line per Build field, and every line, the last included, ends with a
 * newline.
 */
fun getDeviceInfo(): String {
    return "Model:" + Build.MODEL + "\n" +
            "ID:" + Build.ID + "\n" +
            "MANUFACTURER:" + Build.MANUFACTURER + "\n" +
            "BRAND:" + Build.BRAND + "\n" +
            "TYPE:" + Build.TYPE + "\n" +
            "USER:" + Build.USER + "\n" +
            "BASE:" + Build.VERSION_CODES.BASE + "\n" +
            "INCREMENTAL:" + Build.VERSION.INCREMENTAL + "\n" +
            "BOARD:" + Build.BOARD + "\n" +
            "BRAND:" + Build.BRAND + "\n" +
            "HOST:" + Build.HOST + "\n" +
            "FINGERPRINT:" + Build.FINGERPRINT + "\n" +
            "RELEASE:" + Build.VERSION.RELEASE + "\n"
}


fun generateQRCode(inputValue: String): Bitmap? {
    var bitmap: Bitmap? = null
    // The last argument sets the bitmap dimension to 100, with the content encoded as plain TEXT.
    val qrgEncoder = QRGEncoder(inputValue, null, QRGContents.Type.TEXT, 100)
    try {
        bitmap = qrgEncoder.bitmap
    } catch (e: WriterException) {
        // encoding failed, bitmap stays null
    }
    return bitmap
}


// Calls onScrolledToEnd while scrolling down once the tracked position is within two items of the end
fun RecyclerView.addOnScrolledToEnd(onScrolledToEnd: () -> Unit) {
    // The layout manager is read once, when the listener is added, so one set or swapped later is
    // not seen. With no layout manager, or one that is not a LinearLayoutManager, the cast throws.
    val layoutManager = when (layoutManager) {
        is GridLayoutManager -> layoutManager as GridLayoutManager
        else -> layoutManager as LinearLayoutManager
    }

    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (dy > 0) {
                // Both branches call the same method, since GridLayoutManager extends
                // LinearLayoutManager; the result is -1 when no item is fully visible.
                val pastVisibleItems = when (layoutManager) {
                    is GridLayoutManager -> layoutManager.findLastCompletelyVisibleItemPosition()
                    else -> layoutManager.findLastCompletelyVisibleItemPosition()
                }

                val totalItemCount = layoutManager.itemCount

                // Only downward scrolls reach this check. With 20 items, a last fully visible
                // position of 18 gives 20 <= 20 and fires, while 17 gives 20 <= 19 and does not.
                // It fires on every downward scroll event while the condition holds, so the
                // callback can run many times.
                if (totalItemCount <= pastVisibleItems + 2) {
                    onScrolledToEnd()
                }
            }
        }
    })
}
