/*
 * Shows the home screen and keeps a WebServer running for as long as the activity exists: onCreate
 * starts it and onDestroy stops it. Files the user picks come back through onActivityResult and go
 * into the androidSharedFiles map, each under a new key. updateSharedList copies that map into the
 * list the recycler adapter shows, and open and delete act on the same map by key. The server
 * reports browser uploads through updateReceivedHash and updateBadge, possibly from its own
 * thread. The Wi-Fi address decides whether the share button shows the address or a dialog that
 * leads to Wi-Fi settings, and returning from those settings reads the address again.
 */
package com.oblalia.fileshare.activities.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.text.format.Formatter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblalia.fileshare.R
import com.oblalia.fileshare.activities.base.BaseActivity
import com.oblalia.fileshare.activities.common.CommonStaticActivity
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.constants.ApplicationSettings
import com.oblalia.fileshare.constants.IntentCodes
import com.oblalia.fileshare.constants.SharedPreferenceKeys
import com.oblalia.fileshare.extensions.convertFileToGenericFileModel
import com.oblalia.fileshare.extensions.getEmailIntent
import com.oblalia.fileshare.extensions.toArrayList
import com.oblalia.fileshare.extensions.uniqueID
import com.oblalia.fileshare.helpers.FilePickerHelper
import com.oblalia.fileshare.helpers.NotificationHelper
import com.oblalia.fileshare.helpers.PermissionHelper
import com.oblalia.fileshare.helpers.SharedPreferencesHelper
import com.oblalia.fileshare.helpers.viewHelpers.SimpleDialogHelper
import com.oblalia.fileshare.helpers.viewHelpers.WalkThroughHelper
import com.oblalia.fileshare.helpers.viewHelpers.adapters.FileRecyclerViewAdapter
import com.oblalia.fileshare.interfaces.IFileRecyclerView
import com.oblalia.fileshare.interfaces.IServerCommunication
import com.oblalia.fileshare.interfaces.ISimpleDialogHelper
import com.oblalia.fileshare.models.FileModel
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel
import com.oblalia.fileshare.servies.WebServer

import java.io.File

/**
 * Runs the web server while it lives, and holds the files shared with the browser.
 */
class HomeActivity : BaseActivity(), IServerCommunication, IFileRecyclerView, ISimpleDialogHelper {

