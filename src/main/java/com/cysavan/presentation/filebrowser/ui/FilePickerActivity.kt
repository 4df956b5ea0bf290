package com.cysavan.presentation.filebrowser.ui

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.filebrowser.ui.adapter.ReceiveFileShowAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.FilePickerViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import java.io.File

/**
 * Picks a file to send in a call (opened for result 444): browses the folders of the device's
 * storage, and hands the tapped file's path back as the result's "path".
 */
class FilePickerActivity : BaseActivity() {

    private val mFileInfos = ArrayList<FileEntity>()
    private lateinit var adapter: ReceiveFileShowAdapter
    private lateinit var viewModel: FilePickerViewModel
    private val root: File = Environment.getExternalStorageDirectory()
    private var current: File = root

    override fun getLayoutId(): Int = R.layout.activity_file_receive

    override fun initView() {
        adapter = ReceiveFileShowAdapter(this)
        adapter.setNewInstance(mFileInfos)
        findViewById<RecyclerView>(R.id.rc_view).run {
            layoutManager = LinearLayoutManager(this@FilePickerActivity)
            adapter = this@FilePickerActivity.adapter
        }
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(FilePickerViewModel::class.java)
    }

    override fun initListener() {
        findViewById<View>(R.id.ivToolbarNavigation).setOnClickListener { onBackPressed() }
        findViewById<SwipeRefreshLayout>(R.id.swipe_fresh).setOnRefreshListener { requestData() }
        adapter.setOnItemClickListener(object : ReceiveFileShowAdapter.OnFileItemClickListener {
            override fun click(position: Int) {
                val file = mFileInfos.getOrNull(position)?.file ?: return
                if (file.isDirectory) {
                    current = file
                    requestData()
                } else {
                    setResult(RESULT_OK, Intent().putExtra("path", file.absolutePath))
                    finish()
                }
            }
        })
        LiveDataBus.get("path_notify").observe(this, Observer<Any?> { res ->
            if (res is ReqResult<*> && res.status == 1) {
                findViewById<SwipeRefreshLayout>(R.id.swipe_fresh).isRefreshing = false
                mFileInfos.clear()
                (res.data as? List<*>)?.filterIsInstance<FileEntity>()?.let { mFileInfos.addAll(it) }
                refreshView()
            }
        })
    }

    override fun requestData() {
        findViewById<TextView>(R.id.tvToolbarTitle).text = current.absolutePath
        viewModel.getFilePath(current.absolutePath)
    }

    override fun refreshView() {
        findViewById<View>(R.id.empty_view).visibility = if (mFileInfos.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    /** Back goes up a folder until the storage's root, then closes without a result. */
    override fun onBackPressed() {
        if (current != root && current.parentFile != null) {
            current = current.parentFile!!
            requestData()
        } else {
            super.onBackPressed()
        }
    }
}
