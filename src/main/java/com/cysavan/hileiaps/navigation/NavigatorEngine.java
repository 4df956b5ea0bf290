package com.cysavan.hileiaps.navigation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.cysavan.hileiaps.manager.data.Caller;
import com.cysavan.hileiaps.net.model.MarkEntity;

import java.util.ArrayList;

/**
 * Routing contract for the call, meeting, recording, playback and QR screens. The
 * is...ExistsInStack methods return an Activity rather than a boolean, and their docs say "if
 * any", so callers must expect none. navigationToQRCode does nothing by default, so
 * implementations may skip it.
 */
public interface NavigatorEngine {

    /**
     * navigate to Contact
     * @param source
     */
    void navigateToContact(@NonNull Activity source);

    /**
     * navigate to InCall
     * @param source
     */
    void navigateToInCall(@NonNull Activity source, ArrayList<String> memberIdList);

    /**
     * After making a call, join the group call interface based on the group call ID
     *
     * @param source
     * @param callId
     */
    void navigateToInCallByChannelId(@NonNull Activity source, String callId, int meetingFlag);

    /**
     * navigate to InComingCall
     * @param source
     */
    void navigateToInComingCall(@NonNull Activity source);

    /**
     * navigate to ComingCall
     * @param source
     */
    void navigateToComingCall(@NonNull Activity source);

    /**
     * navigate to MakingCall
     * @param source
     */
    void navigateToMakingCall(@NonNull Activity source, ArrayList<Caller> callerList);

    /**
     * navigate to JoinMeeting
     * @param source
     */
    void navigateToJoinMeeting(@NonNull Activity source);

    /**
     * navigate to InCall from a service
     *
     * @param context
     */
    void navigateServiceToInCall(@NonNull Context context);

    /**
     * MakingCall activity in the stack, if any
     * @return
     */
    Activity isMakingCallActivityExistsInStack();

    /**
     * ComingCall activity in the stack, if any
     * @return
     */
    Activity isComingCallActivityExistsInStack();

    /**
     * JoinMeeting activity in the stack, if any
     * @return
     */
    Activity isJoinMeetingActivityExistsInStack();

    /**
     * Calling activity in the stack, if any
     *
     * @return
     */
    Activity isCallingActivityExistsInStack();

    /**
     * Navigation recording
     *
     * @param source
     */
    void navigationToRecording(@NonNull Activity source);

    /**
     * Recording list
     *
     * @param source
     */
    void navigationToRecordingList(@NonNull Activity source);

    /**
     * Video player
     *
     * @param source
     * @param duration
     * @param path
     * @param mark
     * @param isFromLocal
     */
    void navigationToVideoPlayer(@NonNull Activity source, long duration, String path, ArrayList<MarkEntity> mark, boolean isFromLocal);

    /**
     * navigate to QR code
     *
     * @param source
     */
    default void navigationToQRCode(@NonNull Activity source) {

    }
}
