/*
 * Lists the files in the channel directory in a pull-to-refresh list and opens one when it is
 * tapped. A pull to refresh, or a channel message whose status is 6 and whose type is 2, calls
 * requestData. requestData makes sure the directory exists and asks the view model for its files.
 * The result comes back on the "path_notify" bus, refills the shared list in place and redraws the
 * screen. Files titled "IMG" open in the image detail screen by their position, and other files go
 * to an outside app.
 */
package com.cysavan.presentation.filebrowser.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.filebrowser.ui.adapter.ReceiveFileShowAdapter
import com.cysavan.presentation.filebrowser.utils.OpenFile
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.FilePickerViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.IntentUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.android.synthetic.main.activity_file_receive.*
import java.io.File

class FileReceiveActivity : BaseActivity() {

    private lateinit var receiveFileShowAdapter: ReceiveFileShowAdapter
    private lateinit var viewModel: FilePickerViewModel
    private lateinit var mChannelMsgLiveDataObserver: ChannelMsgLiveDataObserver

    companion object {
        /**
         * Kept in the companion object, so every instance of this screen shares one list. The
         * path_notify observer clears and refills it in place. Positions from the adapter and
         * those passed to Navigator.navigationImageDetail index into this list.
         */
        var mFileInfos = ArrayList<FileEntity>()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_file_receive
    }

    override fun initView() {
        tvToolbarTitle.text = getString(R.string.label_my_document)
        receiveFileShowAdapter = ReceiveFileShowAdapter(this)
        receiveFileShowAdapter.setNewInstance(mFileInfos)
        rc_view.adapter = receiveFileShowAdapter
        rc_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rc_view.setHasFixedSize(true)
        rc_view.setItemViewCacheSize(20)
        // initListener reads this observer and the adapter, so initView has to run before it.
        mChannelMsgLiveDataObserver = ChannelMsgLiveDataObserver()
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(FilePickerViewModel::class.java)
    }

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        receiveFileShowAdapter.setOnItemClickListener(object : ReceiveFileShowAdapter.OnFileItemClickListener {
            override fun click(position: Int) {
                // A null fileType or any title other than "IMG" takes the same path to
                // startActivityForFile.
                if (mFileInfos[position].fileType != null) {
                    if (mFileInfos[position].fileType?.title == "IMG") {
                        Navigator.navigationImageDetail(this@FileReceiveActivity, position)
                    } else {
                        startActivityForFile(position)
                    }
                } else {
                    startActivityForFile(position)
                }
            }

        })
        swipe_fresh.setOnRefreshListener {
            requestData()
        }
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("channel_message_status_change").observe(this, mChannelMsgLiveDataObserver)
        LiveDataBus.get("path_notify")
                .observe(this, Observer { res: ReqResult<Any?>? ->
                    if (res?.status == 1) {
                        swipe_fresh.isRefreshing = false
                        (res.data as ArrayList<FileEntity>?)?.let {
                            mFileInfos.clear()
                            mFileInfos.addAll(it)
                            refreshView()
                        }
                    }
                } as Observer<ReqResult<Any?>>)
    }

    fun startActivityForFile(position: Int) {
        // Tries the intent from openFiles first, then the one from showOpenTypeDialog. Each intent
        // is built twice, once to check that some app can handle it and once to launch it. If
        // neither intent resolves, only a toast is shown.
        if (IntentUtils.isIntentAvailable(this, OpenFile.openFiles(this, mFileInfos.get(position).path))) {
            startActivity(OpenFile.openFiles(this, mFileInfos.get(position).path))
        } else if (IntentUtils.isIntentAvailable(this, OpenFile.showOpenTypeDialog(this, mFileInfos.get(position).path))) {
            startActivity(OpenFile.showOpenTypeDialog(this, mFileInfos.get(position).path))
        } else {
            ToastUtils.show(getString(R.string.not_available_app_to_view_file))
        }
    }

    override fun requestData() {
        swipe_fresh.isRefreshing = true
        val channelDirFile = File(LeiaBoxUtils.getSettingManager().channelDir)
        // The result of mkdirs is not checked, so the path is requested even if the directory
        // could not be created.
        if (!channelDirFile.exists()) {
            channelDirFile.mkdirs()
        }
        val path = LeiaBoxUtils.getSettingManager().channelDir
        viewModel.getFilePath(path)
    }

    override fun refreshView() {
        // An empty list hides the recycler and shows empty_view instead.
        if (mFileInfos.size == 0) {
            rc_view.visibility = View.GONE
            empty_view.visibility = View.VISIBLE
        } else {
            rc_view.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        }
        receiveFileShowAdapter.notifyDataSetChanged()
    }

    private inner class ChannelMsgLiveDataObserver : Observer<EntityOuterClass.Entity.ChannelMsgInfo?> {
        override fun onChanged(channelMsgInfo: EntityOuterClass.Entity.ChannelMsgInfo?) {
            if (channelMsgInfo == null) return
            // Every other status and type combination is ignored, as is a null message.
            if (channelMsgInfo.getStatus() == 6 && channelMsgInfo.getType() == 2) {
               requestData()
            }
        }
    }
}
