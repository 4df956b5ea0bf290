// Stand-in for the RTC engine's native library (libbriterel_so), as Robolectric shadows of
// BriteRelEngine's native methods (robolectric.properties names this class). It moves no audio or
// video: each engine keeps the state its calls set, joining a channel reports success to the
// engine's IRtcEngineEventHandler on the main thread, and the engine drives the IVideoSource it is
// given (initialise, start while in a channel, stop, dispose). Calls not shadowed here return 0.
package standin.rtc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.briterel.BriteRelEngine;
import org.briterel.EglBase;
import org.briterel.IRtcEngineEventHandler;
import org.briterel.IVideoSource;
import org.briterel.VideoFrameConsumerImpl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = BriteRelEngine.class, isInAndroidSdk = false)
public class ShadowBriteRelEngine {
  public static final int ERR_FAILED = -1;
  public static final int ERR_INVALID_ARGUMENT = -2;

  /** One native engine: what its calls have set. */
  public static final class Engine {
    public final long handle;
    public String appId;
    public IRtcEngineEventHandler handler;
    public String channel;
    public int uid;
    public boolean videoEnabled;
    public boolean audioEnabled;
    public boolean previewing;
    public boolean localAudioMuted;
    public boolean allRemoteAudioMuted;
    public boolean localVideoMuted;
    public int clientRole;
    public View localView;
    public final Map<Integer, View> remoteViews = new HashMap<>();
    public final Set<Integer> remoteVideoMuted = new HashSet<>();
    public final Map<Integer, Integer> remoteStreamTypes = new HashMap<>();
    public int[] encoderConfiguration;
    public IVideoSource videoSource;
    public boolean released;

    Engine(long handle) {
      this.handle = handle;
    }
  }

  private static final AtomicLong nextHandle = new AtomicLong(1);
  private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();
  private static final AtomicLong nextUid = new AtomicLong(100000);

  /** The engines created so far and not released, for a run or a test to look at. */
  public static Collection<Engine> engines() {
    return engines.values();
  }

  @Resetter
  public static void reset() {
    engines.clear();
  }

  @Implementation
  protected static void __staticInitializer__() {
    // The native library is not loaded: this class stands in for it.
  }

  @Implementation
  protected static long nativeCreateBriteRelEngine() {
    long handle = nextHandle.getAndIncrement();
    engines.put(handle, new Engine(handle));
    return handle;
  }

  @Implementation
  protected static int nativeInitialize(long handle, String appId, EglBase.Context eglBaseContext,
      IRtcEngineEventHandler eventHandler) {
    Engine engine = engines.get(handle);
    if (engine == null) {
      return ERR_FAILED;
    }
    engine.appId = appId;
    engine.handler = eventHandler;
    return 0;
  }

  @Implementation
  protected static int nativeJoinChannel(long handle, String token, String channelId, String info, int uid) {
    Engine engine = engines.get(handle);
    if (engine == null || engine.channel != null) {
      return ERR_FAILED;
    }
    if (channelId == null || channelId.isEmpty()) {
      return ERR_INVALID_ARGUMENT;
    }
    long joinedAt = SystemClock.uptimeMillis();
    engine.channel = channelId;
    engine.uid = uid != 0 ? uid : (int) nextUid.getAndIncrement();
    int joinedUid = engine.uid;
    if (engine.videoSource != null) {
      engine.videoSource.onStart();
    }
    IRtcEngineEventHandler handler = engine.handler;
    if (handler != null) {
      new Handler(Looper.getMainLooper()).post(() ->
          handler.onJoinChannelSuccess(channelId, joinedUid, (int) (SystemClock.uptimeMillis() - joinedAt)));
    }
    return 0;
  }

  @Implementation
  protected static int nativeLeaveChannel(long handle) {
    Engine engine = engines.get(handle);
    if (engine == null) {
      return ERR_FAILED;
    }
    if (engine.channel == null) {
      return 0;
    }
    engine.channel = null;
    if (engine.videoSource != null) {
      engine.videoSource.onStop();
    }
    IRtcEngineEventHandler handler = engine.handler;
    if (handler != null) {
      new Handler(Looper.getMainLooper()).post(handler::onLeaveChannel);
    }
    return 0;
  }

  @Implementation
  protected static void nativeRelease(long handle) {
    nativeDestroyBriteRelEngine(handle, true);
  }

