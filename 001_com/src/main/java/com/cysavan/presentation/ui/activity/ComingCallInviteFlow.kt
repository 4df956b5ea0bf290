package com.cysavan.presentation.ui.activity

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS

/**
 * Both checks must pass; an autoAnswer other than exactly "1" rings instead.
 */
internal fun ComingCallActivity.startInviteFlow() {
    // Answer automatically only when the SDK allows it and the conference asks for it
    if (MiriRenPS.getSDKConfig().autoAnswerEnabled &&
        MiriRenPS.conferenceConfig.currentConference.autoAnswer == "1"
    ) {
        enterAutoAnimation()
    } else {
        playRingAndVibrate(true)
        updateCallHint(R.string.voip_video_call_inviting)
        enterAnimation()
    }
}
