package com.oblalia.fileshare

import android.app.NotificationManager
import android.os.Environment
import android.os.Looper
import com.oblalia.fileshare.activities.base.BaseActivity
import com.oblalia.fileshare.activities.home.HomeActivity
import com.oblalia.fileshare.extensions.uniqueID
import com.oblalia.fileshare.helpers.FileInfoHelper
import com.oblalia.fileshare.helpers.FilePickerHelper
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebServerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit 4 makes a new test instance for each test, so every test gets its own activity
     * controller.
     */
    private val home = Robolectric.buildActivity(HomeActivity::class.java)

    @Before
    fun start() {
        // Installed before setup, so the picker queries already see these names: two documents and
        // one video.
        MediaStoreStandIn.install(mapOf("file" to listOf("a.pdf", "b.txt"), "video/media" to listOf("clip.mp4")))
        // Ten known bytes give fixed offsets for the range test: bytes 2 to 5 are "2345" and the
        // total is 10.
        File(Environment.getExternalStorageDirectory(), "clip.mp4").writeText("0123456789")
        home.setup()
    }

    @After
    fun stop() {
        home.destroy()
    }

    /**
     * Nothing is sent until a response code or stream is read, so callers can still change the
     * request; the Range header is set only when one is given.
     */
    private fun get(path: String, range: String? = null): HttpURLConnection =
        (URL("http://127.0.0.1:5347/$path").openConnection() as HttpURLConnection).apply {
            range?.let { setRequestProperty("Range", it) }
        }

    /**
     * Keys every file by a new uniqueID, adds them to the shared map, and returns the map so a
     * test can find a file's model from the id the server reports.
     */
    private fun share(files: List<com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel>) =
        files.associateBy { uniqueID() }.also { BaseActivity.androidSharedFiles.putAll(it) }

    @Test
    fun pageListsTheSharedFilesAndEachDownloads() {
        assertTrue(get("").inputStream.reader().readText().contains("get-json"))
        val shared = share(FilePickerHelper(app).getAllDocsFromDevice())
        val json = JSONArray(get("get-json").inputStream.reader().readText())
        // Only a.pdf and b.txt were shared here, so the list has exactly two entries.
        assertEquals(2, json.length())
        for (i in 0 until json.length()) {
            val uuid = json.getJSONObject(i).getString("file_uuid")
            assertEquals(shared.getValue(uuid).name, json.getJSONObject(i).getString("file_name"))
            assertEquals("content of " + shared.getValue(uuid).name, get("download/$uuid").inputStream.reader().readText())
        }
        val unknown = get("download/unknown")
        // A status of 400 or above makes inputStream throw, so the message is read from
        // errorStream.
        assertEquals(406, unknown.responseCode)
        assertTrue(unknown.errorStream.reader().readText().startsWith("File does not exist"))
    }

    @Test
    fun streamAnswersARangeWithItsBytes() {
        val uuid = share(FilePickerHelper(app).getAllVideoFromDevice()).keys.single()
        val connection = get("stream/$uuid", "bytes=2-5")
        // The range is inclusive, so 2-5 asks for four bytes, and 10 in Content-Range is the
        // file's length.
        assertEquals(206, connection.responseCode)
        assertEquals("bytes 2-5/10", connection.getHeaderField("Content-Range"))
        assertEquals("2345", connection.inputStream.reader().readText())
        // A suffix range asks for the last bytes
        assertEquals("6789", get("stream/$uuid", "bytes=-4").inputStream.reader().readText())
    }

    /**
     * Sets doOutput and writes a body, which makes HttpURLConnection send a POST. The multipart
     * body is built by hand with boundary XyZ and ends with the closing --XyZ-- line.
     */
    private fun upload(name: String, body: String): Int {
        val connection = get("uploader")
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ")
        connection.outputStream.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$name\"\r\n" +
            "Content-Type: text/plain\r\n\r\n$body\r\n--XyZ--\r\n").toByteArray())
        return connection.responseCode
    }

    @Test
    fun uploadIsSavedListedAndNotifiedAndBadNamesAreRefused() {
        val folder = File(FileInfoHelper(app).getDefaultFolderPath())
        // The folder is emptied first so that the last check can expect note.txt alone.
        folder.listFiles()?.forEach { it.delete() }
        assertEquals(200, upload("note.txt", "hello"))
        assertEquals("hello", File(folder, "note.txt").readText())
        val uploaded = JSONArray(get("get-uploaded").inputStream.reader().readText())
        assertEquals("note.txt", uploaded.getJSONObject(0).getString("file_name"))
        assertEquals("hello", get("download/" + uploaded.getJSONObject(0).getString("file_uuid")).inputStream.reader().readText())
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        // Runs the work queued on the main looper, so the counter text is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Files received: 1", home.get().findViewById<android.widget.TextView>(R.id.ReceivedCountText).text.toString())

        // "." and ".." are refused with 400; the next line checks that neither wrote anything into
        // the folder.
        for (bad in listOf("..", ".")) assertEquals(400, upload(bad, "x"))
        assertEquals(listOf("note.txt"), folder.list()!!.toList())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thumbnailAnswersPngBytes() {
        MediaStoreStandIn.files["/external/images/media"] = mutableListOf(
            File(Environment.getExternalStorageDirectory(), "p.png").apply { writeBytes(File("src/main/res/drawable/intro_happy.png").readBytes()) })
        val uuid = share(FilePickerHelper(app).getAllImagesFromDevice()).keys.single()
        val bytes = get("thumbnail/$uuid").inputStream.readBytes()
        // The first four bytes must match the start of the PNG signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), bytes.copyOf(4))
    }
}
