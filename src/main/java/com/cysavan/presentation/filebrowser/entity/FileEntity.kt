package com.cysavan.presentation.filebrowser.entity

import androidx.annotation.DrawableRes
import com.cysavan.miriren.R
import java.io.File

/**
 * A file or folder listed by the file screens: its path, name, size as shown, and its type
 * (null for folders and files of no known type).
 */
data class FileEntity(
    val path: String,
    val name: String,
    val size: String,
    val file: File?,
    val fileType: FileType?
)

/** A file's kind by its extension: [title] is what the screens check ("IMG" opens in the app). */
enum class FileType(val title: String, @DrawableRes val iconStyle: Int, vararg val extensions: String) {
    IMG("IMG", R.drawable.placeholder_img, "jpg", "jpeg", "png", "gif", "bmp", "webp"),
    VIDEO("VIDEO", R.drawable.placeholder_img, "mp4", "3gp", "mkv", "avi", "mov"),
    APK("APK", R.drawable.ic_file_unknow, "apk"),
    DOC("DOC", R.drawable.ic_file_unknow, "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    companion object {
        fun of(name: String): FileType? = name.substringAfterLast('.', "").lowercase().let { ext ->
            values().firstOrNull { ext in it.extensions }
        }
    }
}
