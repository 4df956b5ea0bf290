// Stand-in for the native side of CallManager (see ShadowLeiaBoxEngine): sessions are the engine
// server's, and a session's native pointer is its handle in the EngineClient.
package standin.engine;

import static standin.engine.ShadowLeiaBoxEngine.client;

import com.miriren.common.manager.CallManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.server.EngineServer;

@Implements(CallManager.class)
public class ShadowCallManager {

    @Implementation
    protected String nativeGetSelfUserId() {
        return client().getUserId();
    }

    @Implementation
    protected long nativeGetCallSession() {
        return client().current();
    }

    @Implementation
    protected boolean nativeIsBusy() {
        return client().current() != 0;
    }

    @Implementation
    protected long nativeGetSessionById(String sessionId) {
        return client().handleOf(sessionId);
    }

    @Implementation
    protected long nativeGetSessionByRoomId(String roomId) {
        return client().handleOfRoom(roomId);
    }

    @Implementation
    protected String nativeGetRoomId() {
        EngineServer.Session session = client().session(client().current());
        return session == null ? "" : session.getRoomId();
    }

    @Implementation
    protected String nativeCall(int source, String sourceId, String[] userIds) {
        return client().call(userIds, sourceId);
    }

    @Implementation
    protected String nativeJoin(int source, String sourceId, String roomId, int roomKey, boolean mute) {
        return client().join(roomId, roomKey, mute);
    }

    @Implementation
    protected boolean nativeInvite(String sessionId, String[] userIds) {
        return client().invite(sessionId, userIds);
    }

    @Implementation
    protected boolean nativeAccept(String sessionId, boolean mute) {
        return client().accept(sessionId, mute);
    }

    @Implementation
    protected boolean nativeRefuse(String sessionId) {
        return client().hangup(sessionId);
    }

    @Implementation
    protected boolean nativeHangup(String sessionId) {
        return client().hangup(sessionId);
    }
}
