/*
 * Robolectric tests for HomeActivity. @Before installs MediaStoreStandIn, which also empties the
 * app's static lists and maps. Each Home built through home() is recorded in started, so @After
 * destroys it and the server's port is freed before the next test. wifi() sets the shadow
 * connection info, and null leaves it without an address. The tests drive the screen through
 * views, dialogs and shadow results, and check the server, the share map, notifications,
 * permission scans, the walkthrough and the menu.
 */
package com.oblalia.fileshare

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.oblalia.fileshare.activities.base.BaseActivity
import com.oblalia.fileshare.activities.common.CommonStaticActivity
import com.oblalia.fileshare.activities.home.HomeActivity
import com.oblalia.fileshare.activities.home.ReceivedActivity
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.constants.ApplicationSettings
import com.oblalia.fileshare.constants.IntentCodes
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel
import com.wooplr.spotlight.SpotlightView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.ConnectException
import java.net.InetAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val started = mutableListOf<ActivityController<HomeActivity>>()

    @Before
    fun media() = MediaStoreStandIn.install(mapOf("file" to listOf("a.pdf"), "images/media" to listOf("p.png"),
        "audio/media" to listOf("s.mp3"), "video/media" to listOf("v.mp4")))

    @After
    fun stop() = started.forEach { it.destroy() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).also { started.add(it) }.setup().get()

    private fun wifi(address: String?) {
        val info = ShadowWifiInfo.newInstance()
        // With null no address is set, so Home finds address 0 and treats Wi-Fi as not connected.
        address?.let { shadowOf(info).setInetAddress(InetAddress.getByName(it)) }
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun serverAnswersWhileHomeIsUpAndStopsAfter() {
        home()
        // Expects 202 from get-json while Home is up; the connection is only opened, not read.
        assertEquals(202, (URL("http://127.0.0.1:5347/get-json").openConnection() as java.net.HttpURLConnection).responseCode)
        started.removeAt(0).destroy()
        // After destroy, the port refuses connections.
        assertTrue(runCatching { URL("http://127.0.0.1:5347/get-json").readText() }.exceptionOrNull() is ConnectException)
    }

    @Test
    fun wifiAddressIsShownAndShared() {
        wifi("127.0.0.1")
        val home = home()
        assertEquals("http://127.0.0.1:5347", home.findViewById<TextView>(R.id.ServerAddressText).text.toString())
        home.findViewById<View>(R.id.ShareButton).performClick()
        idle()
        val dialog = latestDialog()
        val address = dialog.findViewById<TextView>(R.id.DialogIP)!!
        assertEquals("http://127.0.0.1:5347", address.text.toString())
        // Clicking the address in the share dialog copies it to the clipboard.
        address.performClick()
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("http://127.0.0.1:5347", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertNotNull(dialog.findViewById<ImageView>(R.id.DialogQRCode)!!.drawable)
    }

    @Test
    fun withoutWifiTheConnectionDialogOpensTheSettings() {
        wifi(null)
        val home = home()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Past the permission request
        val settings = generateSequence { shadowOf(home).nextStartedActivityForResult }
            .first { it.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.action)
        assertEquals(IntentCodes.REQUEST_MANAGE_WIFI_STATE, settings.requestCode)
        wifi("127.0.0.1")
        // RESULT_CANCELED still makes Home read the address again, and this time it finds one.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("http://127.0.0.1:5347", home.findViewById<TextView>(R.id.ServerAddressText).text.toString())
    }

    @Test
    fun pickedFilesAreSharedAndTheCloseIconRemovesOne() {
        val home = home()
        home.findViewById<View>(R.id.PickDocuments).performClick()
        val picker = shadowOf(home).nextStartedActivityForResult
        assertEquals(IntentCodes.REQUEST_CODE_DOCUMENT, picker.requestCode)
        // Real files under external storage, each wrapped in a model with a file uri and sent back
        // as a Serializable ArrayList.
        val models = arrayListOf("a.pdf", "b.txt").map {
            val file = File(Environment.getExternalStorageDirectory(), it).apply { writeText(it) }
            GenericFilePickerModel(it, Uri.fromFile(file), "document", "2", "", "document", "")
        }
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra(AppConstants.PICKED_FILE_GENERIC_KEY, ArrayList(models)))
        val list = home.findViewById<RecyclerView>(R.id.SharedRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.GONE, home.findViewById<View>(R.id.NoFileSharedText).visibility)
        // Measure and layout make the RecyclerView create the child views that are clicked.
        list.measure(0, 0); list.layout(0, 0, 500, 1000)
        list.getChildAt(0).performClick()
        val viewer = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        // The test does not assume which model comes first, so either uri is accepted.
        assertTrue(models.any { it.uri == viewer.data })
        list.getChildAt(0).findViewById<View>(R.id.pickedFileActionDelete).performClick()
        // The delete icon removes one map entry, and one row remains.
        assertEquals(1, BaseActivity.androidSharedFiles.size)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun filesReceivedOnTheServerThreadAreListedNotifiedAndCounted() {
        val home = home()
        val file = File(Environment.getExternalStorageDirectory(), "up.txt").apply { writeText("up") }
        // Called from another thread, as the server would, and joined before checking. idle then
        // runs the badge update posted with runOnUiThread.
        Thread { home.updateReceivedHash(Uri.fromFile(file), file); home.updateBadge(1) }.apply { start(); join() }
        idle()
        assertEquals("up.txt", BaseActivity.browserReceivedFiles.values.single().name)
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        assertEquals("Files received: 1", home.findViewById<TextView>(R.id.ReceivedCountText).text.toString())
    }

    @Test
    fun missingPermissionsAreAskedThenTheScansStart() {
        val home = home()
        // Home asked for exactly APP_PERMISSIONS, and the image list is still empty.
        assertArrayEquals(ApplicationSettings.APP_PERMISSIONS, shadowOf(home).lastRequestedPermission.requestedPermissions)
        assertTrue(AppConstants.PICKED_IMAGES_LIST.isEmpty())
        shadowOf(app).grantPermissions(*ApplicationSettings.APP_PERMISSIONS)
        // After granting, a pause and resume is expected to start scans that fill the four lists
        // in the background; the test waits up to 10 seconds for them.
        started[0].pause().resume()
        val deadline = System.currentTimeMillis() + 10000
        val lists = listOf(AppConstants.PICKED_IMAGES_LIST, AppConstants.PICKED_DOCUMENTS_LIST,
            AppConstants.PICKED_MUSIC_LIST, AppConstants.PICKED_VIDEO_LIST)
        while (lists.any { it.isEmpty() } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Each list holds one entry because @Before gave each table one file.
        assertEquals("p.png", AppConstants.PICKED_IMAGES_LIST.single().name)
        assertEquals("a.pdf", AppConstants.PICKED_DOCUMENTS_LIST.single().name)
    }

    private fun spotlights(home: HomeActivity): Int {
        idle()
        val decor = home.window.decorView as ViewGroup
        // Counts SpotlightView overlays added directly to the decor view, after idling so the
        // posted walkthrough has run.
        return (0 until decor.childCount).count { decor.getChildAt(it) is SpotlightView }
    }

    @Test
    fun walkthroughShowsOnTheFirstStartOnly() {
        // The walkthrough flag is stored in preferences and persists within the test, so the
        // second Home shows no overlay.
        assertEquals(1, spotlights(home()))
        started.removeAt(0).destroy()
        assertEquals(0, spotlights(home()))
    }

    @Test
    fun menuItemsOpenTheirScreens() {
        val home = home()
        val expected = mapOf(R.id.menu_received to ReceivedActivity::class.java.name,
            R.id.menu_about to CommonStaticActivity::class.java.name)
        for ((item, screen) in expected) {
            shadowOf(home).clickMenuItem(item)
            assertEquals(screen, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // Contact opens a chooser that wraps a SENDTO email intent with at least one address.
        shadowOf(home).clickMenuItem(R.id.menu_contact)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertFalse(email.getStringArrayExtra(Intent.EXTRA_EMAIL).isNullOrEmpty())
    }
}
