/*
 * Shows one received image full size: the "image_position" extra indexes FileReceiveActivity's
 * shared file list, and the matching entry supplies the name and the file Glide loads.
 */
package com.cysavan.presentation.ui.activity

import android.widget.ImageView
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.ui.FileReceiveActivity
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.publiclib.glidemodule.HiGlideApp
import java.io.File

/**
 * Shows a received picture full size: the entry "image_position" of the received-files list.
 */
class ImageDetailsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_image_details

    override fun initView() {
        // A missing extra gives -1, and getOrNull turns that or any out-of-range index into null
        // instead of throwing.
        val entity = FileReceiveActivity.mFileInfos.getOrNull(intent.getIntExtra("image_position", -1))
        findViewById<TextView>(R.id.tv_image_name).text = entity?.name.orEmpty()
        // With no entry the name stays blank and no load starts.
        entity?.let {
            HiGlideApp.with(this).load(File(it.path)).error(R.drawable.default_img_failed)
                .into(findViewById<ImageView>(R.id.iv_image_detail))
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_image_back).setOnClickListener(NavigationFinishClickListener(this))
    }
}
