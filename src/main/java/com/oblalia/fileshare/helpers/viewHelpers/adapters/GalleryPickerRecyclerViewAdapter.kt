/*
 * Shows gallery entries as image tiles, each with a picked or empty selection marker, and loads
 * each entry's uri through Glide. selectedItem is read by position alongside allPickedFiles, so it
 * needs an entry for every position shown. A tap on a tile reports its position through
 * IFilePicker.pickedFileFlags. The adapter stores no selection state of its own.
 */
package com.oblalia.fileshare.helpers.viewHelpers.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.oblalia.fileshare.R
import com.oblalia.fileshare.interfaces.IFilePicker
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel

class GalleryPickerRecyclerViewAdapter(
    private val allPickedFiles: List<GenericFilePickerModel>,
    private val selectedItem: List<Boolean>,
    private val iFilePicker: IFilePicker
) : RecyclerView.Adapter<GalleryPickerRecyclerViewAdapter.GalleryPickerViewHolder?>() {

    class GalleryPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageRoot: ConstraintLayout
        var imageSrc: ImageView
        val imageSelectStatusPicked: ImageView
        val imageSelectStatusEmpty: ImageView

        init {
            imageRoot = itemView.findViewById(R.id.GallerySrcParent)
            imageSrc = itemView.findViewById(R.id.GallerySrcImage)
            imageSelectStatusPicked = itemView.findViewById(R.id.FilePickerStatusPicked)
            imageSelectStatusEmpty = itemView.findViewById(R.id.FilePickerStatusEmpty)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryPickerViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.gallery_picker_item, parent, false)
        return GalleryPickerViewHolder(itemView)
    }


    override fun getItemCount(): Int {
        return allPickedFiles.size
    }

    override fun onBindViewHolder(holder: GalleryPickerViewHolder, position: Int) {
        // Both markers are set on every bind because rows are recycled. When the entry is picked
        // the empty marker is GONE; otherwise the picked marker is INVISIBLE and keeps its space.
        if (selectedItem[position]) {
            holder.imageSelectStatusEmpty.visibility = View.GONE
            holder.imageSelectStatusPicked.visibility = View.VISIBLE
        } else {
            holder.imageSelectStatusEmpty.visibility = View.VISIBLE
            holder.imageSelectStatusPicked.visibility = View.INVISIBLE
        }
        // The placeholder icon shows while the image loads. A thrown exception is only printed, so
        // the click listener below is still set.
        try {
            Glide.with(holder.imageRoot.context).load(allPickedFiles[position].uri)
                .placeholder(R.drawable.ic_icon_image_24)
                .into(holder.imageSrc)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // Reports the position captured at this bind.
        holder.imageRoot.setOnClickListener { iFilePicker.pickedFileFlags(position) }
    }
}
