/*
 * Shows the people in a call as two grids: an active grid for members with video or microphone
 * open and an inactive grid for the rest, with buttons to go back to the first pager page or
 * invite more contacts. The host pushes state changes through joinChannelUser, updateChannelUser
 * and quitChannelUser. These move each entry between the two adapters, then reOrderUserList sorts
 * both adapters' lists, keeps their parallel MemberRes lists in step and refreshes both grids.
 * Speaker volumes go through a main-looper Handler as partial item updates. initView must run
 * first, because reOrderUserList calls requireView, which throws when the fragment has no view.
 */
package com.cysavan.presentation.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.mediaengine.api.AbstractMediaEngine
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo
import com.cysavan.presentation.Constants
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.adapter.NoVideoAudioUserAdapter
import com.cysavan.presentation.ui.adapter.VideoUserAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.recyclerviewhelper.SpaceItemDecoration
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener

import java.lang.ref.WeakReference

class CallingDetailFragment : BaseLazyFragment(false) {

    companion object {
        fun newInstance(): CallingDetailFragment {
            return CallingDetailFragment()
        }
    }

    override var TAG: String = "CallingDetailFragment"
    /**
     * Casts the host activity to CallingActivity on first use, so this fragment only works inside
     * that activity and throws a ClassCastException anywhere else.
     */
    private val mViewModel by lazy {
        (requireActivity() as CallingActivity).mViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnHandleBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_incall_detail
    }

