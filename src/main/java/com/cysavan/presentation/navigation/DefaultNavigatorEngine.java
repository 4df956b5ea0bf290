/*
 * Implements the navigation interface by building intents for the call, meeting, contact,
 * recording, playback and scanner screens and starting them from an activity or context the caller
 * supplies. Most call-screen methods follow one pattern: return quietly if the activity is
 * finishing or destroyed, require an IM connection for the in-call routes, start the screen, then
 * register a BgStart check keyed by the target activity's simple name. On failure, that check's
 * callback reports the error, updates call state through EventManager or MiriRenPS, and clears the
 * pending checks. Recording routes depend on the external record flag, and the stack queries
 * delegate to AppManager.
 */
package com.cysavan.presentation.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.manager.IMManager;
import com.cysavan.miriren.R;
import com.cysavan.hileiaps.floatview.CysavanFloat;
import com.cysavan.hileiaps.manager.MiriRenPS;
import com.cysavan.hileiaps.manager.MiriRenPSManager;
import com.cysavan.hileiaps.manager.core.ErrorEventManager;
import com.cysavan.hileiaps.manager.core.EventManager;
import com.cysavan.hileiaps.manager.data.Caller;
import com.cysavan.hileiaps.manager.enums.ConferenceUserState;
import com.cysavan.hileiaps.manager.enums.PSState;
import com.cysavan.hileiaps.navigation.NavigatorEngine;
import com.cysavan.hileiaps.net.model.MarkEntity;
import com.cysavan.hileiaps.utils.DebugUtils;
import com.cysavan.mediaengine.MediaViewHolder;
import com.cysavan.presentation.ui.activity.CallingActivity;
import com.cysavan.presentation.ui.activity.ComingCallActivity;
import com.cysavan.presentation.ui.activity.JoinMeetingActivity;
import com.cysavan.presentation.ui.activity.MakingCallActivity;
import com.cysavan.publiclib.base.AppManager;
import com.cysavan.publiclib.bgstart.impl.BgStart;
import com.cysavan.publiclib.toast.ToastUtils;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.util.ArrayList;
import com.cysavan.presentation.scanner.ScannerActivity;
import com.cysavan.presentation.ui.activity.RecordListActivity;
import com.cysavan.presentation.ui.activity.RecordingActivity;
import com.cysavan.presentation.ui.activity.VideoPlayerActivity;

/**
 * Abstract, so it is used through a subclass such as DefaultEngine.
 */
public abstract class DefaultNavigatorEngine implements NavigatorEngine {

