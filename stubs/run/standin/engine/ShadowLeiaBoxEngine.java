// Stand-in for the native side of LeiaBoxEngine (the messaging engine's library, which cannot be
// had here): starting the engine makes the EngineClient that the managers' shadows run on, and its
// messages come back through LeiaBoxEngine's own callback path, on the client's thread.
package standin.engine;

import com.miriren.common.enginer.LeiaBoxEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

@Implements(LeiaBoxEngine.class)
public class ShadowLeiaBoxEngine {

    private static EngineClient client;

    @RealObject
    private LeiaBoxEngine engine;

    static EngineClient client() {
        return client;
    }

    @Implementation
    protected boolean nativeInitialize(String rootDir, int deviceType, String deviceName, String osVersion, String appVersion) {
        LeiaBoxEngine engine = this.engine;
        client = new EngineClient(new File(rootDir), deviceType, (code, buffer, string) ->
                ReflectionHelpers.callInstanceMethod(engine, "onNewMessage", ClassParameter.from(int.class, code),
                        ClassParameter.from(byte[].class, buffer), ClassParameter.from(String.class, string)));
        return true;
    }
}
