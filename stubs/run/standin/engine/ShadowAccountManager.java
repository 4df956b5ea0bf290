// Stand-in for the native side of AccountManager (see ShadowLeiaBoxEngine): login against the
// engine server's accounts, reported as message 1 or 2.
package standin.engine;

import static standin.engine.ShadowLeiaBoxEngine.client;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;
import com.miriren.common.manager.AccountManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AccountManager.class)
public class ShadowAccountManager {

    @Implementation
    protected void nativeLogin(String username, String password, boolean rememberPwd) {
        client().login(username, password);
    }

    @Implementation
    protected void nativeLogout() {
        client().logout();
    }

    @Implementation
    protected byte[] nativeGetUserInfo() {
        String userId = client().getUserId();
        return userId.isEmpty() ? null : Entity.UserInfo.newBuilder().setUserID(userId).build().toByteArray();
    }

    // No room limit of its own (0).
    @Implementation
    protected byte[] nativeGetConfigInfo() {
        return Entity.ConfigInfo.getDefaultInstance().toByteArray();
    }

    @Implementation
    protected String nativeGetSlamIconUrl() {
        return client().getServerDomain() + "/hiapigw/slam/icon/";
    }
}
