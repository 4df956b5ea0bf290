/*
 * Routes a draw-revoke notification to the SlamLayout with id rl_slam. A nonzero number passes the
 * notification to removeSlam2dMark, and any other number calls clearSlam2dMark.
 */
package com.cysavan.presentation.ui.activity

import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout

internal fun CallingActivity.applySlamMarkUpdate(notify: Sync.CSync.DrawRevokeNotify) {
    // A zero number revokes every mark
    if (notify.number != 0) {
        findViewById<SlamLayout>(R.id.rl_slam).removeSlam2dMark(notify)
    } else {
        findViewById<SlamLayout>(R.id.rl_slam).clearSlam2dMark()
    }
}
