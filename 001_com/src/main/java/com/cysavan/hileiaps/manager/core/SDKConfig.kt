package com.cysavan.hileiaps.manager.core

//normal模式
const val NORMAL_MODE = 0
//freezed模式
const val FREEZE_MODE = 1
//whiteboard模式
const val WHITEBOARD_MODE = 2
//mark模式
const val MARK_MODE = 3
//slam模式
const val SLAM_MODE =4
//screensharing模式
const val SCREENSHARING_MODE =5

/**
 * Ringing state flag: 0 means not ringing, 1 means ringing.
 */
const val STATE_UNRINGING = 0

const val STATE_RINGING = 1
