/*
 * Callback to open an entry by uuid, or delete it along with its index.
 */
package com.oblalia.fileshare.interfaces

interface IFileRecyclerView {
    fun open(uuid : String)
    fun delete(uuid: String, index : Int)
}
