// Stand-in for the AppIntro library (not served by any registry here), written from this app's
// calls: slides in a ViewPager that page by swipe and by Next, with Skip and Done hooks.
package com.github.appintro

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

abstract class AppIntro : AppCompatActivity() {
    private val slides = mutableListOf<Fragment>()
    lateinit var pager: ViewPager
    lateinit var skipButton: Button
    lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager(this).apply { id = View.generateViewId() }
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = slides.size
            override fun getItem(position: Int) = slides[position]
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateButtons()
        })
        skipButton = Button(this).apply { text = "Skip" }
        skipButton.setOnClickListener { onSkipPressed(currentFragment()) }
        nextButton = Button(this)
        nextButton.setOnClickListener {
            // Unlike AppIntro, which shows a separate Done button on the last slide, this stub
            // relabels Next as Done and sends its click to onDonePressed.
            if (isLastSlide()) onDonePressed(currentFragment()) else pager.currentItem += 1
        }
        val buttons = LinearLayout(this)
        buttons.addView(skipButton, LinearLayout.LayoutParams(0, -2, 1f))
        buttons.addView(nextButton, LinearLayout.LayoutParams(0, -2, 1f))
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(buttons, LinearLayout.LayoutParams(-1, -2))
        setContentView(root)
        updateButtons()
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        pager.adapter?.notifyDataSetChanged()
        updateButtons()
    }

    fun setTransformer(transformer: AppIntroPageTransformerType) {
        pager.setPageTransformer(false, transformer)
    }

    private fun isLastSlide() = pager.currentItem >= slides.size - 1

    private fun currentFragment(): Fragment? = slides.getOrNull(pager.currentItem)

    private fun updateButtons() {
        nextButton.text = if (isLastSlide()) "Done" else "Next"
    }

    open fun onSkipPressed(currentFragment: Fragment?) {}

    open fun onDonePressed(currentFragment: Fragment?) {}
}