    /**
     * Calling-side entry into the call screen for the given serial numbers. A dead or finishing
     * activity gets no toast and no navigation; only a live activity with IM disconnected sees the
     * network toast.
     */
    @Override
    public void navigateToInCall(@NonNull final Activity activity, ArrayList<String> serialNumbers) {
        DebugUtils.INSTANCE.logI("主呼叫方 navigateToInCall");
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            IMManager.IMState imState = LeiaBoxEngine.getInstance().imManager().getIMState();
            // Any IM state other than IM_CONNECTED_STATE, including one still in progress, takes
            // the toast branch.
            if (imState == IMManager.IMState.IM_CONNECTED_STATE) {
                Intent intent = Navigator.Companion.navigateChatToInCallIntent(activity, serialNumbers);
                activity.startActivity(intent);
                // The check is keyed by CallingActivity's simple name. The callback runs with
                // isSuc false when BgStart reports the start as failed.
                BgStart.getInstance().checkIntent(CallingActivity.class.getSimpleName(), isSuc -> {
                    if (!isSuc) {
                        String errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission);
                        DebugUtils.INSTANCE.loge("navigateToInCall HuaweiRom :" + errorMsg);
                        ErrorEventManager.sendErrorMessage(12025, errorMsg);
                        // On the calling side a failed start is reported as a cancellation of the
                        // current conference, and the caller state is set to terminated.
                        EventManager.INSTANCE.callStateCancelled(MiriRenPSManager.CONFERENCE_CONFIG.getCurrentConference().getId(), 9, "");
                        MiriRenPS.getInstance().setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate);
                        // Clears the registered BgStart checks once the failure has been handled.
                        BgStart.getInstance().removeCheckCallbacks();
                    }
                });
            } else {
                ToastUtils.show(activity.getString(R.string.label_network_unavailable));
            }
        }
    }

    /**
     * Joins a call by channel string and channel key, with the same liveness and IM checks as
     * navigateToInCall.
     */
    @Override
    public void navigateToInCallByChannelId(@NonNull final Activity activity, String channels, int channelKey) {
        DebugUtils.INSTANCE.logI("通过 navigateToInCallByChannelId 加入");
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            IMManager.IMState imState = LeiaBoxEngine.getInstance().imManager().getIMState();
            if (imState == IMManager.IMState.IM_CONNECTED_STATE) {
                Intent intent = Navigator.Companion.navigateChatToInCallIntent(activity, channels, channelKey);
                activity.startActivity(intent);
                BgStart.getInstance().checkIntent(CallingActivity.class.getSimpleName(), isSuc -> {
                    if (!isSuc) {
                        String errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission);
                        DebugUtils.INSTANCE.loge("navigateToInCallByChannelId HuaweiRom :" + errorMsg);
                        ErrorEventManager.sendErrorMessage(12025, errorMsg);
                        // Unlike navigateToInCall, this failure path reports a decline for the
                        // current user number and marks the callee state as refused.
                        EventManager.INSTANCE.callStateDeclined(Integer.valueOf(MiriRenPSManager.CONFERENCE_CONFIG.getCurrentConference().getId()), MiriRenPS.Companion.getCurrentNo(), 8);
                        MiriRenPS.getInstance().setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused);
                        BgStart.getInstance().removeCheckCallbacks();
                    }
                });
            } else {
                ToastUtils.show(activity.getString(R.string.label_network_unavailable));
            }
        }
    }


    /**
     * Same flow as navigateToInCallByChannelId, but the intent comes from the argument-free
     * Navigator builder.
     */
    @Override
    public void navigateToInComingCall(@NonNull final Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            IMManager.IMState imState = LeiaBoxEngine.getInstance().imManager().getIMState();
            if (imState == IMManager.IMState.IM_CONNECTED_STATE) {
                Intent intent = Navigator.Companion.navigateToInCallIntent(activity);
                activity.startActivity(intent);
                BgStart.getInstance().checkIntent(CallingActivity.class.getSimpleName(), isSuc -> {
                    if (!isSuc) {
                        String errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission);
                        DebugUtils.INSTANCE.loge("navigateToInComingCall HuaweiRom :" + errorMsg);
                        ErrorEventManager.sendErrorMessage(12025, errorMsg);
                        EventManager.INSTANCE.callStateDeclined(Integer.valueOf(MiriRenPSManager.CONFERENCE_CONFIG.getCurrentConference().getId()), MiriRenPS.Companion.getCurrentNo(), 8);
                        MiriRenPS.getInstance().setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused);
                        BgStart.getInstance().removeCheckCallbacks();
                    }
                });
            } else {
                ToastUtils.show(activity.getString(R.string.label_network_unavailable));
            }
        }
    }

    /**
     * Has no IM check, so the incoming-call screen opens even while IM is disconnected. The
     * BgStart check is keyed by ComingCallActivity rather than CallingActivity.
     */
    @Override
    public void navigateToComingCall(@NonNull final Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            Log.d("BgStart", "navigateToComingCall");
            Intent intent = Navigator.Companion.navigateToComingCallIntent(activity);
            activity.startActivity(intent);
            BgStart.getInstance().checkIntent(ComingCallActivity.class.getSimpleName(), isSuc -> {
                if (!isSuc) {
                    String errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission);
                    DebugUtils.INSTANCE.loge("navigateToComingCall errorMsg :" + errorMsg);
                    ErrorEventManager.sendErrorMessage(12025, errorMsg);
                    EventManager.INSTANCE.callStateDeclined(Integer.valueOf(MiriRenPSManager.CONFERENCE_CONFIG.getCurrentConference().getId()), MiriRenPS.Companion.getCurrentNo(), 8);
                    MiriRenPS.getInstance().setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused);
                    BgStart.getInstance().removeCheckCallbacks();
                }
            });

        }
    }

    /**
     * Passes the callees as a parcelable list under "be_caller". FLAG_ACTIVITY_SINGLE_TOP reuses a
     * MakingCallActivity already on top instead of stacking a second one.
     */
    @Override
    public void navigateToMakingCall(@NonNull final Activity activity, ArrayList<Caller> beCall) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            Intent intent = new Intent(activity, MakingCallActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("be_caller", beCall);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            BgStart.getInstance().checkIntent(MakingCallActivity.class.getSimpleName(), isSuc -> {
                if (!isSuc) {
                    String errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission);
                    DebugUtils.INSTANCE.loge("navigateToMakingCall HuaweiRom :" + errorMsg);
                    ErrorEventManager.sendErrorMessage(12025, errorMsg);
                    // On failure this path reports no call-state event and only moves MiriRenPS to
                    // CallerConferenceEnd.
                    MiriRenPS.getInstance().setState(PSState.CallerConferenceEnd);
                    BgStart.getInstance().removeCheckCallbacks();
                }
            });
        }
    }

    /**
     * Unlike the other call routes, this one checks neither activity liveness nor IM state before
     * starting JoinMeetingActivity.
     */
    @Override
    public void navigateToJoinMeeting(@NonNull Activity activity) {
        Intent intent = new Intent(activity, JoinMeetingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        BgStart.getInstance().checkIntent(JoinMeetingActivity.class.getSimpleName(), isSuc -> {
            if (!isSuc) {
                String errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission);
                DebugUtils.INSTANCE.loge("navigateToJoinMeeting :" + errorMsg);
                ErrorEventManager.sendErrorMessage(12025, errorMsg);
                EventManager.INSTANCE.callStateDeclined(Integer.valueOf(MiriRenPSManager.CONFERENCE_CONFIG.getCurrentConference().getId()), MiriRenPS.Companion.getCurrentNo(), 8);
                MiriRenPS.getInstance().setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused);
                BgStart.getInstance().removeCheckCallbacks();
            }
        });
    }

    @Override
    public void navigateToContact(@NonNull Activity activity) {
        Navigator.Companion.navigateToContact(activity);
    }

    /**
     * Used from a context that may not be an Activity, such as a service. It removes the self
     * user's video view when a call manager exists, dismisses the floating video window and clears
     * the need-show-float flag before reopening the call screen.
     */
    @Override
    public void navigateServiceToInCall(@NonNull Context context) {
        if (LeiaBoxUtils.getCallManager() != null) {
            MediaViewHolder.getInstance().getMediaView().removeVideoView(LeiaBoxUtils.getCallManager().getSelfUserId());
        }
        CysavanFloat.dismiss("FloatVideoWindowService");
        MiriRenPSManager.CONFERENCE_CONFIG.setNeedShowFloat(false);
        Intent intent = new Intent(context, CallingActivity.class);
        // NEW_TASK is needed for a non-Activity context. CLEAR_TOP together with SINGLE_TOP brings
        // an existing CallingActivity forward and removes activities above it, instead of creating
        // a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Does nothing when recording is not enabled. If a call is in progress it shows a toast
     * instead of opening the recorder.
     */
    @Override
    public void navigationToRecording(@NonNull final Activity activity) {
        if (MiriRenPSManager.EXTERNAL_CONFIG.getNeedRecord()){
            if (MiriRenPS.getInstance().isInCalling()) {
                ToastUtils.show(activity.getString(R.string.sdk_calling));
            } else {
                Intent intent = new Intent(activity, RecordingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Like the recorder route, the list opens only when the record flag is set.
     */
    @Override
    public void navigationToRecordingList(@NonNull final Activity activity) {
        if (MiriRenPSManager.EXTERNAL_CONFIG.getNeedRecord()) {
            Intent intent = new Intent(activity, RecordListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Packs the record id, network flag, path and mark list under the KEY_ constants that the
     * player screen receives as extras.
     */
    @Override
    public void navigationToVideoPlayer(@NonNull final Activity activity, long recordId, String path, ArrayList<MarkEntity> markList, boolean isNetVideo) {
        if (MiriRenPSManager.EXTERNAL_CONFIG.getNeedRecord()) {
            Intent intent = new Intent(activity, VideoPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putLong("KEY_RECORD_ID", recordId);
            bundle.putBoolean("KEY_RECORD_NETWORK", isNetVideo);
            bundle.putString("KEY_VIDEO_PATH", path);
            bundle.putParcelableArrayList("KEY_VIDEO_MARK_LIST", markList);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the scanner with no record-flag, liveness or IM check.
     */
    @Override
    public void navigationToQRCode(@NonNull Activity activity) {
        Intent intent = new Intent(activity, ScannerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Despite the "is" prefix, these queries return the Activity that AppManager finds for the
     * class, not a boolean.
     */
    @Override
    public Activity isMakingCallActivityExistsInStack() {
        return AppManager.getAppManager().isActivityExistsInStack(MakingCallActivity.class);
    }

    @Override
    public Activity isComingCallActivityExistsInStack() {
        return AppManager.getAppManager().isActivityExistsInStack(ComingCallActivity.class);
    }

    @Override
    public Activity isJoinMeetingActivityExistsInStack() {
        return AppManager.getAppManager().isActivityExistsInStack(JoinMeetingActivity.class);
    }

    @Override
    public Activity isCallingActivityExistsInStack() {
        return AppManager.getAppManager().isActivityExistsInStack(CallingActivity.class);
    }
}
