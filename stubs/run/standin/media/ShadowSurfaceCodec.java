// Stand-in for the phone's hardware video encoder where Robolectric's MediaCodec shadow leaves it
// out: the end of the input surface's stream (signalEndOfInputStream, a native call) reaches the
// codec as an empty input buffer flagged END_OF_STREAM, so the codec hands out its end-of-stream
// buffer as a device's encoder does. robolectric.properties names this class.
package standin.media;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowSurfaceCodec extends ShadowMediaCodec {

    @RealObject
    private MediaCodec codec;

    @Implementation
    protected void signalEndOfInputStream() {
        int index = codec.dequeueInputBuffer(10_000);
        if (index >= 0) codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
