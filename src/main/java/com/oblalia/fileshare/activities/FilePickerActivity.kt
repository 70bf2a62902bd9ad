/*
 * Lets the user select device files of one kind (documents, music, images or video) and returns
 * the selection to the caller as a Serializable list of GenericFilePickerModel. onCreate reads the
 * picker type from the launching intent, chooses a linear list or a three-column grid, loads items
 * from FilePickerHelper and loads them again each time the list is scrolled to its end. Both
 * adapters share allPickedFiles and the parallel selectedItem flag list, and clicks come back
 * through pickedFileFlags, which toggles a flag by position. The menu's confirm item returns the
 * flagged items, while the add-more row opens a system chooser whose picks are returned directly.
 */
package com.oblalia.fileshare.activities

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblalia.fileshare.R
import com.oblalia.fileshare.constants.AppConstants
import com.oblalia.fileshare.constants.IntentCodes
import com.oblalia.fileshare.extensions.addOnScrolledToEnd
import com.oblalia.fileshare.extensions.convertFileToGenericFileModel
import com.oblalia.fileshare.extensions.showShortToast
import com.oblalia.fileshare.helpers.FileInfoHelper
import com.oblalia.fileshare.helpers.FilePickerHelper
import com.oblalia.fileshare.helpers.viewHelpers.adapters.FilePickerRecyclerViewAdapter
import com.oblalia.fileshare.helpers.viewHelpers.adapters.GalleryPickerRecyclerViewAdapter
import com.oblalia.fileshare.interfaces.IFilePicker
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel
import java.io.File
import java.io.Serializable

class FilePickerActivity : AppCompatActivity(), IFilePicker {
    private val context: Context = this
    /**
     * Items currently shown. The list is replaced wholesale on each load and is shared by
     * reference with both adapters.
     */
    private val allPickedFiles = mutableListOf<GenericFilePickerModel>()
    /**
     * Holds one selection flag per position in allPickedFiles, at the same index. The list only
     * grows, so flags are kept by position across reloads.
     */
    private val selectedItem: MutableList<Boolean> = mutableListOf()
    private var filePickerHelper = FilePickerHelper(context)
    /**
     * Three columns, used for images and video.
     */
    private var gridLayoutManager = GridLayoutManager(context, 3)
    private var linearLayoutManager = LinearLayoutManager(context)
    /**
     * Both adapters are built over the same two lists, so one mutation followed by
     * notifyDataSetChanged updates whichever adapter is attached.
     */
    private var filePickerRecyclerViewAdapter = FilePickerRecyclerViewAdapter(
        allPickedFiles,
        selectedItem,
        this)
    private var galleryPickerRecyclerViewAdapter = GalleryPickerRecyclerViewAdapter(
        allPickedFiles,
        selectedItem,
        this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_picker)
        setSupportActionBar(findViewById<Toolbar>(R.id.HomeToolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_icon_arrow_back_24)
        // A type that matches no branch below leaves the list with no adapter and no data.
        val pickerType = intent.getStringExtra(AppConstants.PICKER_TYPE).toString()
        when (pickerType){
            AppConstants.PICKER_TYPE_DOC ->{
                supportActionBar?.title = "Select Documents"
                updateRecyclerView()
                updateAndNotify(filePickerHelper.getAllDocsFromDevice())
                // Each scroll to the end calls the same helper again, and updateAndNotify replaces
                // the list with whatever it returns.
                findViewById<RecyclerView>(R.id.FilePickerRecyclerView).addOnScrolledToEnd {
                    updateAndNotify(filePickerHelper.getAllDocsFromDevice())
                }
            }
            AppConstants.PICKER_TYPE_MUSIC ->{
                supportActionBar?.title = "Select Music"
                updateRecyclerView()
                updateAndNotify(filePickerHelper.getAllAudioFromDevice())
                findViewById<RecyclerView>(R.id.FilePickerRecyclerView).addOnScrolledToEnd {
                    updateAndNotify(filePickerHelper.getAllAudioFromDevice())
                }
            }
            AppConstants.PICKER_TYPE_IMAGE ->{
                supportActionBar?.title = "Select Image"
                updateRecyclerViewGallery()
                updateAndNotify(filePickerHelper.getAllImagesFromDevice())
                findViewById<RecyclerView>(R.id.FilePickerRecyclerView).addOnScrolledToEnd {
                    updateAndNotify(filePickerHelper.getAllImagesFromDevice())
                }
            }
            AppConstants.PICKER_TYPE_VIDEO ->{
                supportActionBar?.title = "Select Video"
                updateRecyclerViewGallery()
                updateAndNotify(filePickerHelper.getAllVideoFromDevice())
                findViewById<RecyclerView>(R.id.FilePickerRecyclerView).addOnScrolledToEnd {
                    updateAndNotify(filePickerHelper.getAllVideoFromDevice())
                }
            }
        }
        findViewById<LinearLayout>(R.id.AddMoreFilesParent).setOnClickListener {
            openFileBrowser()
        }
    }

