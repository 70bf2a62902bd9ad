// Stand-in for the AppIntro library's page transformers (not served by any registry here).
package com.github.appintro

import android.view.View
import androidx.viewpager.widget.ViewPager

sealed class AppIntroPageTransformerType : ViewPager.PageTransformer {

    /**
     * While swiping, the title, the image and the rest of the page (its description) shift by
     * their factor times the page's offset, so a negative factor moves against the swipe.
     */
    class Parallax(
        val titleParallaxFactor: Double,
        val imageParallaxFactor: Double,
        val pagerParallaxFactor: Double
    ) : AppIntroPageTransformerType() {
        override fun transformPage(page: View, position: Float) {
            if (position <= -1f || position >= 1f) return
            val shift = page.width * position / 2
            page.findViewWithTag<View>(AppIntroFragment.TITLE)?.translationX = (shift * titleParallaxFactor).toFloat()
            page.findViewWithTag<View>(AppIntroFragment.IMAGE)?.translationX = (shift * imageParallaxFactor).toFloat()
            page.findViewWithTag<View>(AppIntroFragment.DESCRIPTION)?.translationX = (shift * pagerParallaxFactor).toFloat()
        }
    }
}
