package com.cysavan.presentation.filebrowser.utils

import android.text.format.Formatter
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.filebrowser.entity.FileType
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File

object FileBrowserUtils {

    /** The folder's visible entries, folders first, each group by name; empty for a missing folder. */
    @JvmStatic
    fun getFileListByDirPath(path: String): ArrayList<FileEntity> {
        val files = File(path).listFiles()?.filter { !it.isHidden } ?: return arrayListOf()
        return files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() })).mapTo(ArrayList()) {
            FileEntity(it.absolutePath, it.name,
                if (it.isDirectory) "" else Formatter.formatFileSize(LeiaBoxUtils.getContext(), it.length()),
                it, if (it.isDirectory) null else FileType.of(it.name))
        }
    }
}
