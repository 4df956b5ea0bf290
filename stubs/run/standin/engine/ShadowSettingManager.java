// Stand-in for the native side of SettingManager (see ShadowLeiaBoxEngine): the engine's folders
// under the root folder it was started with, and the engine server's address.
package standin.engine;

import static standin.engine.ShadowLeiaBoxEngine.client;

import com.miriren.common.manager.SettingManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SettingManager.class)
public class ShadowSettingManager {

    @Implementation
    protected String nativeGetRootDir() {
        return client().dir("");
    }

    @Implementation
    protected String nativeGetChannelDir() {
        return client().dir("channel");
    }

    @Implementation
    protected String nativeGetPhotoDir() {
        return client().dir("photo");
    }

    @Implementation
    protected String nativeGetARDataDir() {
        return client().dir("ardata");
    }

    @Implementation
    protected String nativeGetServerDomain() {
        return client().getServerDomain();
    }

    @Implementation
    protected void nativeSetServerConfigInfo(int usage, String ip, String port) {
        client().setServer(usage, ip, port);
    }
}
