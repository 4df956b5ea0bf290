/*
 * Central place for screen navigation. Each companion function either starts a target Activity
 * from the caller or builds an Intent that the caller then starts. Launchers that take a nullable
 * Activity do nothing when it is null. The two result-expecting ones use startActivityForResult,
 * so the answer returns to the caller's onActivityResult under a request code from Constants.
 */
package com.cysavan.presentation.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cysavan.presentation.Constants
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.activity.ComingCallActivity
import java.util.ArrayList
import com.cysavan.presentation.ui.activity.ContactActivity
import com.cysavan.presentation.ui.activity.SearchActivity
import com.cysavan.presentation.filebrowser.ui.FilePickerActivity
import com.cysavan.presentation.filebrowser.ui.FileReceiveActivity
import com.cysavan.presentation.ui.activity.ImageDetailsActivity
import com.cysavan.presentation.ui.activity.MultiSelectContactActivity

/**
 * 跳转导航，跳转统一管理
 */
class Navigator{
    companion object{
        /**
         * Starts ContactActivity. SINGLE_TOP reuses the instance already at the top of the stack
         * instead of stacking a duplicate.
         */
        fun navigateToContact(context: Activity?){
            context?.let {
                val intent = Intent(it, ContactActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                it.startActivity(intent)
            }
        }

        /**
         * Same pattern as navigateToContact but for SearchActivity. Being internal, it is visible
         * only within this module.
         */
        internal fun navigateToSearch(context: Activity?){
            context?.let {
                val intent = Intent(it, SearchActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                it.startActivity(intent)
            }
        }

        /**
         * Only builds the Intent, so the caller must pass it to startActivity. call_type 0 with no
         * other extras sets it apart from the two navigateChatToInCallIntent overloads, which use
         * 2 and 1.
         */
        fun navigateToInCallIntent(context: Context): Intent {
            val intent = Intent(context, CallingActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("call_type", 0)
            intent.putExtras(bundle)
            if (context !is Activity) {
                //新new一个activity压入栈时，需要其他非activity Context调用startActivity时需要加这个FLAG_ACTIVITY_NEW_TASK
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // With CLEAR_TOP plus SINGLE_TOP, if CallingActivity is already in the task, the
            // activities above it are finished. The existing instance then receives this Intent
            // rather than a new one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        /**
         * The call_type 2 variant, carrying a channel id and key. It follows the same flag rules
         * as navigateToInCallIntent.
         */
        fun navigateChatToInCallIntent(context: Context, channelId: String, channelKey: Int): Intent {
            val intent =  Intent(context, CallingActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("call_type",
                2
            )
            bundle.putString("channelId", channelId)
            bundle.putInt("channelKey", channelKey)
            intent.putExtras(bundle)
            if (context !is Activity) {
                //新new一个activity压入栈时，需要其他非activity Context调用startActivity时需要加这个FLAG_ACTIVITY_NEW_TASK
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        /**
         * The call_type 1 variant, carrying the user ids under call_id_list. The list is stored as
         * given, including when it is empty.
         */
        fun navigateChatToInCallIntent(context: Context, userIds: ArrayList<String>): Intent{
            val intent = Intent(context, CallingActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("call_type",
                1
            )
            bundle.putStringArrayList("call_id_list", userIds)
            intent.putExtras(bundle)
            if (context !is Activity) {
                // 新new一个activity压入栈时，需要其他非activity Context调用startActivity时需要加这个FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        /**
         * Assigning flags replaces any earlier ones. NEW_TASK is always set here even though an
         * Activity is passed, and EXCLUDE_FROM_RECENTS keeps the screen out of the recent-apps
         * list.
         */
        fun navigateToComingCallIntent(context: Activity): Intent{
            val intent = Intent(context, ComingCallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            return intent
        }

        //需获取返回结果
        fun navigateToInviteContact(context: Activity?, users: ArrayList<String>){
            context?.let {
                val intent = Intent(it, MultiSelectContactActivity::class.java)
                intent.putStringArrayListExtra("callingUsers", users)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The result is delivered to this Activity's onActivityResult with
                // INVITE_REQUEST_CODE, so the caller must handle that code.
                it.startActivityForResult(intent, Constants.INVITE_REQUEST_CODE)
            }
        }

        //需要返回结果
        fun navigateToFilePicker(context: Activity?){
            context?.let {
                val intent = Intent(it, FilePickerActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The chosen file returns through the caller's onActivityResult under
                // CHOOSE_FILE_REQUEST_CODE.
                it.startActivityForResult(intent, Constants.CHOOSE_FILE_REQUEST_CODE)
            }
        }

        fun navigateCallToFileReceive(context: Activity?){
            context?.let {
                val intent = Intent(it, FileReceiveActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                it.startActivity(intent)
            }
        }

        /**
         * Passes the index under the key image_position. A null Activity makes this a no-op, like
         * the other launchers.
         */
        fun navigationImageDetail(context: Activity?, position: Int){
            context?.let {
                val intent = Intent(it, ImageDetailsActivity::class.java)
                intent.putExtra("image_position", position)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                it.startActivity(intent)
            }
        }
    }
}
