/*
 * Shows a list of FileModel entries as cards, each with a name, an uppercase summary of size,
 * format and date, and either a thumbnail or a file type icon. onCreateViewHolder inflates a row,
 * PickedFileViewHolder looks up its views once, and onBindViewHolder fills them for a position.
 * Taps go to IFileRecyclerView: the card calls open with the file's uuid, and the action button
 * calls delete with the uuid and position. The DeleteMode given to the constructor sets the action
 * button's icon, or hides the button, for every row.
 */
package com.oblalia.fileshare.helpers.viewHelpers.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.oblalia.fileshare.R
import com.oblalia.fileshare.constants.AppConstants.Companion.DeleteMode
import com.oblalia.fileshare.helpers.FileInfoHelper
import com.oblalia.fileshare.interfaces.IFileRecyclerView
import com.oblalia.fileshare.models.FileModel

import java.util.Locale

class FileRecyclerViewAdapter(
    private val allPickedFiles: List<FileModel>,
    private val iFileRecyclerView: IFileRecyclerView,
    private val deleteMode: DeleteMode,
    private val context: Context
) : RecyclerView.Adapter<FileRecyclerViewAdapter.PickedFileViewHolder?>() {

    /**
     * Built once in init from the adapter's context and used on each bind to fetch thumbnails.
     */
    private val fileInfoHelper: FileInfoHelper

    init {
        fileInfoHelper = FileInfoHelper(context)
    }

    /**
     * Finds the row's child views once per inflated row, so a recycled row is rebound without
     * repeating the lookups.
     */
    class PickedFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pickedFileName: TextView
        var pickedFileInfo: TextView
        var pickedFileActionDelete: ImageView
        var pickedFileIconType: ImageView
        var pickedFileBitmapImage: ImageView
        var leftBorderImage: View
        val rootElement: CardView

        init {
            pickedFileName = itemView.findViewById(R.id.pickedFileName)
            pickedFileInfo = itemView.findViewById(R.id.pickedFileInfo)
            pickedFileActionDelete = itemView.findViewById(R.id.pickedFileActionDelete)
            pickedFileIconType = itemView.findViewById(R.id.pickedFileIconType)
            pickedFileBitmapImage = itemView.findViewById(R.id.pickedFileBitmapImage)
            leftBorderImage = itemView.findViewById(R.id.leftBorderImage)
            rootElement = itemView.findViewById(R.id.RootElement)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickedFileViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.picked_item_layout, parent, false)
        return PickedFileViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return allPickedFiles.size
    }

    override fun onBindViewHolder(holder: PickedFileViewHolder, position: Int) {
        val model = allPickedFiles[position]

        var fileFormat = ""
        var fileDate = ""
        // Blank fields stay empty strings, which getFormattedString drops. The date's leading
        // newline puts it on its own line.
        if (model.file_format.isNotBlank()) fileFormat =
                "Format: " + model.file_format
        if (model.file_date.isNotBlank()) fileDate =
                "\nDate: " + model.file_date
        val fileUri = model.file_uri
        // With no uri no lookup is made, and a null thumbnail selects the type icon branch below.
        val thumbnail =
            if (fileUri != null) fileInfoHelper.getFileThumbnail(fileUri) else null

        //bind the values
        holder.pickedFileName.text = model.file_name.substringBeforeLast(".").ifEmpty { model.file_name }
        // For a size of "12 KB" with blank format and date this gives "SIZE: 12 KB   ".
        holder.pickedFileInfo.text =
                getFormattedString("Size: " + model.file_size, fileFormat, fileDate)
        // Both branches set all three views because rows are recycled and may still carry the
        // other branch's state.
        if (thumbnail == null) {
            //Show the file type icon when no thumbnail is available
            holder.leftBorderImage.setVisibility(View.VISIBLE)
            holder.pickedFileIconType.setVisibility(View.VISIBLE)
            holder.pickedFileBitmapImage.setVisibility(View.INVISIBLE)
            holder.pickedFileIconType
                .setImageResource(FileInfoHelper.getIconFromType(model.file_type))
        } else {
            holder.leftBorderImage.visibility = View.INVISIBLE
            holder.pickedFileBitmapImage.visibility = View.VISIBLE
            holder.pickedFileIconType.visibility = View.INVISIBLE
            Glide.with(context).load(thumbnail).into(holder.pickedFileBitmapImage)
        }

        //Graphics handlers and event handlers
        holder.rootElement.setOnClickListener {
            iFileRecyclerView.open(model.file_uuid)
        }
        // The same mode applies to every row. NONE uses INVISIBLE rather than GONE, so the button
        // still takes up its space.
        when (deleteMode) {
            DeleteMode.DELETE -> {
                holder.pickedFileActionDelete.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_icon_delete_24
                    )
                )
                holder.pickedFileActionDelete.setVisibility(View.VISIBLE)
            }
            DeleteMode.REMOVE -> {
                holder.pickedFileActionDelete.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_icon_close_24
                    )
                )
                holder.pickedFileActionDelete.setVisibility(View.VISIBLE)
            }
            DeleteMode.NONE -> {
                holder.pickedFileActionDelete.setVisibility(View.INVISIBLE)
            }
        }
        // Passes the position captured at this bind, together with the uuid.
        holder.pickedFileActionDelete.setOnClickListener {
            iFileRecyclerView.delete(
                model.file_uuid,
                position
            )
        }
    }

    /**
     * Keeps a "label: value" entry only when something follows its first colon, uppercases it with
     * the default locale and adds three spaces. An empty string splits into one part, so get(1)
     * throws and the inner catch skips it. A date such as "\nDate: 12:30" passes because index 1
     * is " 12", and it keeps its newline. The outer catch returns an empty string if anything else
     * fails.
     */
    private fun getFormattedString(vararg info: String): String {
        var formattedString = ""
        try {
            for (s in info) {
                try {
                    if (s.split(":").toTypedArray().get(1).length > 0) {
                        formattedString += (s + "   ").uppercase(Locale.getDefault())
                    }
                } catch (e: Exception) {
                    // entries without a "label: value" form are skipped
                    continue
                }
            }
        } catch (e: Exception) {
            return ""
        }
        return formattedString
    }
}
