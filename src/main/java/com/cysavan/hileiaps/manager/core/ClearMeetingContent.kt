/*
 * Ignores its argument and resets the saved meeting content to empty.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.publiclib.utils.SpKeyUtil

internal object ClearMeetingContent : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        SpKeyUtil.getInstance().setMeetingContent("")
    }
}