    private val context = this
    private lateinit var webServer: WebServer
    private var currentIpAddress: String? = null
    /**
     * The adapter receives this list object once, so updateSharedList clears and refills this same
     * object instead of assigning a new one.
     */
    private var sharedData = mutableListOf<FileModel>()
    private lateinit var fileRecyclerViewAdapter: FileRecyclerViewAdapter
    private var simpleDialogHelper = SimpleDialogHelper()
    private val filePickerHelper = FilePickerHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.HomeToolBar))

        // Started before the views are set up and stopped only in onDestroy, so the server is
        // reachable for the activity's whole life.
        webServer = WebServer(this, this)
        webServer.start()

        // Must be created before updateSharedList, which notifies it; until then the lateinit
        // property throws when read. delete below only removes the entry from the map.
        fileRecyclerViewAdapter = FileRecyclerViewAdapter(sharedData, this, AppConstants.Companion.DeleteMode.REMOVE, context)
        findViewById<RecyclerView>(R.id.SharedRecyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.SharedRecyclerView).adapter = fileRecyclerViewAdapter
        updateSharedList()
        updateBadge(browserFileCount)
        // With no Wi-Fi address this opens the connection dialog during onCreate; the test without
        // Wi-Fi clicks that dialog right after setup.
        updateIpAddress()

        val shareButton = findViewById<View>(R.id.ShareButton)
        shareButton.setOnClickListener {
            // The address is read at click time, so one found after returning from Wi-Fi settings
            // is used. This activity is the dialog's callback, and its positive button opens those
            // settings.
            currentIpAddress?.let { simpleDialogHelper.openShareDialog(context, it) }
                ?: simpleDialogHelper.openConnectionErrorDialog(context, this)
        }
        findViewById<View>(R.id.PickDocuments).setOnClickListener {
            startActivityForResult(filePickerHelper.getDocumentIntent(), IntentCodes.REQUEST_CODE_DOCUMENT)
        }
        findViewById<View>(R.id.PickMusic).setOnClickListener {
            startActivityForResult(filePickerHelper.getSongPickerIntent(), IntentCodes.REQUEST_CODE_MUSIC)
        }
        // Images and videos share one request code, and onActivityResult reads the picked files
        // the same way for both.
        findViewById<View>(R.id.PickImages).setOnClickListener {
            startActivityForResult(filePickerHelper.getImagePickerIntent(), IntentCodes.REQUEST_CODE_IMAGE_VIDEO)
        }
        findViewById<View>(R.id.PickVideos).setOnClickListener {
            startActivityForResult(filePickerHelper.getVideoPickerIntent(), IntentCodes.REQUEST_CODE_IMAGE_VIDEO)
        }

        // Every permission in APP_PERMISSIONS is requested together whenever any one is missing,
        // on each creation of the activity.
        if (!PermissionHelper(this).isAllPermissionGranted()) {
            ActivityCompat.requestPermissions(this, ApplicationSettings.APP_PERMISSIONS, IntentCodes.PERMISSION_WRITE_EXTERNAL_STORAGE)
        }

        // The walkthrough points at the share control on the first start only
        if (SharedPreferencesHelper.get(this, SharedPreferenceKeys.WALK_THROUGH_SHARE, true) as Boolean) {
            // The flag is cleared before the walkthrough is posted, so it does not show again even
            // if this activity goes away before the post runs.
            SharedPreferencesHelper.put(this, SharedPreferenceKeys.WALK_THROUGH_SHARE, false)
            // Deferred with post so it runs once the button is attached to the window rather than
            // during onCreate.
            shareButton.post {
                WalkThroughHelper(context).showBasic(shareButton, "Share", "Tap here for the address to open in a browser on the same Wi-Fi.")
            }
        }
    }

    /**
     * Reads the Wi-Fi address; with none, the connection dialog asks the user to connect.
     */
    private fun updateIpAddress() {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // ipAddress is 0 when there is no connection or no address, and a missing connectionInfo
        // is treated the same way.
        val ip = wifiManager.connectionInfo?.ipAddress ?: 0
        currentIpAddress = if (ip == 0) null else "http://" + Formatter.formatIpAddress(ip) + ":" + ApplicationSettings.DEFAULT_PORT
        findViewById<TextView>(R.id.ServerAddressText).text = currentIpAddress ?: "Wi-Fi not connected"
        // Each call without an address opens the dialog again, including the call made after
        // returning from Wi-Fi settings.
        if (currentIpAddress == null) {
            simpleDialogHelper.openConnectionErrorDialog(context, this)
        }
    }

    private fun updateSharedList() {
        // The list is rebuilt from androidSharedFiles on every change, so the map is the record of
        // what is shared and this list only mirrors it.
        sharedData.clear()
        sharedData.addAll(androidSharedFiles.toArrayList(context))
        fileRecyclerViewAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.NoFileSharedText).visibility = if (sharedData.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checked before resultCode because the address is read again whatever the settings screen
        // returns, RESULT_CANCELED included.
        if (requestCode == IntentCodes.REQUEST_MANAGE_WIFI_STATE) {
            updateIpAddress()
        } else if (resultCode == RESULT_OK && data != null) {
            @Suppress("UNCHECKED_CAST")
            val pickedFiles = data.getSerializableExtra(AppConstants.PICKED_FILE_GENERIC_KEY) as? List<GenericFilePickerModel>
            // Each picked file is stored under a fresh key from uniqueID(), so the map holds one
            // entry per pick rather than one per file.
            pickedFiles?.forEach { androidSharedFiles[uniqueID()] = it }
            updateSharedList()
        }
    }

    override fun open(uuid: String) {
        // An unknown uuid gives a null uri and then a null type. Any exception from starting the
        // viewer is printed and otherwise ignored.
        val uri = androidSharedFiles[uuid]?.uri
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, uri?.let { contentResolver.getType(it) })
            // Lets the viewer app read a content uri that this app has access to.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * index is not used: the entry is found by uuid and the whole list is rebuilt.
     */
    override fun delete(uuid: String, index: Int) {
        androidSharedFiles.remove(uuid)
        updateSharedList()
    }

    /**
     * May run on the server's thread. It only writes the map and posts a notification, and touches
     * no views.
     */
    override fun updateReceivedHash(uri: Uri, file: File) {
        browserReceivedFiles[uniqueID()] = uri.convertFileToGenericFileModel(file, context)
        NotificationHelper(context).showFileReceiveNotification()
    }

    /**
     * runOnUiThread because the server may call this from its own thread; on the main thread it
     * sets the text at once. For example, a count of 1 shows "Files received: 1".
     */
    override fun updateBadge(count: Int) {
        runOnUiThread { findViewById<TextView>(R.id.ReceivedCountText).text = "Files received: $count" }
    }

    override fun dialogPositiveResponse() {
        // This request code sends the return to updateIpAddress in onActivityResult.
        startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), IntentCodes.REQUEST_MANAGE_WIFI_STATE)
    }

    override fun dialogNegativeResponse() {}

    override fun dialogNeutralResponse() {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_received -> startActivity(Intent(context, ReceivedActivity::class.java))
            R.id.menu_about -> startActivity(Intent(context, CommonStaticActivity::class.java))
            // A chooser, which always opens, even with no email app
            R.id.menu_contact -> startActivity(getEmailIntent())
            else -> return false
        }
        return true
    }

    override fun onDestroy() {
        // Stopped before super.onDestroy. After this, connections to the server port are refused,
        // as HomeTest checks.
        webServer.stop()
        super.onDestroy()
    }
}
