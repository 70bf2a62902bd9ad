package com.oblalia.fileshare.activities.common

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction

import com.oblalia.fileshare.R
import com.oblalia.fileshare.fragments.AboutUsFragment

/**
 * This extends AppCompatActivity rather than BaseActivity, so it is not locked to portrait,
 * registers no channel and starts no scans.
 */
class CommonStaticActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_static)

        //setting the toolbar
        val myToolbar: Toolbar = findViewById(R.id.HomeToolBar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_icon_arrow_back_24)


        // After a rotation the fragment manager has already restored the fragment
        if (savedInstanceState == null) loadFragment()
    }

    //load the About us fragment in the root view
    private fun loadFragment(){
        val transaction : FragmentTransaction = supportFragmentManager.beginTransaction()

        transaction.add(R.id.FragmentRootView, AboutUsFragment())

        transaction.commit()

    }


    //Adding backPress in the toolbar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow acts like the system back button instead of navigating to a
            // parent activity.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> false
        }
    }
}
