// Stand-in for the system's answer to a screen-capture request (the MediaProjection permission
// dialog), which Robolectric lacks: the result intent carries the system's projection token. The
// token allows video, keeps the callbacks the app starts and registers, and reports a stop to them.
package standin.system

import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import java.lang.reflect.Proxy

object ScreenCaptureGrant {
    /** The result intent of a granted request. */
    fun intent(): Intent = Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, Token()) })

    private class Token : Binder() {
        private val callbacks = ArrayList<IMediaProjectionCallback>()
        private val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, args ->
            when (method.name) {
                "asBinder" -> this
                "start", "registerCallback" -> callbacks.add(args[0] as IMediaProjectionCallback).let { null }
                "unregisterCallback" -> callbacks.remove(args[0]).let { null }
                "stop" -> callbacks.toList().forEach { it.onStop() }
                "isValid", "canProjectVideo" -> true
                "canProjectAudio", "canProjectSecureVideo" -> false
                "applyVirtualDisplayFlags" -> args[0]
                "getTaskId" -> -1
                else -> null
            }
        } as IMediaProjection

        override fun queryLocalInterface(descriptor: String) = projection
    }
}
