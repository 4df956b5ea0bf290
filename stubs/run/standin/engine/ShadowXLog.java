// Stand-in for XLog's native logger (in the messaging engine's library): writes to the Android log.
package standin.engine;

import android.util.Log;

import com.miriren.common.utils.XLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XLog.class)
public class ShadowXLog {

    @Implementation
    protected static void xLog(char level, String tag, String msg) {
        int priority = level == 'e' ? Log.ERROR : level == 'w' ? Log.WARN : level == 'i' ? Log.INFO : Log.VERBOSE;
        Log.println(priority, tag, msg);
    }
}