    /**
     * Replaces the shown items and notifies both adapters, including the one not attached.
     * Example: after loading 20 items and then 30, flags 0 to 19 keep their values and ten false
     * flags are added for positions 20 to 29.
     */
    private fun updateAndNotify(pickedList: List<GenericFilePickerModel>) {
        allPickedFiles.clear()
        allPickedFiles.addAll(pickedList)
        // One flag per item: the flags of items already shown stay as the user set them
        for (i in selectedItem.size until allPickedFiles.size){
            selectedItem.add(false)
        }
        galleryPickerRecyclerViewAdapter.notifyDataSetChanged()
        filePickerRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Shows a grid with the gallery adapter, for images and video.
     */
    private fun updateRecyclerViewGallery() {
        findViewById<RecyclerView>(R.id.FilePickerRecyclerView).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.FilePickerRecyclerView).adapter = galleryPickerRecyclerViewAdapter
    }

    /**
     * Shows a vertical list with the file adapter, for documents and music.
     */
    private fun updateRecyclerView() {
        findViewById<RecyclerView>(R.id.FilePickerRecyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.FilePickerRecyclerView).adapter = filePickerRecyclerViewAdapter
    }

    private fun openFileBrowser() {
        val mimeTypes = arrayOf(
            "*/*"
        )
        val intent = Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.type = mimeTypes.joinToString(",")
        startActivityForResult(Intent.createChooser(intent, "Select Files"), IntentCodes.REQUEST_CODE_ALL)
    }

    /**
     * Puts the list in the result intent under PICKED_FILE_GENERIC_KEY, sets RESULT_OK and
     * finishes. Example: three files show "3 files added", one shows "1 file added", and an empty
     * list still returns OK but shows no toast.
     */
    private fun returnResult(pickedFile: List<GenericFilePickerModel>) {
        val returnIntent = Intent()
        // Both callers pass an ArrayList, which is Serializable, so the cast holds.
        returnIntent.putExtra(AppConstants.PICKED_FILE_GENERIC_KEY, pickedFile as Serializable)
        setResult(RESULT_OK, returnIntent)
        if (pickedFile.size>0){
            if (pickedFile.size==1){
                "1 file added".showShortToast(context)
            }else{
                "${pickedFile.size} files added".showShortToast(context)
            }
        }
        finish()
    }

    /**
     * An adapter calls this with the clicked position. The flag list covers every shown item, so
     * the index is in range. It flips the flag and redraws both adapters so the new selection
     * state is shown.
     */
    override fun pickedFileFlags(pickedItem: Int) {
        selectedItem[pickedItem]=!selectedItem[pickedItem]
        filePickerRecyclerViewAdapter.notifyDataSetChanged()
        galleryPickerRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.file_picker_menu, menu)
        return true
    }

    /**
     * Returns true for every item, including ones it does not handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.file_selected -> {
                val pickedFile = ArrayList<GenericFilePickerModel>()
                // Walks the flags in order, so the picked items keep their list order.
                selectedItem.forEachIndexed { index, isPicked ->
                    if (isPicked){
                        pickedFile.add(allPickedFiles[index])
                    }
                }
                returnResult(pickedFile)
            }
            // The up arrow acts as back and never calls setResult, so the caller receives a
            // canceled result.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // REQUEST_CODE_ALL matches openFileBrowser. A cancel or null data leaves the picker open with no
        // result.
        if (requestCode == IntentCodes.REQUEST_CODE_ALL && resultCode == RESULT_OK && data!=null) {
            val pickedFile = ArrayList<GenericFilePickerModel>()
            try {
                // A single pick arrives in data.data with clipData null, and a multiple pick
                // arrives in clipData.
                if ( data.clipData == null ) {
                    data.data?.let {
                        // FileInfoHelper turns the content URI into a filesystem path, which is
                        // wrapped in a File for the model.
                        val filePath = FileInfoHelper(context).getRealPathFromURI(it)
                        val file = File(filePath)
                        pickedFile.add(it.convertFileToGenericFileModel(file,this))
                    }
                }
                data.clipData?.let {
                    for (i in 0 until it.itemCount) {
                        val item: ClipData.Item = it.getItemAt(i)
                        val uri = item.uri
                        val filePath = FileInfoHelper(this).getRealPathFromURI(uri)
                        val file = File(filePath)
                        pickedFile.add(uri.convertFileToGenericFileModel(file,this))
                    }
                }
                // Files from the chooser are returned at once, and any on-screen selection flags
                // are ignored.
                returnResult(pickedFile)
            } catch (e: Exception) {
                // Any exception shows its message and leaves the picker open with no result set.
                e.message.toString().showShortToast(context)
            }
        }
    }
}
