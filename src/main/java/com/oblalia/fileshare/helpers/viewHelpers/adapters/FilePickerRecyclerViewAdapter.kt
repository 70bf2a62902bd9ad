/*
 * Feeds a RecyclerView with one card per picked file, showing its name, formatted size, a type
 * icon and a picked or unpicked marker from the parallel selectedItem flags. Taps are not handled
 * here: each card reports its position to IFilePicker.pickedFileFlags. The adapter only holds
 * references to the two lists, so updated flags show only after the caller has the rows rebound.
 */
package com.oblalia.fileshare.helpers.viewHelpers.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.oblalia.fileshare.R
import com.oblalia.fileshare.helpers.FileInfoHelper
import com.oblalia.fileshare.interfaces.IFilePicker
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel

/**
 * selectedItem is read at every position counted from allPickedFiles, so it must be at least as
 * long or binding throws IndexOutOfBoundsException.
 */
class FilePickerRecyclerViewAdapter(
    private val allPickedFiles: List<GenericFilePickerModel>,
    private val selectedItem: List<Boolean>,
    private val iFilePicker: IFilePicker
) :
    RecyclerView.Adapter<FilePickerRecyclerViewAdapter.FilePickerViewHolder>() {
    /**
     * Looks up the six child views once per inflated row so that binding can reuse them.
     */
    class FilePickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var fileName: TextView
        var fileInfo: TextView
        val fileType: ImageView
        var fileRoot: CardView
        var fileStatus : ImageView
        var fileStatusEmpty : ImageView


        init {
            fileName = itemView.findViewById(R.id.FilePickerNameTextView)
            fileInfo = itemView.findViewById(R.id.FilePickerNameInfoTextView)
            fileRoot = itemView.findViewById(R.id.RootPickerLayout)
            fileStatus = itemView.findViewById(R.id.FilePickerStatusPicked)
            fileStatusEmpty = itemView.findViewById(R.id.FilePickerStatusEmpty)
            fileType = itemView.findViewById(R.id.FilePickerTypeImageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilePickerViewHolder {
        return FilePickerViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.file_picker_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return allPickedFiles.size
    }

    override fun onBindViewHolder(holder: FilePickerViewHolder, position: Int) {

        // Both markers are set on every bind because holders are recycled, and INVISIBLE rather
        // than GONE keeps the row's layout the same in both states.
        if (selectedItem[position]) {
            holder.fileStatus.visibility = View.VISIBLE
            holder.fileStatusEmpty.visibility = View.INVISIBLE
        } else {
            holder.fileStatus.visibility = View.INVISIBLE
            holder.fileStatusEmpty.visibility = View.VISIBLE
        }

        val pickedFile = allPickedFiles[position]
        holder.fileName.text = pickedFile.name
        // A FileInfoHelper is built on each bind from the row's context to turn the Long size into
        // display text.
        holder.fileInfo.text = FileInfoHelper(holder.fileType.context)
            .convertLongToFileSize(pickedFile.size)

        holder.fileType.setImageResource(
            FileInfoHelper.getIconFromType(
                pickedFile.type
            )
        )

        // The lambda keeps the position from bind time, so the index it sends matches the lists
        // only if rows are rebound after items move.
        holder.fileRoot.setOnClickListener {
            iFilePicker.pickedFileFlags(position)
        }

    }
}
