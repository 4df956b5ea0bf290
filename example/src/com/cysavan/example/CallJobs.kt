package com.cysavan.example

import android.view.View
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.miriren.R
import com.miriren.common.enginer.LeiaBoxEngine
import standin.engine.EngineClient

/**
 * The calls the signed-in user takes through the SDK's screens: one rung through the engine and
 * answered, then hung up from the in-call screen; a meeting joined by its code, into the call.
 */
class CallJobs(private val stage: Stage) {
    private val activity = stage.activity

    /** [caller] rings the signed-in user; the incoming-call screen's answer, talking, the in-call screen's hang-up. */
    fun accept(caller: String) {
        val (id, other) = stage.otherPartyRings(caller, HiLeiPSKit.getSDKConfig().currentInfo.no)
        activity.report("$caller rings through the engine, conference $id")
        try {
            stage.showNext("incoming-call", 20_000).findViewById<View>(R.id.voip_call_answer).performClick()
            val screen = stage.showNext("in-call", 30_000)
            stage.waitFor("talking", 30_000) { HiLeiPSKit.getState() == PSState.CalleeConferenceTalking }
            talking(screen, "talking")
            screen.findViewById<View>(R.id.btn_hangup).performClick()
            stage.waitFor("the call to end", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
            activity.report("hung up from the screen: conference ${stage.conference()}, account of ${MiriRenPS.currentNo}: " +
                (stage.api.userRoutes.account(MiriRenPS.currentNo)?.login ?: "freed") + ", state ${HiLeiPSKit.getState()}")
            stage.step("hung-up")
        } finally {
            other.close()
        }
    }

    /** [caller] and [member] talk in a meeting; the signed-in user joins it by its code (or [code]) into the call. */
    fun join(code: String, caller: String, member: String) {
        val (meeting, others) = if (code.isEmpty()) stage.otherPartyOpensSession(caller, member) else code to emptyList<EngineClient>()
        try {
            if (!stage.jobs.join(meeting)) return
            stage.showNext("join-meeting")
            val screen = stage.showNext("in-call", 30_000)
            stage.waitFor("talking", 30_000) { HiLeiPSKit.getState() == PSState.JoinMeetingTalking }
            talking(screen, "joined")
        } finally {
            others.forEach { it.close() }
        }
    }

    private fun talking(screen: android.app.Activity, name: String) {
        val users = LeiaBoxEngine.getInstance().callManager().curCallSession.channelUserData.channelUserArrayList
        activity.report("${HiLeiPSKit.getState()} in session ${MiriRenPS.conferenceConfig.mSessionId} with " +
            users.joinToString { "${it.userName} ${it.userID}${if (it.isSelf) " (me)" else ""}" })
        stage.picture(screen, name)
    }
}
