/*
 * Launches the app under Robolectric starting from the splash screen. It makes the shadow Wi-Fi
 * report the loopback address, builds SplashScreenActivity, advances the main looper 1.5 seconds,
 * then builds whichever activity the splash started, printing the visible text of each screen.
 * Without serve.seconds it destroys that screen and ends. With serve.seconds it skips the intro if
 * shown, keeps Home alive for that many seconds while idling the looper, and then destroys it,
 * which stops the server.
 */
package com.oblalia.fileshare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oblalia.fileshare.activities.AppIntroActivity
import com.oblalia.fileshare.activities.SplashScreenActivity
import com.oblalia.fileshare.activities.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.time.Duration

/**
 * The README's start, not a test: the host's part of launching the app as the phone's launcher
 * would. With -Dserve.seconds=N, Home stays up N seconds with its web server on port 5347.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Collects the text of visible TextViews depth-first, dropping blank and hidden ones.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: " + activity.javaClass.simpleName)
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    /**
     * Builds a controller for the started intent's component by class name; the !! fails if the
     * intent has no explicit component.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    @Test
    fun start() {
        // The device's Wi-Fi address is this machine
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress())
        val wifiManager = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifiManager).setConnectionInfo(wifi)

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        show(splash)
        // Advances the looper clock far enough for the splash's delayed start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        var controller = open(shadowOf(splash).nextStartedActivity)
        var screen = controller.setup().get()
        show(screen)
        val seconds = System.getProperty("serve.seconds", "0").toLong()
        // A missing, zero or negative serve.seconds ends the run after the first screen behind the
        // splash.
        if (seconds <= 0) return controller.destroy().let { }

        if (screen is AppIntroActivity) {
            // Skip, as the user would, to reach Home
            screen.skipButton.performClick()
            controller = open(shadowOf(screen).nextStartedActivity)
            // The cast fails if skipping leads anywhere but Home.
            screen = controller.setup().get() as HomeActivity
            show(screen)
        }
        println("Serving http://127.0.0.1:5347/ for $seconds s")
        val end = System.currentTimeMillis() + seconds * 1000
        // Sleeps in 200 ms steps and idles the main looper each time, so work posted from the
        // server thread, such as badge updates, gets run.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
        }
        show(screen)
        controller.destroy()
    }
}
