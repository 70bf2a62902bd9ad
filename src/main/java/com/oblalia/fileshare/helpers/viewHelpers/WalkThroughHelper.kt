/*
 * Shows a one-step spotlight walkthrough that dims the screen, highlights one view and draws a
 * heading and subheading beside it. The stored context must be an Activity, or the cast in
 * showBasic throws ClassCastException.
 */
package com.oblalia.fileshare.helpers.viewHelpers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import com.oblalia.fileshare.extensions.uniqueID
import com.wooplr.spotlight.SpotlightView

class WalkThroughHelper(private val context: Context) {
    fun showBasic(view: View, titleString: String, subTitleString: String){
        // performClick(true) also clicks the target view when the highlight is touched, and the
        // usageId from uniqueID is what the spotlight library keys its shown-once record on.
        SpotlightView.Builder(context as Activity)
            .introAnimationDuration(400)
            .enableRevealAnimation(true)
            .performClick(true)
            .fadeinTextDuration(400)
            .headingTvColor(Color.parseColor("#eb273f"))
            .headingTvSize(32)
            .headingTvText(titleString)
            .subHeadingTvColor(Color.parseColor("#ffffff"))
            .subHeadingTvSize(16)
            .subHeadingTvText(subTitleString)
            .maskColor(Color.parseColor("#dc000000"))
            .target(view)
            .lineAnimDuration(400)
            .lineAndArcColor(Color.parseColor("#eb273f"))
            .dismissOnTouch(true)
            .dismissOnBackPress(true)
            .enableDismissAfterShown(true)
            .usageId(uniqueID())
            .show()
    }
}
