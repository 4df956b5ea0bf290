/*
 * Holds app-wide shared values: intent extra keys, request codes, handler message codes, call
 * types, server return codes and the file size limit. Every one is a compile-time constant except
 * MAX_CALL_MEMBER.
 */
package com.cysavan.presentation

object Constants {

    /**
     * It is declared var, so any code can change this limit at runtime; it starts at 20.
     */
    var MAX_CALL_MEMBER = 20

    const val URL_SCHEME_ACTION = "action"
    const val URL_SCHEME_RECORD = "record"

    // 使用assets中的资源作为图片需要使用的前缀
    const val ANDROID_ASSETS_FILE_PATH_PREFIX = "file:///android_asset/"

    // assets资源目录名
    const val ASSETS_SLAM_SUB_DIRECTORY = "slam_res/icons_"

    // assets图片文件名前缀
    const val ASSETS_IMAGE_PREFIX = "icon_slam_tools_"

    // assets图片文件名后缀
    const val ASSETS_IMAGE_SUFFIX = ".png"

    // 发送文件最大尺寸
    const val MAX_FILE_SIZE = 50 * 1024 * 1024

    // 邀请页面成员列表
    const val INTENT_CALLING_USERS = "callingUsers"

    /**
     * 当前正在通话的共享参数
     */
    const val INTENT_EXTRA_PARAM_CALL_TYPE = "call_type"
    /**
     * The sender and receiver of an intent must use the same key strings; a mismatched key yields
     * a missing extra, not an error.
     */
    const val INTENT_EXTRA_PARAM_CALL_ID_LIST = "call_id_list"
    const val INTENT_EXTRA_PARAM_BE_CALL = "be_caller"
    const val INTENT_EXTRA_PARAM_CALL_CHANNEL_ID = "channelId"
    const val INTENT_EXTRA_PARAM_CALL_CHANNEL_KEY = "channelKey"

    /**
     * 是否显示大屏弹窗
     */
    const val INTENT_EXTRA_PARAM_IS_SHOW_FLOATVIEW = "isShowFloatView"

    /**
     * 发送消息操作
     */
    const val SEND_MESSAGE = 0x66

    /**
     * 点击联系人列表
     */
    const val CLICK_COUNT = 0x7A

    /**
     * 关闭消息列表
     */
    const val HIDE_MESSAGE_LIST = 0x67

    /**
     * 大屏显示当前消息
     */
    const val MESSAGE_NOTIFY_VOLUME = 0x68

    /**
     * 通话搜索联系人请求码
     */
    const val INVITE_REQUEST_CODE = 0x14D //333

    /**
     * 通话使用ID查询
     */
    const val INVITE_ID_REQUEST_CODE = "334"

    /**
     * 通话使用姓名查询
     */
    const val INVITE_NAME_REQUEST_CODE = "335"

    /**
     * 通话搜索联系人结果码
     */
    const val INVITE_RESULT_CODE = "338"

    /**
     * 选择文件的requestCode
     */
    const val CHOOSE_FILE_REQUEST_CODE = 0x1BC//444

    /**
     * 从相册中选择图片的requestCode
     */
    const val CHOOSE_PHOTO_REQUEST_CODE = 0x29A//666

    /**
     * 从相册中选择SLAM的照片
     */
    const val CHOOSE_SLAM_PHOTO_REQUEST_CODE = 0x29B

    /**
     * The sending and reading sides must agree on this exact key string.
     */
    const val VOLUME_PROGRESS = "volumeProgress"

    /**
     * 音视频控制
     */
    const val MEDIA_CONTROL_RETCODE = "retCode"
    const val MEDIA_CONTROL_STATUS = "isOpen"

    /**
     * 通话类型
     */
    const val INCOMING_CALL = 0 // 收到来电
    /**
     * The three call types are the distinct values 0, 1 and 2, so plain integer comparison tells
     * them apart.
     */
    const val OUTGOING_CALL = 1 // 主动呼出
    const val JOIN_CALL = 2 // 加入通话

    /**
     * 账户相关返回码
     */
    const val NEED_CONFIG_SEARCH_CONTACT = 2007

    /**
     * 基础信令返回码
     */
    const val RET_OK: Int = 0
    /**
     * RET_OK is 0, and this in-meeting code sits apart from the 1004 codes.
     */
    const val RET_IN_MEETING = 5001
    /**
     * It has the same value as ACCOUNT_C_EXISTED, so a check against either constant also matches
     * the other.
     */
    const val RET_C_EXISTED: Int = 1004

    /**
     * 帐号-通用返回码
     */
    const val ACCOUNT_C_EXISTED: Int = 1004

    //录像录像文件地址
    const val KEY_RECORD_VIDEO_PATH = "KEY_VIDEO_PATH"

    //错误标记列表
    const val KEY_RECORD_MARK_LIST = "KEY_VIDEO_MARK_LIST"

    /**
     * The KEY_RECORD_ keys are exact strings that the writer and reader of the same extras must
     * share.
     */
    const val KEY_RECORD_ID = "KEY_RECORD_ID"

    const val KEY_RECORD_NETWORK = "KEY_RECORD_NETWORK"


    //标记类型
    const val MARK_TYPE_POINT = "vr-point"
    /**
     * Mark types are matched as exact strings; the point and text types differ only after the
     * shared "vr-" prefix.
     */
    const val MARK_TYPE_TEXT = "vr-text"
    const val SCREEN_SHARE_TAG = "FloatScreenWindowService"
}
