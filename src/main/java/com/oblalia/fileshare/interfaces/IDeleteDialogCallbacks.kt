/*
 * Declares one callback, actionDelete, which takes an Int id.
 */
package com.oblalia.fileshare.interfaces

interface IDeleteDialogCallbacks {
    fun actionDelete(deleteId : Int)
}
