package com.oblalia.fileshare.activities.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.oblalia.fileshare.R
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.constants.ApplicationSettings
import com.oblalia.fileshare.helpers.FilePickerHelper
import com.oblalia.fileshare.helpers.PermissionHelper
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel

/**
 * Every screen that extends this is locked to portrait, registers the notification channel and may
 * start the media scans.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * These live in the companion, so all activities share one copy for the life of the process,
     * and it survives activity recreation.
     */
    companion object {
        val androidSharedFiles = HashMap<String, GenericFilePickerModel>()
        val browserReceivedFiles = HashMap<String, GenericFilePickerModel>()
        var browserFileCount : Int = 0
    }

    private val filePickerHelper = FilePickerHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Setting the app orientation to portrait
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //Creating notification channels
        createNotificationChannel()

    }

    override fun onResume() {
        super.onResume()

        // This is checked on every resume, so the scans start once permissions are granted and the
        // user returns, without restarting the activity.
        val permissionHandler = PermissionHelper(this)

        //If all the permissions are granted
        if (permissionHandler.isAllPermissionGranted()){

            //start a separate thread and get the images from the device
            if (AppConstants.PICKED_IMAGES_LIST.size == 0){
                Thread { filePickerHelper.getAllImagesFromDevice() }.start()
            }

            //start a separate thread and get the documents from the device
            if (AppConstants.PICKED_DOCUMENTS_LIST.size == 0){
                Thread { filePickerHelper.getAllDocsFromDevice() }.start()
            }

            //start a separate thread and get the video from the device
            if (AppConstants.PICKED_VIDEO_LIST.size == 0){
                Thread { filePickerHelper.getAllVideoFromDevice() }.start()
            }

            //start a separate thread and get the audios from the device
            if (AppConstants.PICKED_MUSIC_LIST.size == 0){
                Thread { filePickerHelper.getAllAudioFromDevice() }.start()
            }

        }

    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.notification_channel_file_receive)
            val description = getString(R.string.notification_channel_file_receive_desc)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Creating a channel whose ID already exists adds no duplicate, so calling this on
            // every onCreate is harmless. Notifications meant for this channel must use the same
            // ID.
            val channel = NotificationChannel(ApplicationSettings.NOTIFICATION_ID_FILE_RECEIVE, name, importance)

            channel.description = description
            // Register the channel with the system
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel)

        }
    }
}
