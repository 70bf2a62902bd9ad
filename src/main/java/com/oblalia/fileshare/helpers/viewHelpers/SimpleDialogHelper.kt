/*
 * Builds and shows three Material alert dialogs from the given Context: a Wi-Fi warning whose one
 * button hands control to an ISimpleDialogHelper, a share dialog showing an IP address as text and
 * as a QR image, and a delete confirmation that returns an item index through
 * IDeleteDialogCallbacks. Nothing is kept between calls, so each dialog is built afresh and shown
 * at once.
 */
package com.oblalia.fileshare.helpers.viewHelpers

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.oblalia.fileshare.R
import com.oblalia.fileshare.extensions.copyToClipboardSnackBar
import com.oblalia.fileshare.extensions.generateQRCode
import com.oblalia.fileshare.interfaces.IDeleteDialogCallbacks
import com.oblalia.fileshare.interfaces.ISimpleDialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SimpleDialogHelper {
    /**
     * Offers only a positive button; what connecting means is left to dialogPositiveResponse.
     */
    fun openConnectionErrorDialog(
        context: Context,
        iSimpleDialogHelper: ISimpleDialogHelper
    ) {
        MaterialAlertDialogBuilder(context)
            .setTitle("Wifi not connected")
            .setMessage(
                "Please connect to wifi to use ShareNet or Enable Hotspot from settings, " +
                        "your devices must be connected to same network in order to work."
            )
            .setPositiveButton("Connect to wifi") { _, _ ->
                iSimpleDialogHelper.dialogPositiveResponse()
            }.show()
    }

    fun openShareDialog(
        context: Context,
        currentIpAddress: String
    ) {

        val customViewShare =
            LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout_share, null, false)

        MaterialAlertDialogBuilder(context)
            .setTitle(context.getString(R.string.dialog_share_string))
            .setView(customViewShare)
            .setNegativeButton(context.getString(R.string.dialog_btn_close)) { dialog, which ->
                dialog.dismiss()
            }
            .show()


        // The views can be filled in after show() because customViewShare is the same inflated
        // instance passed to setView, so these changes appear in the open dialog.
        customViewShare.findViewById<TextView>(R.id.DialogIP).text = currentIpAddress
        customViewShare.findViewById<TextView>(R.id.DialogIP).setOnClickListener {
            currentIpAddress.copyToClipboardSnackBar(context)
        }

        // The QR bitmap is set in a new Main-dispatcher coroutine, so it is applied on the main
        // thread after the dialog is already on screen.
        CoroutineScope(Dispatchers.Main).launch {
            customViewShare.findViewById<ImageView>(R.id.DialogQRCode).setImageBitmap(generateQRCode(currentIpAddress))
        }
    }

    fun openDeleteDialog(
        context: Context,
        iDeleteDialogCallbacks: IDeleteDialogCallbacks,
        deleteItem: Int
    ) {

        // deleteItem is handed back unchanged on Continue, while Cancel only lets the dialog
        // dismiss itself.
        MaterialAlertDialogBuilder(context)
            .setTitle("Delete File")
            .setMessage("This will permanently delete file from your phone. Want to continue?")
            .setPositiveButton("Continue") { _, _ ->
               iDeleteDialogCallbacks.actionDelete(deleteItem)
            }
            .setNegativeButton("Cancel") { _, _ ->

            }.show()
    }

}
