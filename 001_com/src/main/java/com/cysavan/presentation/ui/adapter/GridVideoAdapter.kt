/*
 * Lays out live video views in a RecyclerView grid, one cell per user, and keeps three lists in
 * step by index: the adapter's GridVideo data, userInfoList with each user's state and callList
 * with each member record. addVideoView, updateVideoView and removeVideoView find a user by
 * userID, change the lists together and then notify the adapter. convert reads the state and
 * member lists at the holder's adapter position. Cell width comes from a 12-span
 * GridVideoLayoutManager whose span lookup depends on the user count. Cell size comes from the
 * 16:9 screen area stored in the companion, and payload binds refresh only the microphone icon.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.presentation.utils.VideoLayoutCalculator
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ScreenUtils

import java.util.concurrent.CopyOnWriteArrayList

class GridVideoAdapter constructor(context: Context) :
    BaseQuickAdapter<GridVideo, GridVideoAdapter.VideoViewHolder>(R.layout.item_grid_video, null) {
    /**
     * Kept for building the layout manager, for string lookups and for measuring the screen.
     */
    private val mAppContext = context
    /**
     * Index i here matches index i in data and callList, so any insert, move or removal must touch
     * all three lists.
     */
    private val userInfoList = CopyOnWriteArrayList<EntityOuterClass.Entity.ChannelUserStateInfo>()
    private val callList = CopyOnWriteArrayList<MemberRes>()

    init {
        refreshSize()
        // Ids are positions, as getItemId shows, so a stable id belongs to a slot and not to a
        // user.
        setHasStableIds(true)
        // A null adapterAnimation turns off the per-item enter animation.
        this.adapterAnimation = null
    }

    fun getGridLayoutManager(): GridLayoutManager {
        val layoutManager: GridLayoutManager = GridVideoLayoutManager(mAppContext)
        // Spans are taken out of 12: one user gets 12, 2–4 users get 6 each (two per row), 5–9 get
        // 4 (three per row), 10–16 get 3 (four per row), and more than 16 get 6.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val size = userInfoList.size
                return when {
                    size <= 4 -> {
                        getSpanSizeLess4(position, size)
                    }
                    size <= 9 -> {
                        4
                    }
                    size <= 16 -> {
                        3
                    }
                    else -> {
                        6
                    }
                }
            }
        }
        layoutManager.orientation = GridLayoutManager.VERTICAL
        return layoutManager
    }

    /**
     * Only a lone first cell fills the row; with 3 users, each cell, including position 0, gets 6
     * spans.
     */
    private fun getSpanSizeLess4(position: Int, userListSize: Int): Int {
        return if (position == 0 && userListSize == 1) {
            12
        } else {
            6
        }
    }

    /**
     * Runs only while a stored size is zero, so the first adapter fixes the size for every later
     * instance. Example: 2400x1080 gives 21600 > 17280, so the height stays 1080 and the width
     * becomes 1920. 1920x1200 gives 17280 < 19200, so the width stays 1920 and the height becomes
     * 1080.
     */
    private fun refreshSize() {
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            val screenSize = ScreenUtils.getScreenSize(mAppContext)
            var w = 0
            var h = 0
            // The longer side is treated as the width whatever the current orientation.
            if (screenSize[0] > screenSize[1]) {
                w = screenSize[0]
                h = screenSize[1]
            } else {
                w = screenSize[1]
                h = screenSize[0]
            }
            if (w * 9 > h * 16) { //屏幕比大于16:9
                mScreenHeight = h
                mScreenWidth = (mScreenHeight * 16 / 9f).toInt()
            } else { //屏幕比小于16:9
                mScreenWidth = w
                mScreenHeight = (mScreenWidth * 9 / 16f).toInt()
            }
        }
    }

    /**
     * Returns the backing list itself, so callers see later changes.
     */
    fun getUserInfoList(): List<EntityOuterClass.Entity.ChannelUserStateInfo> {
        return userInfoList
    }

    fun addVideoView(
        view: View,
        userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo,
        call: MemberRes
    ) {
        // A userID that is already present is ignored, so adding the same user twice changes
        // nothing.
        var position: Int = userInfoList.indexOfFirst {
            it.userID == userStateInfo.userID
        }
        if (position == -1) {
            XLog.i(TAG, "add userId=%s, position=%d", userStateInfo.userID, position)
            // Your own view moves into slot 0 and the old first entry goes to the end, in all
            // three lists. This assumes userInfoList and callList are not empty whenever data is
            // not.
            if (userStateInfo.isSelf && data.size > 0) { //自己放第一个
                val firstItem: GridVideo = data[0]
                val firstInfo = userInfoList[0]

                userInfoList[0] = userStateInfo
                userInfoList.add(firstInfo)

                val firstCall = callList[0]
                callList[0] = call
                callList.add(firstCall)

                data[0] =
                    GridVideo(view, userStateInfo.userID + "_" + System.currentTimeMillis())
                data.add(firstItem)
            } else {
                callList.add(call)
                userInfoList.add(userStateInfo)

                addData(GridVideo(view, userStateInfo.userID + "_" + System.currentTimeMillis()))
            }

            // The span and size of earlier cells depend on the user count, so those cells are
            // rebound when a remote user joins. For example, going from 1 to 2 users shrinks cell
            // 0 from 12 spans to 6.
            if (!userStateInfo.isSelf) {
                when (userInfoList.size) {
                    2 -> {
                        notifyItemChanged(0)
                    }
                    3 -> {
                        notifyItemChanged(0)
                        notifyItemChanged(1)
                    }
                    4 -> {
                        notifyItemChanged(0)
                        notifyItemChanged(1)
                        notifyItemChanged(2)
                    }
                    else -> {
                        notifyDataSetChanged()
                    }
                }
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun updateVideoView(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val position = userInfoList.indexOfFirst {
            it.userID == userStateInfo.userID
        }
        if (position != -1) {
            XLog.i(TAG, "update userId=%s", userStateInfo.userID)
            userInfoList[position] = userStateInfo
            // Payload 0 makes convert refresh only the mic icon, at volume level 0.
            notifyItemChanged(position, 0)
        }
    }

    fun removeVideoView(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val position: Int = userInfoList.indexOfFirst {
            it.userID == userStateInfo.userID
        }
        if (position != -1) {
            XLog.i(TAG, "remove userId=%s", userStateInfo.userID)
            userInfoList.removeAt(position)
            callList.removeAt(position)
            removeAt(position)

            // At these counts the whole grid changes shape, so it is fully refreshed. For example,
            // going from 5 users to 4 changes each span from 4 to 6.
            if (userStateInfo.isSelf && data.size > position) {
                when (userInfoList.size) {
                    1, 2, 4, 9 -> {
                        notifyDataSetChanged()
                    }
                    else -> {
                        notifyItemChanged(position)
                    }
                }
            } else {
                when (userInfoList.size) {
                    // The one remaining cell widens to the full 12 spans.
                    1 -> {
                        notifyItemChanged(0)
                    }
                    2, 4, 9 -> {
                        notifyDataSetChanged()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * All three lists are emptied before the library is told the data size is now zero.
     */
    fun removeAllVideoView() {
        XLog.i(TAG, "removeAll")
        data.clear()
        userInfoList.clear()
        callList.clear()

        compatibilityDataSizeChanged(0)
    }


    private fun getLayoutRect(type: Int): VideoLayoutCalculator.LayoutRect {
        return VideoLayoutCalculator.getLayoutRect(
            mScreenWidth,
            mScreenHeight,
            type
        )
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A payload of 0 resets the mic level, and a Bundle payload carries the Int "volumeProgress".
     */
    override fun convert(helper: VideoViewHolder, item: GridVideo, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            convert(helper, item)
        } else {
            when {
                payloads[0] == 0 -> {
                    updateMicView(helper, 0)
                }
                payloads[0] is Bundle -> {
                    val bundle = payloads[0] as Bundle
                    updateMicView(helper, bundle["volumeProgress"] as Int)
                }
            }
        }
    }

    override fun convert(helper: VideoViewHolder, item: GridVideo) {
        val chd = helper.itemView.findViewById<FrameLayout>(R.id.video_view).getChildAt(0)
        // If the cell already holds the view tagged with this item's key, nothing is re-added,
        // which avoids flicker on rebind.
        if (chd?.getTag(R.id.video_flag) != null && chd.getTag(R.id.video_flag) == item.userId) {
            XLog.d(TAG, "onBindViewHolder no add child")
        } else {
            val childVideoViewParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            //先remove
            val videoParentView: ViewParent? = item.videoView.parent
            // A View can have only one parent, so it is taken out of its old container first. Note
            // that removeAllViews also clears any siblings there.
            if (videoParentView != null) {
                XLog.e(TAG, "onBindViewHolder removeAllViews")
                (videoParentView as ViewGroup).removeAllViews()
            }
            item.videoView.setTag(R.id.video_flag, item.userId)
            //再重新add
            XLog.e(TAG, "onBindViewHolder addView")
            helper.itemView.findViewById<FrameLayout>(R.id.video_view).removeAllViews()
            helper.itemView.findViewById<FrameLayout>(R.id.video_view)
                .addView(item.videoView, 0, childVideoViewParams)
        }

        // State is read from the parallel lists at the holder's adapter position, which relies on
        // the lists staying in step with data.
        if (userInfoList[helper.adapterPosition].isMicOpen) {
            helper.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageResource(R.drawable.icon_voice)
        } else {
            helper.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageResource(R.drawable.icon_voice_silence)
        }

        if (userInfoList[helper.adapterPosition].userID == MiriRenPS.getConferenceConfig().selfUserId) {
            helper.itemView.findViewById<TextView>(R.id.video_name)
                .setText(mAppContext.getString(R.string.user_name_me))
        } else {
            // If name is empty, memberName is shown instead.
            if (callList[helper.adapterPosition].name.isEmpty()) {
                helper.itemView.findViewById<TextView>(R.id.video_name)
                    .setText(callList[helper.adapterPosition].memberName)
            } else {
                helper.itemView.findViewById<TextView>(R.id.video_name)
                    .setText(callList[helper.adapterPosition].name)
            }
        }

        updateItemViewLayoutParams(helper.adapterPosition, helper.itemView)
    }

    private fun updateMicView(helper: VideoViewHolder, volumeNum: Int) {
        if (userInfoList[helper.adapterPosition].isMicOpen) {
            // The voice drawable is a LayerDrawable whose level follows the volume: 45 gives 4500,
            // and 120 is capped at 10000.
            var layerDrawable: LayerDrawable =
                ContextCompat.getDrawable(
                    LeiaBoxUtils.getContext(),
                    R.drawable.icon_voice
                ) as LayerDrawable

            helper.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageDrawable(layerDrawable)
            //音量乘以100作为level，上限10000
            helper.itemView.findViewById<ImageView>(R.id.img_grid_mic).drawable.level =
                if (volumeNum * 100 > 10000) 10000 else volumeNum * 100
        } else {
            helper.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageResource(R.drawable.icon_voice_silence)
        }
    }

    /**
     * Uses the layout type for (itemCount, position) to size the cell to the parent rect and the
     * inner video frame to the video rect, centred vertically.
     */
    private fun updateItemViewLayoutParams(position: Int, itemView: View) {
        val type: Int =
            VideoLayoutCalculator.getLayoutTypeHeadDown(itemCount, position)
        val layoutRect: VideoLayoutCalculator.LayoutRect = getLayoutRect(type)
        val layoutParams1 = itemView.layoutParams
        val videoView: View =
            itemView.findViewById<FrameLayout>(R.id.video_view) ?: return
        val layoutParams2 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams1.width =
            layoutRect.parentWidth
        layoutParams1.height = layoutRect.parentHeight
        itemView.layoutParams = layoutParams1
        layoutParams2.width = layoutRect.videoWidth
        layoutParams2.height = layoutRect.videoHeight
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL)
        videoView.layoutParams = layoutParams2
    }

    /**
     * Detaches the video view on recycle so that it can be attached to another cell later.
     */
    override fun onViewRecycled(holder: VideoViewHolder) {
        super.onViewRecycled(holder)
        if (holder.itemView.findViewById<FrameLayout>(R.id.video_view) != null) {
            holder.itemView.findViewById<FrameLayout>(R.id.video_view).removeAllViews()
        }
        XLog.e(TAG, "onViewRecycled")
    }

    inner class VideoViewHolder(itemView: View) : BaseViewHolder(itemView)


    companion object {
        /**
         * Shared by all adapter instances and filled once by refreshSize.
         */
        var mScreenWidth = 0
        var mScreenHeight = 0

        private const val TAG = "GridVideoAdapter"
    }
}