    /**
     * Both adapters use unsynchronized lazy initialization, so the first access is expected on a
     * single thread.
     */
    private val mAvatarActiveAdapter by lazy(LazyThreadSafetyMode.NONE) {
        VideoUserAdapter(LeiaBoxUtils.getContext())
    }
    private val mAvatarInactiveAdapter by lazy(LazyThreadSafetyMode.NONE) {
        NoVideoAudioUserAdapter(LeiaBoxUtils.getContext())
    }
    /**
     * Handles taps in the inactive grid by re-inviting that member. The position indexes
     * mNoVideoAudioUserList directly, so that list must stay in adapter order, which
     * reOrderUserList does.
     */
    private val mAvatarClickListener =
        object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)
                val clMask = view?.findViewById<ConstraintLayout>(R.id.rl_mask)
                val userInfo = mAvatarInactiveAdapter.mNoVideoAudioUserList[position]
                // Only a tap on someone other than the local user, with sessionState other than 4,
                // sends an invite, and only while the item's rl_mask view is GONE. For example, a
                // remote user in state 1 with the mask hidden gets re-invited.
                if (!userInfo.isSelf && userInfo.sessionState != 4) {
                    if (clMask?.visibility == View.GONE) {
                        val userIds = ArrayList<String>()
                        userIds.add(userInfo.userID)
                        mViewModel.inviteUsers(userIds)
                        XLog.i(TAG, "重新邀请用户:%s, id:%s", userInfo.userName, userInfo.userID)
                    }
                }
            }
        }

    override fun initView() {

        requireView().findViewById<TextView>(R.id.tv_room_title).text =
            LeiaBoxUtils.getContext().getString(R.string.label_collaboration)
        requireView().findViewById<TextView>(R.id.txt_connection_hint).visibility =
            View.VISIBLE
        // The invite button appears only when hasFlag(1) is true. The external config check below
        // can only hide it again, so both conditions must allow it.
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_invite).isVisible =
            MiriRenPS.instance.hasFlag(1)

        if (!MiriRenPS.externalConfig.showAvatarAndInvitation) {
            requireView().findViewById<HiAlphaImageButton>(R.id.btn_invite).visibility =
                View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.ll_time).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).recycledViewPool.clear()
        // The active grid uses 4 columns and the inactive grid 8. The 8 must match the per-row
        // divisor in reOrderUserList's height calculation.
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).layoutManager =
            GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).addItemDecoration(
            SpaceItemDecoration(
                DensityUtil.dp2px(
                    requireContext(),
                    8f
                ), 1
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).adapter = mAvatarActiveAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).isNestedScrollingEnabled =
            false

        // Without an item animator, the frequent volume payload updates redraw rows in place
        // instead of running change animations.
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).recycledViewPool.clear()
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).layoutManager =
            GridLayoutManager(requireContext(), 8)
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).addItemDecoration(
            SpaceItemDecoration(
                DensityUtil.dp2px(
                    requireContext(),
                    8f
                ), 1
            )
        )
        // The multi-click touch listener sends taps on inactive-grid rows to mAvatarClickListener.
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).addOnItemTouchListener(
            RecyclerViewMultiClickListener(
                requireActivity(),
                requireView().findViewById(R.id.rv_avatar),
                mAvatarClickListener
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).adapter = mAvatarInactiveAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).isNestedScrollingEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).itemAnimator = null
    }

    override fun initListener() {
        // Switches the host pager back to page 0.
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_gone)
            .setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    (requireActivity() as CallingActivity).setViewPagerCurrentItem(0)
                }
            })

        requireView().findViewById<HiAlphaImageButton>(R.id.btn_invite)
            .setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    // Passes the memberID of every entry in mTotalCallList, copied into an
                    // ArrayList, to the invite-contact screen.
                    Navigator.navigateToInviteContact(
                        activity, ArrayList(MiriRenPS.conferenceConfig.mTotalCallList.map {
                            it.memberID
                        })
                    )
                }
            })
    }


    /**
     * Ignores users not found in mTotalCallList by leiaID. Unlike updateChannelUser, states 0, 3
     * and 4 put the user in the active grid whatever their video and mic flags. Any other state
     * goes through dealAvatarAdapter and is removed from the active grid.
     */
    fun joinChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG, "joinChannelUser")
        val currentUser =
            MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull { it.leiaID == info.userID }

        if (currentUser != null) {
            if (info.sessionState == 4 ||
                info.sessionState == 3 ||
                info.sessionState == 0
            ) {
                mAvatarActiveAdapter.addAvatar(info, currentUser)
                mAvatarInactiveAdapter.removeAvatar(info)
            } else {
                dealAvatarAdapter(info, currentUser)
                mAvatarActiveAdapter.removeAvatar(info)
            }
            reOrderUserList()
        }
    }

    /**
     * Passes a changed avatar to both adapters, so it updates wherever that user is currently
     * listed.
     */
    fun updateAdapter(avatarEntity: AvatarEntity) {
        mAvatarActiveAdapter.updateAvatar(avatarEntity)
        mAvatarInactiveAdapter.updateAvatar(avatarEntity)
    }

    /**
     * In states 0, 3 or 4, a user with neither video nor mic open goes to the inactive grid, and
     * one with either open goes to the active grid. In any other state, the inactive-grid rules in
     * dealAvatarAdapter apply. For example, state 3 with both off, already listed inactive and
     * known in mTotalCallList, gives an update in place and removal from the active grid.
     */
    fun updateChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG, "updateChannelUser:" + info.sessionState)
        val currentUser =
            MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull { it.leiaID == info.userID }

        if (info.sessionState == 4 || info.sessionState == 3 || info.sessionState == 0) {
            if (!info.isVideoOpen && !info.isMicOpen) {
                val findUserInfo =
                    mAvatarInactiveAdapter.mNoVideoAudioUserList.firstOrNull { it.userID == info.userID }
                if (findUserInfo != null && currentUser != null) {
                    dealAvatarAdapter(info, currentUser, true)
                } else if (findUserInfo == null && currentUser != null) {
                    dealAvatarAdapter(info, currentUser)
                } else {
                    // A user missing from mTotalCallList is dropped from the inactive grid,
                    // because no MemberRes can be paired with it.
                    mAvatarInactiveAdapter.removeAvatar(info)
                }
                mAvatarActiveAdapter.removeAvatar(info)
            } else {
                // 有视频或有音频,视为参与者出现在视频区
                val findActiveUserInfo =
                    mAvatarActiveAdapter.mVideoUserList.firstOrNull { it.userID == info.userID }
                if (findActiveUserInfo != null && currentUser != null) {
                    mAvatarActiveAdapter.updateAvatar(info, currentUser)
                } else if (findActiveUserInfo == null && currentUser != null) {
                    mAvatarActiveAdapter.addAvatar(info, currentUser)
                } else {
                    mAvatarActiveAdapter.removeAvatar(info)
                }
                mAvatarInactiveAdapter.removeAvatar(info)
            }
        } else {
            if (currentUser != null) {
                dealAvatarAdapter(info, currentUser)
            } else {
                mAvatarInactiveAdapter.removeAvatar(info)
            }
            mAvatarActiveAdapter.removeAvatar(info)
        }
        reOrderUserList()
    }


    /**
     * Decides whether a user belongs in the inactive grid. The local user is always added or
     * updated whatever the state. Others stay in states 0, 3 or 4, stay in state 1 only when
     * stateReason is 0, and are removed otherwise. The update flag chooses an in-place update over
     * an add.
     */
    private fun dealAvatarAdapter(
        info: EntityOuterClass.Entity.ChannelUserStateInfo,
        flag: MemberRes,
        update: Boolean = false
    ) {
        // 没有视频，加入到未开视频区域
        if (!info.isSelf) {
            when (info.sessionState) {
                0,
                3,
                4 -> {
                    if (update) {
                        mAvatarInactiveAdapter.updateAvatar(info, flag)
                    } else {
                        mAvatarInactiveAdapter.addAvatar(info, flag)
                    }
                }
                1 -> {
                    if (info.stateReason == 0) {
                        if (update) {
                            mAvatarInactiveAdapter.updateAvatar(info, flag)
                        } else {
                            mAvatarInactiveAdapter.addAvatar(info, flag)
                        }
                    } else {
                        mAvatarInactiveAdapter.removeAvatar(info)
                    }
                }
                else -> mAvatarInactiveAdapter.removeAvatar(info)
            }
        } else {
            if (update) {
                mAvatarInactiveAdapter.updateAvatar(info, flag)
            } else {
                mAvatarInactiveAdapter.addAvatar(info, flag)
            }
        }
    }

    /**
     * sortedWith is stable, so ties keep their previous order. Active users with video open come
     * before mic-only users. Inactive users sort by sessionState descending, then stateReason
     * ascending. The MemberRes lists are then rebuilt in the same order by matching userID to
     * leiaID. A MemberRes with no matching user is dropped, and a leiaID found twice is added
     * twice.
     */
    private fun reOrderUserList() {
        // 有视频在前
        val sortedAvatarActiveData =
            mAvatarActiveAdapter.mVideoUserList.sortedWith(compareByDescending { it.isVideoOpen })
        val sortedAvatarData = mAvatarInactiveAdapter.mNoVideoAudioUserList.sortedWith(
            compareByDescending<EntityOuterClass.Entity.ChannelUserStateInfo> { it.sessionState }
                .thenBy { it.stateReason })

        mAvatarInactiveAdapter.mNoVideoAudioUserList.clear()
        mAvatarInactiveAdapter.mNoVideoAudioUserList.addAll(sortedAvatarData)
        mAvatarActiveAdapter.mVideoUserList.clear()
        mAvatarActiveAdapter.mVideoUserList.addAll(sortedAvatarActiveData)

        val params = requireView().findViewById<RecyclerView>(R.id.rv_avatar).layoutParams
        // Sets the inactive grid's height to whole rows of 64dp with 8 per row, plus one. For
        // example, 0 or 7 users give 1 row, 8 users give 2 rows and 17 users give 3 rows.
        params.height =
            (mAvatarInactiveAdapter.mNoVideoAudioUserList.size / 8 + 1) * DeviceUtil.dip2px(64f)
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).layoutParams = params

        val callList = ArrayList<MemberRes>()
        for (item in sortedAvatarData) {
            for (call in mAvatarInactiveAdapter.mNoVideoPSCallList) {
                if (item.userID == call.leiaID) {
                    callList.add(call)
                }
            }
        }
        mAvatarInactiveAdapter.mNoVideoPSCallList.clear()
        mAvatarInactiveAdapter.mNoVideoPSCallList.addAll(callList)

        val list = ArrayList<MemberRes>()
        for (item in sortedAvatarActiveData) {
            for (call in mAvatarActiveAdapter.mVideoPSList) {
                if (item.userID == call.leiaID) {
                    list.add(call)
                }
            }
        }
        mAvatarActiveAdapter.mVideoPSList.clear()
        mAvatarActiveAdapter.mVideoPSList.addAll(list)

        // Both lists were rebuilt wholesale, so a full refresh is used rather than per-item
        // notifications.
        mAvatarInactiveAdapter.notifyDataSetChanged()
        mAvatarActiveAdapter.notifyDataSetChanged()
    }

    /**
     * Leaving is handled like any state update, and the sessionState carried in info decides which
     * grid, if any, keeps the user.
     */
    fun quitChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG, "quitChannelUser")
        updateChannelUser(info)
    }

    /**
     * Each speaker is matched against every active row by userID. A uid of 0 stands for the local
     * user's row. Each match posts its own volume message.
     */
    fun onAudioVolumeIndication(speakers: List<MediaAudioVolumeInfo>) {
        for (audioVolumeInfo in speakers) {
            for ((i, u) in mAvatarActiveAdapter.mVideoUserList.withIndex()) {
                if (u.userID == audioVolumeInfo.uid.toString()) {
                    onAudioVolumeIndication(audioVolumeInfo, i)
                } else if (audioVolumeInfo.uid == 0 && u.isSelf) {
                    onAudioVolumeIndication(audioVolumeInfo, i)
                }
            }
        }
    }

    private fun onAudioVolumeIndication(audioVolumeInfo: MediaAudioVolumeInfo, index: Int) {
        val msg = Message()
        msg.what = Constants.MESSAGE_NOTIFY_VOLUME
        // Converts the volume to a percentage of AbstractMediaEngine.MAXVOLUME, multiplying before
        // dividing so integer division doesn't truncate to 0. For example, a volume of half of
        // MAXVOLUME gives 50.
        msg.arg1 = audioVolumeInfo.volume * 100 / AbstractMediaEngine.MAXVOLUME
        msg.arg2 = index
        // A new main-looper handler is created for each message. Sending it to the front of the
        // queue lets the volume refresh run ahead of other pending main-thread messages.
        CallingHandler(this).sendMessageAtFrontOfQueue(msg)
    }


    /**
     * Holds the fragment weakly so that queued messages don't keep it alive. If it has been
     * collected, the message is dropped.
     */
    private class CallingHandler(callingDetailFragment: CallingDetailFragment) :
        Handler(Looper.getMainLooper()) {
        private val mCallingDetailFragment: WeakReference<CallingDetailFragment> =
            WeakReference(callingDetailFragment)

        override fun handleMessage(msg: Message) {
            val outer: CallingDetailFragment? = mCallingDetailFragment.get()
            if (outer != null) {
                when (msg.what) {
                    // 音量变化，刷新对应条目的音量进度
                    Constants.MESSAGE_NOTIFY_VOLUME -> {
                        val bundle = Bundle()
                        // The Bundle is passed as a notifyItemChanged payload, so the adapter
                        // receives the progress under "volumeProgress" as a partial update for row
                        // arg2.
                        bundle.putInt("volumeProgress", msg.arg1)
                        outer.mAvatarActiveAdapter.notifyItemChanged(msg.arg2, bundle)
                    }
                }
            }
        }
    }


    /**
     * Leaves the current text unchanged when ExtUtils.isNullString rejects the code, which covers
     * the empty default. Otherwise it fills the meeting_code format string.
     */
    fun updateMeetingCode(meetingCode: String = "") {
        if (!ExtUtils.isNullString(meetingCode)) {
            requireView().findViewById<TextView>(R.id.tv_meeting).text =
                String.format(getString(R.string.meeting_code), meetingCode)
        }
    }

}
