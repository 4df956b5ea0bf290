/*
 * On click, moves the all-files fragment up one directory and reloads it, but refuses with a toast
 * when the path is already rootPath or has no parent.
 */
package com.cysavan.presentation.filebrowser.ui

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import java.io.File

internal class ParentPathClickListener(private val fragment: FileAllFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        if (fragment.mPath != null) {
            val tempPath = File(fragment.mPath!!).parent
            if (tempPath == null||fragment.mPath==fragment.rootPath) {
                ToastUtils.show(fragment.getString(R.string.label_top_directory_hint))
                return
            } else {
                fragment.mPath = tempPath
            }
        }
        // This also runs when mPath is null, reloading without changing the path.
        fragment.requestData()
    }
}
