/*
 * Runs an embedded NanoHTTPD server on a fixed port that lets a browser load static page assets,
 * download or stream shared files, fetch PNG thumbnails, read JSON listings and upload files.
 * serve splits the request path into segments and dispatches on the first one. For file routes,
 * the second segment is a key looked up first in the picked-files map, which is reloaded on every
 * request, and then in BaseActivity.browserReceivedFiles. Uploads are copied into the default
 * folder and reported through IServerCommunication, together with the updated received-file count.
 */
package com.oblalia.fileshare.servies

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.oblalia.fileshare.activities.base.BaseActivity
import com.oblalia.fileshare.constants.ApplicationSettings
import com.oblalia.fileshare.extensions.toJsonString
import com.oblalia.fileshare.helpers.CommonSharedFileHelper
import com.oblalia.fileshare.helpers.FileInfoHelper
import com.oblalia.fileshare.interfaces.IServerCommunication
import com.oblalia.fileshare.models.StreamInfo
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel

import fi.iki.elonen.NanoHTTPD

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.min

class WebServer(
    private val context: Context,
    private val iServerCommunication: IServerCommunication
) :
    NanoHTTPD(ApplicationSettings.DEFAULT_PORT) {
    private var fileInfoHelper = FileInfoHelper(context)

    /**
     * Filled at construction, but serve replaces it on each request, so files picked after the
     * server started are still found.
     */
    private var localPickedFiles: HashMap<String, GenericFilePickerModel> =
        CommonSharedFileHelper().getPickedFiles()

    override fun serve(session: IHTTPSession): Response {
        var segments: Array<String> = arrayOf()

        localPickedFiles = CommonSharedFileHelper().getPickedFiles()
        // A request for "/" has length 1 and leaves segments empty, so it routes to the page
        // handler; "/stream/abc" becomes ["stream", "abc"], and "/download/" becomes ["download",
        // ""].
        if (session.uri.length > 1) {
            segments = session.uri.substring(1).split("/").toTypedArray()
        }

        // Any exception thrown while handling a route, such as a missing second segment in
        // "/stream", ends in the NOT_ACCEPTABLE plain-text reply below.
        try {
            when (if (segments.isEmpty()) "" else segments[0]) {
                STREAM_ROUTE -> {
                    return streamFileFromUUID(segments[1], session)
                }
                DOWNLOAD_ROUTE -> {
                    return downloadFileFromUUID(segments[1])
                }
                // The zip route uses the same single-file download handler as the plain download
                // route.
                DOWNLOAD_ZIP_ROUTE -> {
                    return downloadFileFromUUID(segments[1])
                }

                THUMBNAIL_ROUTE -> {
                    return thumbnailFromUUID(segments[1])
                }

                UPLOADER_ROUTE -> {
                    return downloadFileFromUpload(session)
                }

                // Replies with status 202 and a text/html content type, even though the body is a
                // JSON string built from the shared-file collection.
                GET_JSON_INFO -> {
                    return newFixedLengthResponse(
                        Response.Status.ACCEPTED,
                        "text/html",
                        BaseActivity.androidSharedFiles.toJsonString(this.context)
                    )
                }

                GET_UPLOADED_INFO -> {
                    return newFixedLengthResponse(
                        Response.Status.ACCEPTED,
                        "text/html",
                        BaseActivity.browserReceivedFiles.toJsonString(this.context)
                    )
                }
                else -> {
                    // Any first segment that is not a known route is treated as the path of a
                    // static page asset.
                    return handlePageRequests(session)
                }
            }
        } catch (e: Exception) {
            return newFixedLengthResponse(
                Response.Status.NOT_ACCEPTABLE,
                MIME_PLAINTEXT,
                "File does not exist! The file you are you looking is not available at this location! "
            )
        }
    }


    private fun handlePageRequests(session: IHTTPSession): Response {
        var mime = "text/html"
        var path = session.uri
        path = if (path == "/") "/index.html" else path

        try {
            // The MIME type is picked by a case-sensitive suffix match, so "logo.PNG" falls
            // through to text/html, and so does any path with an unknown extension.
            mime = if (path.endsWith(".js")) {
                "text/javascript"
            } else if (path.endsWith(".css")) {
                "text/css"
            } else if (path.endsWith(".html")) {
                "text/html"
            } else if (path.endsWith(".jpeg")) {
                "image/jpeg"
            } else if (path.endsWith(".png")) {
                "image/png"
            } else if (path.endsWith(".jpg")) {
                "image/jpeg"
            } else if (path.endsWith(".svg")) {
                "image/svg+xml"
            } else if (path.endsWith(".json")) {
                "application/json"
            } else {
                "text/html"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var inputStream: InputStream? = null
        try {
            // The leading slash is stripped before the path is passed to openFile; any failure
            // there becomes a 404 reply.
            inputStream = fileInfoHelper.openFile(path.substring(1))
        } catch (e: Exception) {
            e.printStackTrace()
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
        }
        // A chunked response is used because the asset's length is not known from the stream.
        return newChunkedResponse(Response.Status.OK, mime, inputStream)
    }

    private fun downloadFileFromUpload(session: IHTTPSession): Response {
        val files = HashMap<String, String>()
        // NanoHTTPD's parseBody writes each uploaded file part to a temporary file and stores that
        // file's path in this map under the form field name, so files["file"] is the source path.
        session.parseBody(files)
        val src = File(files["file"])
        val baseFolder = File(fileInfoHelper.getDefaultFolderPath() + File.separator)
        // Taking only the name drops any directory parts, so "../../x.txt" becomes "x.txt"; if the
        // parameter is absent, the name becomes the string "null".
        val fileName = File("${session.parms["file"]}").name
        val dst = File(fileInfoHelper.getDefaultFolderPath() + File.separator + fileName)
        // Rejects empty names and dot names, as well as any destination whose canonical parent is
        // not the canonical default folder, so a write can only land directly inside that folder.
        if (fileName.isEmpty() || fileName == "." || fileName == ".." ||
            dst.canonicalFile.parentFile != baseFolder.canonicalFile
        ) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "", "Upload Error")
        }
        return saveToLocalStorage(src, dst)
    }

    private fun downloadFileFromUUID(fileUUID: String): Response {
        // If resolving the picked file throws, the same key is tried against the browser-received
        // files; a missing key is interpolated as the string "null" in the URI.
        val streamInfo = try {
            StreamInfo.getStreamInfo(
                context,
                Uri.parse("${localPickedFiles[fileUUID]?.uri}")
            )
        } catch (e: Exception) {
            StreamInfo.getStreamInfo(
                context,
                Uri.parse(
                    "${
                        BaseActivity.browserReceivedFiles[fileUUID]?.uri
                    }"
                )
            )
        }

        val inputStream = streamInfo.openInputStream()
        // The reply declares the stream's full size as its length and uses a force-download
        // content type.
        return newFixedLengthResponse(
            Response.Status.ACCEPTED,
            "application/force-download",
            inputStream,
            streamInfo.size
        )
    }

    private fun thumbnailFromUUID(fileUUID: String): Response {
        try {
            // The picked file is tried first; the browser-received file is used only when that
            // returns null.
            var bitmap = fileInfoHelper.getFileThumbnail(
                Uri.parse(
                    "${
                        localPickedFiles[fileUUID]?.uri
                    }"
                )
            )

            // Fall back to files received from the browser
            if (bitmap == null) {
                bitmap = fileInfoHelper.getFileThumbnail(
                    Uri.parse(
                        "${
                            BaseActivity.browserReceivedFiles[fileUUID]?.uri
                        }"
                    )
                )
            }

            val bos = ByteArrayOutputStream()
            // When neither lookup yields a bitmap, nothing is compressed and the reply has an
            // empty body of length 0.
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, bos)
            val byteArray = bos.toByteArray()

            return newFixedLengthResponse(
                Response.Status.ACCEPTED,
                "application/force-download",
                ByteArrayInputStream(byteArray),
                byteArray.size.toLong()
            )
        } catch (e: Exception) {
            // Failures are still answered with status 202, carrying a plain message instead of
            // image bytes.
            return newFixedLengthResponse(
                Response.Status.ACCEPTED,
                "text/html",
                "Something went wrong"
            )
        }
    }

    private fun streamFileFromUUID(fileUUID: String, session: IHTTPSession): Response {
        val streamInfo = try {

            StreamInfo.getStreamInfo(
                context,
                Uri.parse("${localPickedFiles[fileUUID]?.uri}")
            )
        } catch (e: Exception) {
            StreamInfo.getStreamInfo(
                context,
                Uri.parse(
                    "${
                        BaseActivity.browserReceivedFiles[fileUUID]?.uri
                    }"
                )
            )
        }

        val inputStream = streamInfo.openInputStream()
        // NanoHTTPD stores header names in lower case, so the lookup uses "range".
        val requestRange = session.headers["range"]
        try {
            requestRange?.let {
                // Header looks like "bytes=start-end"; drop the "bytes=" prefix
                val pairValues = it.trim { it <= ' ' }.substring(6)
                val size = streamInfo.size

                var startValue = 0L
                var stopValue = 0L
                // A suffix range asks for the last N bytes: "bytes=-500" on a 2000-byte file gives
                // start 1500 and stop 1999.
                if (pairValues.startsWith("-")) {
                    stopValue = size - 1
                    startValue = size - pairValues.substring(1).toLong()
                } else {
                    // "bytes=100-" gives 100 through size-1, while "bytes=100-199" gives 100
                    // through 199.
                    val range = pairValues.split("-").toTypedArray()
                    startValue = range[0].toLong()
                    stopValue = if (range.size > 1 && range[1].isNotEmpty()) {
                        range[1].toLong()
                    } else {
                        size - 1
                    }
                }

                // An end past the file is clamped, so "0-99999" on a 2000-byte file stops at 1999.
                stopValue = min(stopValue, size - 1)
                val response: Response
                // A start beyond the clamped end, for example 2500 on a 2000-byte file, yields
                // 416, with the raw header echoed back as the body.
                if (startValue > stopValue) {
                    inputStream?.close()
                    response = newFixedLengthResponse(
                        Response.Status.RANGE_NOT_SATISFIABLE,
                        streamInfo.mimeType,
                        it
                    )
                } else {
                    val contentLength: Long = stopValue - startValue + 1
                    // Skipping moves the stream to the first requested byte; Content-Length
                    // carries the range size, so 100-199 gives 100.
                    inputStream!!.skip(startValue)
                    response = newFixedLengthResponse(
                        Response.Status.PARTIAL_CONTENT,
                        streamInfo.mimeType,
                        inputStream,
                        streamInfo.size
                    )
                    response.addHeader("Content-Length", "" + contentLength)
                    response.addHeader("Content-Range", "bytes $startValue-$stopValue/$size")
                }
                return response
            }
            // With no Range header, the whole stream is sent with status 202.
            return newFixedLengthResponse(
                Response.Status.ACCEPTED,
                streamInfo.mimeType,
                inputStream,
                streamInfo.size
            )
        } catch (e: Exception) {
            // Reached when, for example, a range bound is not numeric; the opened stream is closed
            // before the error reply is sent.
            inputStream?.close()
            return newFixedLengthResponse(
                Response.Status.ACCEPTED,
                "text/html",
                "Something went wrong"
            )
        }
    }

    private fun saveToLocalStorage(src: File, dst: File): Response {
        return try {
            // use closes both streams even when the copy throws; FileOutputStream truncates any
            // existing file of the same name.
            FileInputStream(src).use { fis ->
                FileOutputStream(dst).use { fos ->
                    var len: Int
                    val buff = ByteArray(1024)
                    // Copies in 1 KB blocks until read returns -1 at end of stream.
                    while (fis.read(buff).also { len = it } > 0) {
                        fos.write(buff, 0, len)
                    }
                }
            }
            // The counter is raised only after the copy has completed. If either callback then
            // throws, the count stays raised, but the client still gets INTERNAL_ERROR.
            BaseActivity.browserFileCount++
            val fileUri = Uri.fromFile(dst)
            iServerCommunication.updateReceivedHash(fileUri, dst)
            iServerCommunication.updateBadge(BaseActivity.browserFileCount)
            newFixedLengthResponse(Response.Status.OK, "", "File Uploaded")
        } catch (e: Exception) {
            newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "", "Upload Error")
        }
    }

    /**
     * Each constant is matched against the first path segment of a request.
     */
    companion object {
        const val GET_JSON_INFO = "get-json"
        const val GET_UPLOADED_INFO = "get-uploaded"
        const val DOWNLOAD_ROUTE = "download"
        const val DOWNLOAD_ZIP_ROUTE = "download-zip"
        const val STREAM_ROUTE = "stream"
        const val THUMBNAIL_ROUTE = "thumbnail"
        const val UPLOADER_ROUTE = "uploader"
    }
}
