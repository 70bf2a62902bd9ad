// Stand-in for the AppIntro library's slide (not served by any registry here): a title, an image
// and a description on a coloured page.
package com.github.appintro

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        page.gravity = Gravity.CENTER
        page.setBackgroundColor(args.getInt(BACKGROUND))
        fun text(key: String, color: String, size: Float) = TextView(context).apply {
            // The tag lets the Parallax transformer find this view; the library's own layout finds
            // its views by id.
            tag = key
            text = args.getCharSequence(key)
            textSize = size
            gravity = Gravity.CENTER
            setTextColor(args.getInt(color))
            setPadding(32, 32, 32, 32)
        }
        page.addView(text(TITLE, TITLE_COLOR, 26f))
        page.addView(ImageView(context).apply { tag = IMAGE; setImageResource(args.getInt(IMAGE)) })
        page.addView(text(DESCRIPTION, DESCRIPTION_COLOR, 16f))
        return page
    }

    companion object {
        const val TITLE = "title"
        const val DESCRIPTION = "description"
        const val IMAGE = "image"
        private const val BACKGROUND = "background"
        private const val TITLE_COLOR = "titleColor"
        private const val DESCRIPTION_COLOR = "descriptionColor"

        fun newInstance(
            title: CharSequence,
            description: CharSequence,
            imageDrawable: Int,
            backgroundColor: Int,
            titleColor: Int,
            descriptionColor: Int
        ) = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence(TITLE, title)
                putCharSequence(DESCRIPTION, description)
                putInt(IMAGE, imageDrawable)
                putInt(BACKGROUND, backgroundColor)
                putInt(TITLE_COLOR, titleColor)
                putInt(DESCRIPTION_COLOR, descriptionColor)
            }
        }
    }
}
