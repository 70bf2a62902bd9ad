package com.oblalia.fileshare

import android.os.Looper
import com.oblalia.fileshare.activities.AppIntroActivity
import com.oblalia.fileshare.activities.SplashScreenActivity
import com.oblalia.fileshare.activities.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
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
        assertEquals(HomeActivity::class.java.name, launch().second)
    }
}
