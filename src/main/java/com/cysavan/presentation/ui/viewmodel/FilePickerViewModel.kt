/*
 * Lists the entries of a directory and hands them to the UI over the LiveDataBus channel
 * "path_notify", not through a LiveData owned by this ViewModel. getFilePath first checks that
 * external storage is mounted, and otherwise shows a toast and returns. The listing runs on the
 * RxJava io scheduler and is posted wrapped in a ReqResult with status 1.
 */
package com.cysavan.presentation.ui.viewmodel

import android.os.Environment
import androidx.lifecycle.ViewModel
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.filebrowser.utils.FileBrowserUtils
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @Desc 文件夹选择器列表 ViewModel
 */
class FilePickerViewModel : ViewModel() {

    /**
     * 依据文件夹路径获取该文件夹下所有文件列表
     *
     * @param fileAbsolutePath 文件或文件夹路径
     */
    fun getFilePath(fileAbsolutePath: String) {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            ToastUtils.show(R.string.not_available)
            return
        }

        // The directory read starts only when subscribe() is called, and it runs on
        // Schedulers.io().
        Observable.create<Any> {

            val result: ArrayList<FileEntity> = getFileList(fileAbsolutePath)
            val resData = ReqResult<ArrayList<FileEntity>>()
            resData.status = 1
            resData.data = result

            // Observers of "path_notify" receive the list here; postValue lets the post come from
            // the io thread.
            LiveDataBus.get("path_notify").postValue(resData)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * 依据文件夹路径获取该文件夹下所有文件列表
     *
     * @param path 文件或文件夹路径
     * @return 文件列表
     */
    private fun getFileList(path: String): ArrayList<FileEntity> {
        return FileBrowserUtils.getFileListByDirPath(path)
    }
}
