/*
 * Callbacks for a badge count, zero by default, and for a received Uri with its File.
 */
package com.oblalia.fileshare.interfaces

import android.net.Uri

import java.io.File

interface IServerCommunication {
    fun updateBadge(count : Int = 0)
    fun updateReceivedHash(uri : Uri, file : File)
}
