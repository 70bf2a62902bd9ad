/*
 * Robolectric tests of the screens around Home: the splash's choice between the intro and Home,
 * the intro's skip and done buttons, FilePickerActivity for each picker intent, ReceivedActivity's
 * list of the default folder, and the About screen. @Before installs MediaStoreStandIn with two
 * documents, one song, two images and one clip, which fixes the row counts the picker checks.
 * Picker results are read back through a Parcel, which checks that they survive the trip back to
 * Home.
 */
package com.oblalia.fileshare

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.appintro.AppIntro
import com.oblalia.fileshare.activities.AppIntroActivity
import com.oblalia.fileshare.activities.FilePickerActivity
import com.oblalia.fileshare.activities.SplashScreenActivity
import com.oblalia.fileshare.activities.common.CommonStaticActivity
import com.oblalia.fileshare.activities.home.HomeActivity
import com.oblalia.fileshare.activities.home.ReceivedActivity
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.fragments.AboutUsFragment
import com.oblalia.fileshare.helpers.FileInfoHelper
import com.oblalia.fileshare.helpers.FilePickerHelper
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val context get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Before
    fun media() = MediaStoreStandIn.install(mapOf(
        "file" to listOf("a.pdf", "b.txt"), "audio/media" to listOf("song.mp3"),
        "images/media" to listOf("p1.png", "p2.jpg"), "video/media" to listOf("clip.mp4")))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the splash, advances the looper 1.5 s, and returns it with the class name of the
     * activity it then started, or null if none.
     */
    private fun launch(): Pair<SplashScreenActivity, String?> {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return splash to shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun splashOpensTheIntroFirstThenHome() {
        val (splash, first) = launch()
        assertEquals(AppIntroActivity::class.java.name, first)
        assertTrue(splash.isFinishing)
        // A second launch in the same test opens Home rather than the intro.
        assertEquals(HomeActivity::class.java.name, launch().second)
    }

    @Test
    fun introSkipAndDoneOpenHome() {
        for (done in listOf(false, true)) {
            val intro = Robolectric.buildActivity(AppIntroActivity::class.java).setup().get()
            if (done) {
                // Two next clicks reach the last slide, where the button reads Done.
                repeat(2) { intro.nextButton.performClick(); idle() }
                assertEquals("Done", intro.nextButton.text)
                intro.nextButton.performClick()
            } else {
                intro.skipButton.performClick()
            }
            assertEquals(HomeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
            assertTrue(intro.isFinishing)
        }
    }

    private fun picker(intent: Intent) = Robolectric.buildActivity(FilePickerActivity::class.java, intent).setup().get()

    private fun rows(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id).adapter!!.itemCount

    @Suppress("UNCHECKED_CAST")
    private fun pickedModels(activity: Activity): List<GenericFilePickerModel> {
        // Through a Parcel, as the result crosses to Home
        val parcel = Parcel.obtain()
        // The result is written to a Parcel and read back, so GenericFilePickerModel's own writing
        // and reading of the uri is exercised.
        shadowOf(activity).resultIntent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val intent = Intent.CREATOR.createFromParcel(parcel)
        // The test's class loader is needed for the model class to be found when the extras are
        // unparceled.
        intent.setExtrasClassLoader(javaClass.classLoader)
        return intent.getSerializableExtra(AppConstants.PICKED_FILE_GENERIC_KEY) as List<GenericFilePickerModel>
    }

    @Test
    fun pickerListsEachTypeTogglesAndReturnsThePicked() {
        val helper = FilePickerHelper(context)
        val expected = mapOf(helper.getDocumentIntent() to 2, helper.getSongPickerIntent() to 1,
            helper.getImagePickerIntent() to 2, helper.getVideoPickerIntent() to 1)
        // The counts match the files per table set in @Before.
        for ((intent, count) in expected) assertEquals(count, rows(picker(intent), R.id.FilePickerRecyclerView))

        val activity = picker(helper.getDocumentIntent())
        val list = activity.findViewById<RecyclerView>(R.id.FilePickerRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 500, 1000)
        list.getChildAt(0).performClick()
        // Clicking the second row twice toggles it back off, so only the first row stays picked.
        list.getChildAt(1).performClick(); list.getChildAt(1).performClick()
        shadowOf(activity).clickMenuItem(R.id.file_selected)
        val picked = pickedModels(activity)
        assertEquals(1, picked.size)
        assertEquals("document", picked[0].type)
        // The picked uri is a content uri from MediaStoreStandIn, not a file path.
        assertEquals("content", picked[0].uri!!.scheme)
        assertTrue(activity.isFinishing)

        // Scrolling to the end of a long list shows what was found since, and keeps the picks
        repeat(30) { AppConstants.PICKED_DOCUMENTS_LIST.add(picked[0]) }
        // Now 2 + 30 documents are listed, and the 300-pixel-high layout shows only the first
        // rows.
        val long = picker(helper.getDocumentIntent())
        val longList = long.findViewById<RecyclerView>(R.id.FilePickerRecyclerView)
        longList.measure(0, 0); longList.layout(0, 0, 500, 300)
        longList.getChildAt(0).performClick()
        // Added after the screen opened; scrolling to the end brings it in, giving 33 rows.
        AppConstants.PICKED_DOCUMENTS_LIST.add(picked[0])
        longList.scrollBy(0, 100000)
        assertEquals(33, longList.adapter!!.itemCount)
        shadowOf(long).clickMenuItem(R.id.file_selected)
        // Only the first row's pick is returned after the list grows.
        assertEquals(1, pickedModels(long).size)
    }

    @Test
    fun addMoreReturnsTheChosenFileWithAProviderUri() {
        val activity = picker(FilePickerHelper(context).getImagePickerIntent())
        // Add more opens a chooser for result. Row 2 of the images table is then returned as if it
        // had been chosen.
        activity.findViewById<View>(R.id.AddMoreFilesParent).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val chosen = Intent().setData(Uri.parse("content://media/external/images/media/2"))
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, chosen)
        val picked = pickedModels(activity).single()
        assertEquals("p2.jpg", picked.name)
        // The name is p2.jpg, row 2 of the images table, and the returned uri carries the app's
        // FileProvider authority instead of media.
        assertEquals("com.oblalia.fileshare.provider", picked.uri!!.authority)
    }

    @Test
    fun receivedListsDeletesAfterConfirmAndRefreshes() {
        // Empties the default received folder so the first screen shows the empty text.
        val folder = File(FileInfoHelper(context).getDefaultFolderPath())
        folder.listFiles()?.forEach { it.delete() }
        val empty = Robolectric.buildActivity(ReceivedActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, empty.findViewById<TextView>(R.id.NoFileSharedText).visibility)

        // Last-modified times are set so one.txt is older than two.txt.
        File(folder, "one.txt").apply { writeText("1"); setLastModified(1768046400000) } // 2026-01-10
        File(folder, "two.txt").apply { writeText("2"); setLastModified(1796126400000) } // 2026-12-01
        val activity = Robolectric.buildActivity(ReceivedActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.ReceivedRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.NoFileSharedText).visibility)

        // Layout creates the rows; names are shown without their extension, so one.txt appears as
        // "one".
        list.measure(0, 0); list.layout(0, 0, 500, 1000)
        // Oldest first
        assertEquals("one", list.getChildAt(0).findViewById<TextView>(R.id.pickedFileName).text.toString())
        list.getChildAt(0).performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("com.oblalia.fileshare.provider", viewer.data!!.authority)
        // Delete first asks for confirmation. Only the positive button removes the file from disk
        // and its row.
        list.getChildAt(0).findViewById<View>(R.id.pickedFileActionDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("two.txt"), folder.list()!!.toList())
        assertEquals(1, list.adapter!!.itemCount)

        // A file written after the screen opened appears only after the refresh menu item.
        File(folder, "three.txt").writeText("3")
        shadowOf(activity).clickMenuItem(R.id.menu_refresh_list)
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun aboutShowsItsFragment() {
        // Creating the screen places AboutUsFragment in FragmentRootView.
        val controller = Robolectric.buildActivity(CommonStaticActivity::class.java).setup()
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.FragmentRootView) is AboutUsFragment)
        // A rotation keeps one copy
        assertEquals(1, controller.recreate().get().supportFragmentManager.fragments.size)
    }
}
