/*
 * Exposes the string-keyed map held in BaseActivity.androidSharedFiles to callers that need the
 * files chosen for sharing.
 */
package com.oblalia.fileshare.helpers

import com.oblalia.fileshare.activities.base.BaseActivity
import com.oblalia.fileshare.models.filePickersModels.GenericFilePickerModel

import java.util.HashMap

class CommonSharedFileHelper() {
    fun getPickedFiles(): HashMap<String, GenericFilePickerModel> {
       return BaseActivity.androidSharedFiles
    }

}
