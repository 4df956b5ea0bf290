/*
 * Finishes the given Activity to go back, and does nothing when it is null.
 */
package com.cysavan.presentation.navigation

import android.app.Activity

/**
 * 界面返回统一管理
 */
class NavigatorBack{
    companion object{
        fun navigateBackCommon(context: Activity?){
            context?.let {
                it.finish()
            }
        }
    }
}
