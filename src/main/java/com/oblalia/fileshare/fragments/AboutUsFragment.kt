/*
 * Shows the about screen by inflating fragment_about_us_fragement, with no further behaviour of
 * its own.
 */
package com.oblalia.fileshare.fragments

import androidx.fragment.app.Fragment

import com.oblalia.fileshare.R

class AboutUsFragment : Fragment(R.layout.fragment_about_us_fragement)
