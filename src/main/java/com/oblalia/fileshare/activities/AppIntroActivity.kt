/*
 * Shows a three-slide introduction built on the AppIntro library, then opens HomeActivity.
 * onCreate builds each slide with a title, a text, an image and a background color, and a parallax
 * transformer animates paging between them. Skip and Done both end in goToHome, which starts
 * HomeActivity and finishes this activity, so the intro is not left on the back stack.
 */
package com.oblalia.fileshare.activities

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment
import com.github.appintro.AppIntroPageTransformerType
import com.oblalia.fileshare.R
import com.oblalia.fileshare.activities.home.HomeActivity

class AppIntroActivity : AppIntro(){
    private val context = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The last two colors are for the title and description text and come from the same
        // resource, so every slide uses one text color.
        val slide1 = AppIntroFragment.newInstance(
                "Welcome To ShareNet",
                "Thanks for downloading ShareNet, lets get started.",
                R.drawable.intro_happy,
                ContextCompat.getColor(context,R.color.screen1),
                ContextCompat.getColor(context,R.color.introFontColor),
                ContextCompat.getColor(context,R.color.introFontColor)
        )
        addSlide(slide1)

        val slide2 = AppIntroFragment.newInstance(
            "Easy Sharing Mode",
            "You are just one click away from sharing your files.",
            R.drawable.intro_share,
            ContextCompat.getColor(context,R.color.screen2),
            ContextCompat.getColor(context,R.color.introFontColor),
            ContextCompat.getColor(context,R.color.introFontColor)
        )
        addSlide(slide2)

        val slide3 = AppIntroFragment.newInstance(
            "Stream On The Go",
            "You can stream your shared music or video on the go without downloading.",
            R.drawable.intro_streaming,
            ContextCompat.getColor(context,R.color.screen3),
            ContextCompat.getColor(context,R.color.introFontColor),
            ContextCompat.getColor(context,R.color.introFontColor)
        )
        addSlide(slide3)
        // The title and image factors have opposite signs, so those two layers shift in opposite
        // directions while a page is dragged.
        setTransformer(AppIntroPageTransformerType.Parallax(
            titleParallaxFactor = 1.0,
            imageParallaxFactor = -1.0,
            pagerParallaxFactor = 2.0
        ))

    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)

        goToHome()
        finish()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        goToHome()
        finish()
    }
    /**
     * Starts HomeActivity with an explicit intent and finishes this activity; both the skip and
     * done handlers route here.
     */
    fun goToHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
