/*
 * Posts a fixed "File Received" notification on the channel
 * ApplicationSettings.NOTIFICATION_ID_FILE_RECEIVE.
 */
package com.oblalia.fileshare.helpers

import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.oblalia.fileshare.R
import com.oblalia.fileshare.constants.ApplicationSettings
import com.oblalia.fileshare.extensions.randomInt

class NotificationHelper(private val context: Context) {
    fun showFileReceiveNotification() {
        val notificationBuilder =
            NotificationCompat.Builder(context, ApplicationSettings.NOTIFICATION_ID_FILE_RECEIVE)
                .setSmallIcon(R.drawable.app_default_icon_new)
                .setContentTitle("File Received")
                .setContentText("You have received one new file.")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notificationManager = NotificationManagerCompat.from(context)
        // The id comes from randomInt(). notify replaces an existing notification only when ids
        // match, so distinct ids keep earlier notices visible.
        notificationManager.notify(randomInt(), notificationBuilder.build())
    }
}
