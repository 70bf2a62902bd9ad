/*
 * Shows a full-screen splash layout and, after AppConstants.SPLASH_SCREEN_TIMER milliseconds,
 * opens the intro on first launch or HomeActivity otherwise. A stored preference flag decides
 * which screen opens. It is set to false as soon as the intro is chosen, so later launches go
 * straight home even if the intro is left early.
 */
package com.oblalia.fileshare.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import com.oblalia.fileshare.R
import com.oblalia.fileshare.activities.base.BaseActivity
import com.oblalia.fileshare.activities.home.HomeActivity
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.constants.SharedPreferenceKeys
import com.oblalia.fileshare.helpers.SharedPreferencesHelper

class SplashScreenActivity : BaseActivity() {
    private val sharedPreferenceHelper = SharedPreferencesHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this step comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()
        setContentView(R.layout.activity_on_boarding)
        //check if walkthrough is shown
        val presentFlag = sharedPreferenceHelper.get(this, SharedPreferenceKeys.WALK_THROUGH_APP_FEATURES, true)
        // get returns an untyped value. Its default of true makes a missing key count as a first
        // launch.
        if (presentFlag as Boolean) {
            //show walkthrough
            sharedPreferenceHelper.put(this, SharedPreferenceKeys.WALK_THROUGH_APP_FEATURES, false)
            // Each delayed task finishes the splash after starting the next screen, so pressing
            // back does not return to it.
            Handler().postDelayed({
                startActivity(Intent(this, AppIntroActivity::class.java))
                finish()
                }, AppConstants.SPLASH_SCREEN_TIMER)
        }else{
            Handler().postDelayed({
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }, AppConstants.SPLASH_SCREEN_TIMER)
        }



    }
}
