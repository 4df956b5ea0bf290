// Stand-in for the native side of CallSession (see ShadowLeiaBoxEngine): the session whose handle
// the pointer is, as the engine server last sent it; in-call actions go to its other members.
package standin.engine;

import static standin.engine.ShadowLeiaBoxEngine.client;

import com.miriren.common.entity.proto.EntityOuterClass.Entity.CooperationType;
import com.miriren.common.entity.proto.Enums.RemoteControlType;
import com.miriren.common.entity.proto.Handler.HandlerMsgIds;
import com.miriren.common.entity.proto.Sync.CSync;
import com.miriren.common.manager.CallSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.server.EngineServer;

@Implements(CallSession.class)
public class ShadowCallSession {

    private static String text(long ptr, java.util.function.Function<EngineServer.Session, String> field) {
        EngineServer.Session session = client().session(ptr);
        return session == null ? "" : field.apply(session);
    }

    @Implementation
    protected String nativeGetSessionId(long ptr) {
        return text(ptr, EngineServer.Session::getId);
    }

    @Implementation
    protected String nativeGetConferenceId(long ptr) {
        return text(ptr, EngineServer.Session::getSourceId);
    }

    @Implementation
    protected String nativeGetRoomId(long ptr) {
        return text(ptr, EngineServer.Session::getRoomId);
    }

    @Implementation
    protected String nativeGetCallerId(long ptr) {
        return text(ptr, EngineServer.Session::getCallerId);
    }

    @Implementation
    protected int nativeGetRoomKey(long ptr) {
        EngineServer.Session session = client().session(ptr);
        return session == null ? 0 : session.getRoomKey();
    }

    @Implementation
    protected int nativeGetSessionState(long ptr) {
        return client().sessionState(ptr);
    }

    @Implementation
    protected int nativeGetCallType(long ptr) {
        return client().callType(ptr);
    }

    @Implementation
    protected int nativeGetCloseReason(long ptr) {
        return client().closeReason(ptr);
    }

    @Implementation
    protected byte[] nativeGetChannelUserData(long ptr) {
        return client().users(ptr);
    }

    @Implementation
    protected byte[] nativeGetChannelUserStateInfo(long ptr, String userId) {
        return client().user(ptr, userId);
    }

    @Implementation
    protected byte[] nativeGetChannelCooperationInfo(long ptr) {
        return client().cooperation(ptr);
    }

    @Implementation
    protected int nativeSwitchCamera(long ptr, String ownerId, boolean onOff) {
        return client().switchOwn(ptr, ownerId, "video", onOff);
    }

    @Implementation
    protected int nativeSwitchMic(long ptr, String ownerId, boolean onOff) {
        return client().switchOwn(ptr, ownerId, "mic", onOff);
    }

    @Implementation
    protected int nativeSwitchSpeaker(long ptr, String ownerId, boolean onOff) {
        return client().switchOwn(ptr, ownerId, "speaker", onOff);
    }

    @Implementation
    protected int nativeSwitchLight(long ptr, String ownerId, boolean onOff) {
        return client().remote(ptr, RemoteControlType.RCFlashLight_VALUE, onOff, ownerId);
    }

    @Implementation
    protected int nativeSwitchRemoteCamera(long ptr, String beCtrUserId) {
        return client().remote(ptr, RemoteControlType.RCCamera_VALUE, true, beCtrUserId);
    }

    @Implementation
    protected int nativeHangup(long ptr, String ownerId) {
        return client().remove(ptr, ownerId);
    }

    @Implementation
    protected void nativeSwitchScreenSharing(long ptr, boolean onOff, String beCtrUserId) {
        client().cooperate(ptr, CooperationType.ScreenShare, onOff, beCtrUserId, "");
    }

    @Implementation
    protected void nativeSwitchMark(long ptr, boolean onOff, String beCtrUserId) {
        client().cooperate(ptr, CooperationType.RealTimeAnnotation, onOff, beCtrUserId, "");
    }

    @Implementation
    protected void nativeSwitchSlamMark(long ptr, boolean onOff, String beCtrUserId) {
        client().cooperate(ptr, CooperationType.SlamAnnotation, onOff, beCtrUserId, "");
    }

    @Implementation
    protected void nativeSwitchFreeze(long ptr, boolean onOff, String imgPath) {
        client().cooperate(ptr, CooperationType.Freeze, onOff, "", imgPath);
    }

    @Implementation
    protected void nativeSwitchBoard(long ptr, boolean onOff) {
        client().cooperate(ptr, CooperationType.WhiteBoard, onOff, "", "");
    }

    @Implementation
    protected void nativePoint(long ptr, byte[] mark) {
        client().sync(ptr, HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_MARK_VALUE, mark);
    }

    @Implementation
    protected void nativeAddSlamMark(long ptr, byte[] mark) {
        client().sync(ptr, HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_VALUE, mark);
    }

    @Implementation
    protected void nativeDraw(long ptr, byte[] brush) {
        client().sync(ptr, HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_DRAWDATA_VALUE, brush);
    }

    @Implementation
    protected void nativeErase(long ptr) {
        client().erase(ptr);
    }

    @Implementation
    protected void nativeClear(long ptr) {
        client().sync(ptr, HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR_VALUE, new byte[0]);
    }

    @Implementation
    protected int nativeFocus(long ptr, String ownerId, int centerX, int centerY) {
        return client().sync(ptr, HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_CAMERA_FOCUS_VALUE, CSync.CameraFocusNotify.newBuilder()
                .setToUserId(ownerId).setCenterX(centerX).setCenterY(centerY).build().toByteArray());
    }

    @Implementation
    protected int nativeZoom(long ptr, String ownerId, float ratio) {
        return client().sync(ptr, HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_CAMERA_ZOOM_VALUE, CSync.CameraZoomNotify.newBuilder()
                .setToUserId(ownerId).setZoom(ratio).build().toByteArray());
    }

    @Implementation
    protected void nativeSendFileMessage(long ptr, String groupId, int type, String filepath) {
        client().sendFile(ptr, type, filepath);
    }
}
