// Stand-in for the Spotlight library (not served by any registry here), written from this app's
// calls: a mask over the activity with a heading and a sub-heading by the target view.
package com.wooplr.spotlight

import android.app.Activity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class SpotlightView(private val activity: Activity) : FrameLayout(activity) {
    var target: View? = null
    var performClick = false
    var dismissOnTouch = false
    var dismissOnBackPress = false
    val heading = TextView(activity)
    val subHeading = TextView(activity)

    init {
        isClickable = true
        isFocusableInTouchMode = true
    }

    fun show() {
        val texts = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        texts.addView(heading)
        texts.addView(subHeading)
        val location = IntArray(2)
        target?.getLocationInWindow(location)
        texts.translationY = (location[1] + (target?.height ?: 0)).toFloat()
        addView(texts)
        (activity.window.decorView as ViewGroup).addView(this, LayoutParams(-1, -1))
        requestFocus()
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        if (performClick) target?.performClick()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dismissOnTouch && event.action == MotionEvent.ACTION_UP) dismiss()
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (dismissOnBackPress && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            dismiss()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    class Builder(activity: Activity) {
        private val view = SpotlightView(activity)
        private var fadeinTextDuration = 0L

        fun introAnimationDuration(duration: Long) = apply { view.animate().setDuration(duration) }
        fun enableRevealAnimation(enable: Boolean) = apply { view.alpha = if (enable) 0f else 1f }
        fun performClick(performClick: Boolean) = apply { view.performClick = performClick }
        fun fadeinTextDuration(duration: Long) = apply { fadeinTextDuration = duration }
        fun headingTvColor(color: Int) = apply { view.heading.setTextColor(color) }
        fun headingTvSize(size: Int) = apply { view.heading.textSize = size.toFloat() }
        fun headingTvText(text: String) = apply { view.heading.text = text }
        fun subHeadingTvColor(color: Int) = apply { view.subHeading.setTextColor(color) }
        fun subHeadingTvSize(size: Int) = apply { view.subHeading.textSize = size.toFloat() }
        fun subHeadingTvText(text: String) = apply { view.subHeading.text = text }
        fun maskColor(color: Int) = apply { view.setBackgroundColor(color) }
        fun target(target: View) = apply { view.target = target }
        /**
         * The line and arc that the Spotlight library draws toward the target are not drawn in
         * this stub, so this method and lineAndArcColor ignore their argument.
         */
        fun lineAnimDuration(duration: Long) = apply { }
        fun lineAndArcColor(color: Int) = apply { }
        fun dismissOnTouch(dismiss: Boolean) = apply { view.dismissOnTouch = dismiss }
        fun dismissOnBackPress(dismiss: Boolean) = apply { view.dismissOnBackPress = dismiss }
        fun enableDismissAfterShown(enable: Boolean) = apply { }
        /**
         * The library shows a spotlight only once per usage id; this stub just stores the id as
         * the view's tag, so the spotlight appears on every call.
         */
        fun usageId(usageId: String) = apply { view.tag = usageId }

        fun show(): SpotlightView {
            view.show()
            view.animate().alpha(1f).start()
            view.heading.alpha = 0f
            view.heading.animate().alpha(1f).setDuration(fadeinTextDuration).start()
            return view
        }
    }
}
