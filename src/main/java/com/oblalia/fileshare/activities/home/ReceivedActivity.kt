/*
 * Lists the files in the app's default receive folder, oldest first, and lets the user open or
 * delete them or reload the list from the toolbar. setupRecyclerView calls getAllFiles to rebuild
 * the id-keyed map from disk, copies it into sortedData, sorts it by parsed date and hands that
 * list to a new adapter. The adapter reports taps through open and delete. A confirmed delete
 * reaches actionDelete, which looks up a row's file_uuid in allReceivedFilesHistory, so the map
 * and the list must be rebuilt together.
 */
package com.oblalia.fileshare.activities.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblalia.fileshare.R
import com.oblalia.fileshare.activities.base.BaseActivity
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.extensions.toArrayList
import com.oblalia.fileshare.extensions.uniqueID
import com.oblalia.fileshare.extensions.convertFileToGenericFileModel
import com.oblalia.fileshare.extensions.showShortToast
import com.oblalia.fileshare.helpers.FileInfoHelper
import com.oblalia.fileshare.helpers.viewHelpers.SimpleDialogHelper
import com.oblalia.fileshare.helpers.viewHelpers.adapters.FileRecyclerViewAdapter
import com.oblalia.fileshare.interfaces.IDeleteDialogCallbacks
import com.oblalia.fileshare.interfaces.IFileRecyclerView
import com.oblalia.fileshare.models.FileModel
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel

import java.io.File
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

class ReceivedActivity() : BaseActivity(),IFileRecyclerView,IDeleteDialogCallbacks {

    private val context = this
    /**
     * Keys come from uniqueID, one per file on each rebuild; the map is cleared in getAllFiles, so
     * ids from an earlier build no longer resolve.
     */
    private val allReceivedFilesHistory = HashMap<String, GenericFilePickerModel>()
    /**
     * This same list object is given to the adapter, so removeAt followed by notifyDataSetChanged
     * is enough to update the screen.
     */
    private var sortedData = mutableListOf<FileModel>()
    private lateinit var fileRecyclerViewAdapter : FileRecyclerViewAdapter
    private var simpleDialogHelper = SimpleDialogHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_received)
        val myToolbar: Toolbar = findViewById(R.id.HomeToolBar)
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Received Files"
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_icon_arrow_back_24)

        setupRecyclerView()

    }

    private fun setupRecyclerView() {

        getAllFiles()
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.ReceivedRecyclerView).layoutManager = layoutManager

        // Clearing before refilling stops a refresh from showing each file twice.
        sortedData.clear()
        sortedData.addAll(allReceivedFilesHistory.toArrayList(context))

        // Sorting them based on time in ascending order
        if (sortedData.size > 1) {
            // Oldest first. The guard only skips sorting lists of zero or one item.
            // file_date is text such as "2026-December-17 07:32:22 PM": compare it as a time
            val dateFormat = SimpleDateFormat(AppConstants.FILE_DATE_PATTERN, Locale.getDefault())
            // A date that fails to parse yields null, and sortBy places null keys before every
            // dated row.
            sortedData.sortBy { dateFormat.parse(it.file_date, ParsePosition(0)) }
        }

        fileRecyclerViewAdapter = FileRecyclerViewAdapter(sortedData,this,AppConstants.Companion.DeleteMode.DELETE,context)
        findViewById<RecyclerView>(R.id.ReceivedRecyclerView).adapter = fileRecyclerViewAdapter

        // Checking if folder is empty and indicating the user with visual components
        checkAdapterIsEmpty()

    }

    /**
     * Method to check if folder is empty
     * If true, it shows a visual message to the user
     */
    private fun checkAdapterIsEmpty() {
        // Called after each build and after each delete, so exactly one of the empty message and
        // the list is visible.
        if (sortedData.size > 0) {
            findViewById<TextView>(R.id.NoFileSharedText).visibility = View.GONE
            findViewById<RecyclerView>(R.id.ReceivedRecyclerView).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.NoFileSharedText).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.ReceivedRecyclerView).visibility = View.GONE
        }
    }

    /**
     * Method to get updated list of files in the user chosen folder
     */
    private fun getAllFiles() {
        allReceivedFilesHistory.clear()
        val folderPath = FileInfoHelper(this).getDefaultFolderPath()
        val folder = File(folderPath)
        // listFiles returns null when the path is not a readable directory; the map then stays
        // empty and the empty message is shown.
        if (folder.listFiles() != null) {
            for (file in folder.listFiles()) {
                val fileUuid = uniqueID()
                val uri = Uri.fromFile(file)
                allReceivedFilesHistory[fileUuid] = uri.convertFileToGenericFileModel(file,context)
            }
        }
    }


    /**
     * The uuid is not used here; only the row index goes to the dialog, along with this activity
     * as the callback, and that index is what actionDelete expects as deleteId.
     */
    override fun delete(uuid : String,index : Int) {
        try {
            simpleDialogHelper.openDeleteDialog(context,this,index)
        }catch (e:Exception){
            "Something went wrong".showShortToast(context)
        }
    }

    override fun open(uuid: String) {
        // An unknown uuid leaves both uri and mimeType null; an exception thrown while starting
        // the viewer, such as no app handling the type, is only printed.
        val uri = allReceivedFilesHistory[uuid]?.uri
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val mimeType = uri?.let { contentResolver.getType(it) }
            intent.setDataAndType(uri,mimeType)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun actionDelete(deleteId : Int) {
        // The uuid must be read before removeAt shifts the rows, and deleteId must be a current
        // index into sortedData or the lookup throws.
        val uuid = sortedData[deleteId].file_uuid
        val uri = allReceivedFilesHistory[uuid]?.uri
        uri?.let { this.contentResolver.delete(it, null, null) }
        // The row is removed whatever delete returned, so the list can differ from the folder
        // until the next refresh.
        sortedData.removeAt(deleteId)
        "File deleted".showShortToast(context)
        fileRecyclerViewAdapter.notifyDataSetChanged()
        checkAdapterIsEmpty()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.received_file_menu,menu)
        return true
    }

    /**
     * Refresh rebuilds the map, the sorted list and the adapter from the folder's current
     * contents.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){

            R.id.menu_refresh_list -> {
                setupRecyclerView()
                return true
            }


            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> {
                return false
            }
        }
    }
}
