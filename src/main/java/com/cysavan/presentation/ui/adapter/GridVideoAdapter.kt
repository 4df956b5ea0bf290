/*
 * Shows one live video tile per call participant in a grid, and sizes each tile to the number of
 * participants. Three lists run in parallel by index: `data` holds each tile's video `View` and
 * key, `userInfoList` holds the participant's state, and `callList` holds the member record.
 * `addVideoView`, `updateVideoView`, `removeVideoView` and `removeAllVideoView` change all three
 * together, because `convert` reads the other two lists at `holder.adapterPosition`. Span sizes
 * come from `gridLayoutManager` and depend on the participant count. Pixel sizes come from
 * `VideoLayoutCalculator`, which works from a 16:9 screen area computed once into the companion
 * fields.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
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

class GridVideoAdapter(context: Context) :
    BaseQuickAdapter<GridVideo, GridVideoAdapter.VideoViewHolder>(R.layout.item_grid_video) {
    private val mAppContext: Context = context

    /**
     * Index-aligned with `data` and `callList`: entry i describes the tile at adapter position i.
     * It is read for span sizes, mic state and the self check.
     */
    val userInfoList = CopyOnWriteArrayList<EntityOuterClass.Entity.ChannelUserStateInfo>()

    /**
     * Index-aligned with `userInfoList`; it supplies the display name for each tile.
     */
    private val callList = CopyOnWriteArrayList<MemberRes>()


    /**
     * The 16:9 area is computed before any bind needs it. Item animations are turned off, so tiles
     * that swap or resize are redrawn in place.
     */
    init {
        refreshSize()
        setHasStableIds(true)
        adapterAnimation = null
    }

    inner class VideoViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * Ids come from the item's key, so each item keeps its id when others are removed.
     */
    override fun getItemId(position: Int): Long {
        /**
         * A position outside `data` falls back to the position itself, so an out-of-range query
         * does not throw.
         */
        return data.getOrNull(position)?.userId?.hashCode()?.toLong() ?: position.toLong()
    }

    /**
     * Each read builds a new manager. The span lookup reads `userInfoList.size` at layout time.
     * For example, 7 participants fall in the 5..9 band, so every cell gets 4 of 12 spans: three
     * per row, in three rows.
     */
    val gridLayoutManager: GridLayoutManager
        get() {
            // 12 spans: one full-width cell, or halves, thirds and quarters of the row
            val manager = object : GridLayoutManager(mAppContext, 12) {}
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val size = userInfoList.size
                    return if (size <= 4) {
                        getSpanSizeLess4(position, size)
                    } else if (size <= 9) {
                        4
                    } else if (size <= 16) {
                        3
                    } else {
                        6
                    }
                }
            }
            manager.orientation = GridLayoutManager.VERTICAL
            return manager
        }

    /**
     * With one participant the only cell takes the full 12 spans. With two to four, every cell
     * takes 6, giving a 2x2 layout.
     */
    private fun getSpanSizeLess4(position: Int, size: Int): Int {
        return if (position == 0 && size == 1) {
            12
        } else {
            6
        }
    }

    /**
     * Runs only while a companion field is 0, so the first adapter sets the area for all
     * instances. The screen is first put into landscape order. The largest 16:9 box that fits is
     * then kept: 2400x1080 gives 1080 high and 1920 wide, and 1920x1200 gives 1920 wide and 1080
     * high.
     */
    private fun refreshSize() {
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            val size = ScreenUtils.getScreenSize(mAppContext)
            val with: Int
            val height: Int
            if (size[0] > size[1]) {
                with = size[0]
                height = size[1]
            } else {
                with = size[1]
                height = size[0]
            }

            if (with * 9 > height * 16) {
                mScreenHeight = height
                mScreenWidth = (mScreenHeight * 16f / 9).toInt()
            } else {
                mScreenWidth = with
                mScreenHeight = (mScreenWidth * 9f / 16).toInt()
            }
        }
    }


    /**
     * Returns the live list rather than a copy, so later adds and removes show through it.
     */
    fun getUserInfoList(): List<EntityOuterClass.Entity.ChannelUserStateInfo> {
        return userInfoList
    }

    /**
     * A participant whose `userID` is already present is ignored. A self entry goes to position 0
     * when tiles already exist, and the old first entry moves to the end of all three lists: [A,
     * B] plus self S gives [S, B, A]. Anyone else is appended.
     */
    fun addVideoView(view: View,
                     userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo,
                     call: MemberRes) {
        val position = userInfoList.indexOfFirst { it.userID == userStateInfo.userID }
        if (position == -1) {
            XLog.i(TAG, "add userId=%s, position=%d", userStateInfo.userID, position)
            if (userStateInfo.isSelf && data.isNotEmpty()) {
                val item = data[0]
                // 添加在最后一个位置
                val user = userInfoList[0]
                // `data` is written directly here without a per-item notification. This works
                // because the self path always ends in `notifyDataSetChanged`.
                userInfoList[0] = userStateInfo
                userInfoList.add(user)
                val firstCall = callList[0]
                callList[0] = call
                callList.add(firstCall)
                data[0] = GridVideo(view, userStateInfo.userID + "_" + System.currentTimeMillis())
                data.add(item)
            } else {
                callList.add(call)
                // 添加在最后一个位置
                userInfoList.add(userStateInfo)
                addData(GridVideo(view, userStateInfo.userID + "_" +
                        System.currentTimeMillis()))
            }
            // `addData` only announces the inserted tile. With two to four participants the
            // earlier tiles are rebound, so `convert` resizes them for the new count; larger
            // counts rebind everything.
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

    /**
     * Replaces the stored state and sends payload 0. The payload path then refreshes only the mic
     * icon at volume level 0, and the video view is not re-attached.
     */
    fun updateVideoView(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val position = userInfoList.indexOfFirst { it.userID == userStateInfo.userID }
        if (position != -1) {
            XLog.i(TAG, "update userId=%s", userStateInfo.userID)
            userInfoList[position] = userStateInfo
            notifyItemChanged(position, 0)
        }
    }

    /**
     * The same index is removed from all three lists before `removeAt` notifies, so the adapter
     * never binds with mismatched lists. The count left afterwards decides the extra refresh: the
     * listed counts rebind every tile. Otherwise, when self leaves, only the tile that moved into
     * the vacated slot is rebound.
     */
    fun removeVideoView(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val position = userInfoList.indexOfFirst { it.userID == userStateInfo.userID }
        if (position != -1) {
            XLog.i(TAG, "remove userId=%s", userStateInfo.userID)
            userInfoList.removeAt(position)
            callList.removeAt(position)
            removeAt(position)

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
                // update list
                when (userInfoList.size) {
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
     * All three lists are emptied together so that their indexes stay aligned, and then the
     * adapter is told the size is now 0.
     */
    fun removeAllVideoView() {
        XLog.i(TAG, "removeAll")
        data.clear()
        userInfoList.clear()
        callList.clear()
        compatibilityDataSizeChanged(0)
    }

    //计算view的大小
    private fun getLayoutRect(viewType: Int): VideoLayoutCalculator.LayoutRect {
        return VideoLayoutCalculator.getLayoutRect(mScreenWidth, mScreenHeight, viewType)
    }

    /**
     * Only the first payload is read. A payload of 0 comes from `updateVideoView`. A `Bundle` must
     * hold an `Int` under "volumeProgress", otherwise the cast fails.
     */
    override fun convert(holder: VideoViewHolder, item: GridVideo, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            //全量刷新
            convert(holder, item)
        } else {
            //局部刷新
            if (payloads[0] == 0) {//更新音量UI
                updateMicView(holder, 0)
            } else if (payloads[0] is Bundle) {
                val bundle = payloads[0] as Bundle
                val getInt = bundle["volumeProgress"] as Int
                updateMicView(holder, getInt)
            }
        }
    }

    /**
     * If the container's first child already carries this item's key as its tag, the video view is
     * still attached and is left alone. Otherwise the view is detached from its old parent,
     * because Android refuses to add a view that already has a parent. The container is then
     * cleared and the view added. The mic icon and name come from the parallel lists at
     * `adapterPosition`.
     */
    override fun convert(holder: VideoViewHolder, item: GridVideo) {
        //防止复用
        val chd = holder.itemView.findViewById<FrameLayout>(R.id.video_view).getChildAt(0)
        if (chd?.getTag(R.id.video_flag) != null && chd.getTag(R.id.video_flag) == item.userId) {
            XLog.d(TAG, "onBindViewHolder no add child")
        } else {
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
            // `removeAllViews` empties the whole previous parent, not only this video view.
            val parent = item.videoView.parent
            if (parent != null) {
                XLog.e(TAG, "onBindViewHolder removeAllViews")
                (parent as ViewGroup).removeAllViews()
            }
            item.videoView.setTag(R.id.video_flag, item.userId)
            XLog.e(TAG, "onBindViewHolder addView")
            holder.itemView.findViewById<FrameLayout>(R.id.video_view).removeAllViews()
            holder.itemView.findViewById<FrameLayout>(R.id.video_view)
                .addView(item.videoView, 0, params)
        }

        if (userInfoList[holder.adapterPosition].isMicOpen) {
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageResource(R.drawable.icon_voice)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageResource(R.drawable.icon_voice_silence)
        }

        if (userInfoList[holder.adapterPosition].userID == MiriRenPS.conferenceConfig.selfUserId) {
            holder.itemView.findViewById<TextView>(R.id.video_name).text = mAppContext.getString(R.string.user_name_me)
        } else if (callList[holder.adapterPosition].name.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.video_name).text = callList[holder.adapterPosition].memberName
        } else {
            holder.itemView.findViewById<TextView>(R.id.video_name).text = callList[holder.adapterPosition].name
        }
        // Runs on every full bind, so a change in participant count resizes tiles that are already
        // on screen.
        updateItemViewLayoutParams(holder.adapterPosition, holder.itemView)
    }


    /**
     * The level is the volume times 100, capped at 10000, the top of a drawable's level range: 45
     * gives 4500, and 120 gives 12000, capped to 10000. `icon_voice` must load as a
     * `LayerDrawable` or the cast throws.
     */
    private fun updateMicView(holder: VideoViewHolder, volumeCount: Int) {
        if (userInfoList[holder.adapterPosition].isMicOpen) {
            val drawable = ContextCompat.getDrawable(LeiaBoxUtils.getContext(),
                R.drawable.icon_voice) as LayerDrawable
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageDrawable(drawable)
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic).drawable.level =
                if (volumeCount * 100 > 10000) 10000 else volumeCount * 100
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageResource(R.drawable.icon_voice_silence)
        }

    }

    /**
     * The layout type depends on the total item count and this position. The outer item takes the
     * parent size, and the inner video container takes the video size, centred vertically. If the
     * container is missing, nothing is resized.
     */
    private fun updateItemViewLayoutParams(position: Int, itemView: View) {
        val viewType = VideoLayoutCalculator.getLayoutTypeHeadDown(itemCount, position)
        val layoutRect = getLayoutRect(viewType)
        var params = itemView.layoutParams
        val child = itemView.findViewById<FrameLayout>(R.id.video_view) ?: return
        params.width = layoutRect.parentWidth
        params.height = layoutRect.parentHeight
        itemView.layoutParams = params

        params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        (params as RelativeLayout.LayoutParams).width = layoutRect.videoWidth
        params.height = layoutRect.videoHeight
        params.addRule(RelativeLayout.CENTER_VERTICAL)

        child.layoutParams = params
    }

    /**
     * Detaching the video view frees it to be attached to another holder. On the next bind the
     * container has no tagged child, so `convert` adds the view again.
     */
    override fun onViewRecycled(holder: VideoViewHolder) {
        super.onViewRecycled(holder)
        if (holder.itemView.findViewById<FrameLayout>(R.id.video_view) != null) {
            holder.itemView.findViewById<FrameLayout>(R.id.video_view)
                .removeAllViews()
        }
        XLog.e(TAG, "onViewRecycled")
    }

    /**
     * Shared by every adapter instance; `refreshSize` writes these fields once and `getLayoutRect`
     * reads them.
     */
    companion object {
        var mScreenWidth = 0
        var mScreenHeight = 0
        private const val TAG = "GridVideoAdapter"
    }
}