  @Implementation
  protected static void nativeDestroyBriteRelEngine(long handle, boolean sync) {
    Engine engine = engines.get(handle);
    if (engine == null) {
      return;
    }
    nativeLeaveChannel(handle);
    engines.remove(handle);
    if (engine.videoSource != null) {
      engine.videoSource.onDispose();
    }
    engine.released = true;
  }

  @Implementation
  protected static boolean nativeSetVideoSource(long handle, IVideoSource videoSource) {
    Engine engine = engines.get(handle);
    if (engine == null) {
      return false;
    }
    if (engine.videoSource != null) {
      engine.videoSource.onDispose();
    }
    engine.videoSource = videoSource;
    if (videoSource != null && !videoSource.onInitialize(new VideoFrameConsumerImpl(handle))) {
      engine.videoSource = null;
      return false;
    }
    if (videoSource != null && engine.channel != null) {
      videoSource.onStart();
    }
    return true;
  }

  @Implementation
  protected static int nativeSetupLocalVideo(long handle, View view, int renderMode) {
    Engine engine = engines.get(handle);
    if (engine == null) {
      return ERR_FAILED;
    }
    engine.localView = view;
    return 0;
  }

  @Implementation
  protected static int nativeSetupRemoteVideo(long handle, View view, int renderMode, int uid) {
    Engine engine = engines.get(handle);
    if (engine == null) {
      return ERR_FAILED;
    }
    if (view == null) {
      engine.remoteViews.remove(uid);
    } else {
      engine.remoteViews.put(uid, view);
    }
    return 0;
  }

  @Implementation
  protected static int nativeSetVideoEncoderConfiguration(long handle, int width, int height, int frameRate,
      int bitrate, int orientationMode, int degradationPrefer) {
    Engine engine = engines.get(handle);
    if (engine == null) {
      return ERR_FAILED;
    }
    if (width <= 0 || height <= 0 || frameRate <= 0) {
      return ERR_INVALID_ARGUMENT;
    }
    engine.encoderConfiguration = new int[] {width, height, frameRate, bitrate, orientationMode, degradationPrefer};
    return 0;
  }

  @Implementation
  protected static int nativeSetClientRole(long handle, int role) {
    return set(handle, engine -> engine.clientRole = role);
  }

  @Implementation
  protected static int nativeEnableVideo(long handle) {
    return set(handle, engine -> engine.videoEnabled = true);
  }

  @Implementation
  protected static int nativeDisableVideo(long handle) {
    return set(handle, engine -> engine.videoEnabled = false);
  }

  @Implementation
  protected static int nativeEnableAudio(long handle) {
    return set(handle, engine -> engine.audioEnabled = true);
  }

  @Implementation
  protected static int nativeDisableAudio(long handle) {
    return set(handle, engine -> engine.audioEnabled = false);
  }

  @Implementation
  protected static int nativeStartPreview(long handle) {
    return set(handle, engine -> engine.previewing = true);
  }

  @Implementation
  protected static int nativeStopPreview(long handle) {
    return set(handle, engine -> engine.previewing = false);
  }

  @Implementation
  protected static int nativeMuteLocalAudioStream(long handle, boolean mute) {
    return set(handle, engine -> engine.localAudioMuted = mute);
  }

  @Implementation
  protected static int nativeMuteAllRemoteAudioStreams(long handle, boolean mute) {
    return set(handle, engine -> engine.allRemoteAudioMuted = mute);
  }

  @Implementation
  protected static int nativeMuteLocalVideoStream(long handle, boolean mute) {
    return set(handle, engine -> engine.localVideoMuted = mute);
  }

  @Implementation
  protected static int nativeMuteRemoteVideoStream(long handle, int uid, boolean mute) {
    return set(handle, engine -> {
      if (mute) {
        engine.remoteVideoMuted.add(uid);
      } else {
        engine.remoteVideoMuted.remove(uid);
      }
    });
  }

  @Implementation
  protected static int nativeSetRemoteVideoStreamType(long handle, int uid, int streamType) {
    return set(handle, engine -> engine.remoteStreamTypes.put(uid, streamType));
  }

  private interface Change {
    void apply(Engine engine);
  }

  private static int set(long handle, Change change) {
    Engine engine = engines.get(handle);
    if (engine == null) {
      return ERR_FAILED;
    }
    change.apply(engine);
    return 0;
  }
}
