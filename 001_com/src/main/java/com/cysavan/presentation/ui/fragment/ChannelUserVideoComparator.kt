/*
 * Orders channel users so that those with video open come first.
 */
package com.cysavan.presentation.ui.fragment

import com.miriren.common.entity.proto.EntityOuterClass

internal class ChannelUserVideoComparator : java.util.Comparator<EntityOuterClass.Entity.ChannelUserStateInfo> {
    override fun compare(o1: EntityOuterClass.Entity.ChannelUserStateInfo, o2: EntityOuterClass.Entity.ChannelUserStateInfo): Int {
        // The arguments are swapped, so true sorts before false. Two users with equal flags return
        // 0.
        return o2.isVideoOpen.compareTo(o1.isVideoOpen)
    }
}
