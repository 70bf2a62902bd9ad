/*
 * Subclasses the AndroidX FileProvider without changes, giving the app its own provider class.
 */
package com.oblalia.fileshare

import androidx.core.content.FileProvider

class FileProviders : FileProvider()
