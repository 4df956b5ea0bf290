// Stand-in for the native side of IMManager (see ShadowLeiaBoxEngine): the connection on which
// the engine server routes calls and in-call data to this user.
package standin.engine;

import static standin.engine.ShadowLeiaBoxEngine.client;

import com.miriren.common.manager.IMManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IMManager.class)
public class ShadowIMManager {

    @Implementation
    protected int nativeGetIMState() {
        return client().getImState();
    }

    @Implementation
    protected void nativeConnectIM(boolean autoConfirm) {
        client().connectIM(autoConfirm);
    }

    @Implementation
    protected void nativeSecondConfirm() {
        client().secondConfirm();
    }

    @Implementation
    protected void nativeDisconnectIM() {
        // before the engine is started (nothing connected) there is nothing to disconnect
        if (client() != null) client().disconnectIM();
    }
}
