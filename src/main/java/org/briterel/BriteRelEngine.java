/*
 * Java wrapper around a native audio/video engine. create makes a native handle and initializes it
 * with a shared EGL context and an event handler. Every instance method then passes that handle
 * and its own arguments to a matching static native method and returns the native result. Enum
 * arguments cross to native code as ordinal() values, so the order in which enum constants are
 * declared is part of the native contract. One static EglBase is shared by all engines made by
 * create; the video setup methods use it to initialize renderer views, and destroy or
 * destoryBriteRelEngine release the native engine before giving the shared base back.
 */
package org.briterel;

import android.content.Context;
import android.opengl.EGLContext;
import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.View;

public class BriteRelEngine {
  /**
   * Native engine handle from nativeCreateBriteRelEngine; it is set only in the constructor and is
   * the first argument of every per-engine native call.
   */
  private long handle;
  /**
   * Process-wide EGL base. The first create builds it, and destroy or destoryBriteRelEngine of the
   * last engine made by create clears it. It is null in between.
   */
  private static  @Nullable EglBase eglBase = null;
  /**
   * Number of engines from create that still hold eglBase; each create adds one, and the first
   * teardown of each such engine subtracts one. Example: two creates give 2, destroying one leaves
   * 1 and keeps the base, and destroying the other reaches 0 and releases it.
   */
  private static int eglBaseUsers = 0;
  /**
   * True only for engines made by create, until their first teardown; engines built directly with
   * the constructor keep it false and never change eglBaseUsers.
   */
  private boolean holdsEglBase = false;

  static {
      // Runs once at class initialization, so the native methods below are bound before any of
      // them, including nativeCreateBriteRelEngine, is called.
      System.loadLibrary("briterel_so");
  }
  /**
   * Package-private; wraps an existing handle without taking part in the shared EGL base count.
   */
  BriteRelEngine(long handle){
    this.handle = handle;
  }
  /**
   * Order matters: ContextUtils gets the context before native code runs, and the native engine is
   * created. The shared base is built only when none exists, on the first call or after the last
   * holder released it, and YuvConverter is pointed at that same base. The native side is then
   * initialized with the base's context and the handler, and the new engine is counted as a
   * holder.
   */
  public static BriteRelEngine create(Context context, String appId, IRtcEngineEventHandler handler){
      ContextUtils.initialize(context);
      long handle = nativeCreateBriteRelEngine();
      if(eglBase == null){
        eglBase = EglBase.create();
        YuvConverter.setEglBase(eglBase);
      }
      // eglBase is non-null here on both paths above.
      nativeInitialize(handle, appId, eglBase.getEglBaseContext(), handler);
      BriteRelEngine engine = new BriteRelEngine(handle);
      engine.holdsEglBase = true;
      eglBaseUsers++;
      return engine;
  }

    @Nullable
    public static EGLContext getEGLContext() {
      if(eglBase instanceof EglBase14)
          return ((EglBase14.Context) eglBase.getEglBaseContext()).getRawContext();
      else
          return null;
  }

  /**
   * Returns a SurfaceViewRenderer; setupLocalVideo and setupRemoteVideo cast canvas views to that
   * type, so views passed to them should come from here.
   */
  public static SurfaceView CreateRendererView(Context context){
      return new SurfaceViewRenderer(context);
  }

    public int setLogFile(String  logPath) {
        return nativeSetLogFile(handle, logPath);
    }

    public int setLoginServer(String pull_addr) {
        return nativeSetLoginServer(handle, pull_addr);
    }
    public int setParameters(String parameters) {
        return nativeSetParameters(handle, parameters);
    }

    public byte[] packetizerSeiData(int channelIndex, String seiData){
        return nativePacketizerSeiData(handle, channelIndex, seiData);
    }

   public byte[] parseSeiData(int payload_type, byte[] encodedFrame, int frameSize){
        return nativeParseSeiData(handle, payload_type, encodedFrame, frameSize);
    }

    /**
     * frameType goes to native code as its ordinal: VIDEO_CUSTOM_FRAME_UNKNOWN is 0 and
     * VIDEO_CUSTOM_FRAME_H264_SEI is 1.
     */
    public int  pushVideoCustomData(VideoCustomFrameType frameType,
                                    byte[] dataBuf, int length){
        return nativePushVideoCustomData(handle, frameType.ordinal(), dataBuf, length);
    }

    /**
     * type is sent as AudioFrameType.ordinal(); the timestamp and format fields pass through
     * unchanged.
     */
    public int pushExternalAudioFrame(AudioFrameType type, byte[] audio_frame, long timestamps,
                                int sample_rate, int channels, int bytes_per_sample){
        return nativePushExternalAudioFrame(handle,type.ordinal(), audio_frame, timestamps,
                sample_rate, channels, bytes_per_sample);
      }

    public String getSdkVersion(){
        return nativeGetVersion(handle);
    }

    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels){
        return nativeSetExternalAudioSource(handle, enabled, sampleRate, channels);
    }

    /**
     * Flattens the configuration into six ints: width and height from dimensions, frameRate,
     * bitrate, and the ordinals of orientationMode and degradationPrefer.
     */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration){
        return nativeSetVideoEncoderConfiguration(handle,
                configuration.dimensions.width, configuration.dimensions.height,
                configuration.frameRate,configuration.bitrate,
                configuration.orientationMode.ordinal(), configuration.degradationPrefer.ordinal());
    }
    /**
     * Unlike most setters here, this returns the native boolean result rather than an int code.
     */
    public boolean setVideoSource(IVideoSource videoSource){
        return nativeSetVideoSource(handle, videoSource);
    }
    public int setClientRole(int role){
        return nativeSetClientRole(handle, role);
    }
    public int registerVideoEncodedObserver(IRtcVideoEncodedObserver encodedObserver){
        return nativeRegisterVideoEncodedObserver(handle, encodedObserver);
    }
    public int registerVideoFrameObserver(IRtcVideoFrameObserver observer){
        return nativeRegisterVideoFrameObserver(handle, observer);
    }
    public int registerAudioFrameObserver(IRtcAudioFrameObserver observer){
        return nativeRegisterAudioFrameObserver(handle, observer);
    }

    /**
     * When the canvas has a view, it is initialized as a SurfaceViewRenderer on the shared EGL
     * context before native code receives it, which needs eglBase to be non-null, that is, a live
     * engine from create. A null view skips initialization and is passed on as null.
     */
    public int setupLocalVideo(VideoCanvas videoCanvas){
        if(videoCanvas.view!=null)
          ((SurfaceViewRenderer)videoCanvas.view).init(eglBase.getEglBaseContext(), null);
        return nativeSetupLocalVideo(handle,videoCanvas.view, videoCanvas.renderMode);
    }

    /**
     * Same view preparation as setupLocalVideo, plus the canvas uid that selects the remote
     * stream.
     */
    public int setupRemoteVideo(VideoCanvas videoCanvas){
        if(videoCanvas.view!=null)
          ((SurfaceViewRenderer)videoCanvas.view).init(eglBase.getEglBaseContext(), null);
        return nativeSetupRemoteVideo(handle,videoCanvas.view,videoCanvas.renderMode, videoCanvas.uid);
    }

    public int startPreview() {
        return nativeStartPreview(handle);
    }
    public int stopPreview() {
        return nativeStopPreview(handle);
    }
    public int enableVideo(){
        return nativeEnableVideo(handle);
    }
    public int enableLocalVideo(boolean enable){
        return nativeEnableLocalVideo(handle, enable);
    }
    public int disableVideo(){
        return nativeDisableVideo(handle);
    }
    public int enableAudio(){
        return nativeEnableAudio(handle);
    }
    public int enableLocalAudio(boolean enable){
        return nativeEnableLocalAudio(handle, enable);
    }
    public int disableAudio(){
        return nativeDisableAudio(handle);
    }
    public int enableEncryption(boolean enable){
        return nativeEnableEncryption(handle, enable);
    }
    public int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad){
        return nativeEnableAudioVolumeIndication(handle, interval,smooth, report_vad);
    }

    public int adjustRecordingSignalVolume(int volume){
        return nativeAdjustRecordingSignalVolume(handle, volume);
    }
    public int adjustPlaybackSignalVolume(int volume){
        return nativeAdjustPlaybackSignalVolume(handle, volume);
    }
    public int createDataStream(boolean reliable, boolean ordered){
        return nativeCreateDataStream(handle, reliable, ordered);
    }
    public int switchCamera(){
        return nativeSwitchCamera(handle);
    }
    public int resumeAudioMixing(){
        return nativeResumeAudioMixing(handle);
    }
    public int pauseAudioMixing(){
        return nativePauseAudioMixing(handle);
    }
    public int setDefaultMuteAllRemoteVideoStreams(boolean mute){
        return  nativeSetDefaultMuteAllRemoteVideoStreams(handle, mute);
    }
    public int setDefaultMuteAllRemoteAudioStreams(boolean mute){
        return  nativeSetDefaultMuteAllRemoteAudioStreams(handle, mute);
    }
    public int muteLocalVideoStream(boolean mute){
        return nativeMuteLocalVideoStream(handle, mute);
    }
    public int muteRemoteVideoStream(int uid, boolean mute){
        return nativeMuteRemoteVideoStream(handle, uid, mute);
    }
    public int muteAllRemoteVideoStreams(boolean mute){
        return nativeMuteAllRemoteVideoStreams(handle, mute);
    }

    public int muteLocalAudioStream(boolean mute){
        return nativeMuteLocalAudioStream(handle, mute);
    }
    public int muteRemoteAudioStream(int uid, boolean mute){
        return nativeMuteRemoteAudioStream(handle, uid, mute);
    }
    public int muteAllRemoteAudioStreams(boolean mute){
        return nativeMuteAllRemoteAudioStreams(handle, mute);
    }

    /**
     * Static native call that takes no engine handle; the returned native value is wrapped in a
     * new VideoSource.
     */
    public VideoSource createVideoSource(boolean isscreencast, boolean alignTimestamps){
        return new VideoSource(nativeCreateVideoSource(isscreencast, alignTimestamps));
    }


    public int enableDualStreamMode(boolean enabled){
        return nativeEnableDualStreamMode(handle, enabled);
    }
    /**
     * Passes the four config fields as ints. A null config fails before the native call, and the
     * catch block rethrows any exception unchanged, so it reaches the caller as is.
     */
    public int enableDualStreamMode(boolean enabled, SimulcastStreamConfig config){
        try {
            return nativeEnableDualStreamModeConfig(handle, enabled, config.width,config.height, config.frameRate,config.bitrate);
        }catch (Exception exp){
            throw exp;
        }
    }
    /**
     * streamType is sent as its ordinal: REMOTE_VIDEO_STREAM_HIGH is 0, LOW is 1 and AUTO is 2.
     */
    public int setRemoteVideoStreamType(int uid, RemoteVideoStreamType streamType){
        return nativeSetRemoteVideoStreamType(handle, uid, streamType.ordinal());
    }
    public int setRemoteDefaultVideoStreamType(RemoteVideoStreamType streamType){
        return nativeSetRemoteDefaultVideoStreamType(handle, streamType.ordinal());
    }

    public int joinChannel(String token, String channelId,
                  String info, int uid){
        return nativeJoinChannel(handle,token,channelId, info, uid);
    }
    /**
     * Before the native leave, removes every pending callback and message on TextureBufferImpl's
     * to-I420 handler and releases its YuvConverter; each step is skipped when that object is
     * null.
     */
    public int leaveChannel(){
        if (TextureBufferImpl.getToI420Handler() != null) {
            TextureBufferImpl.getToI420Handler().removeCallbacksAndMessages(null);
        }
        if (TextureBufferImpl.getYuvConverter() != null) {
            TextureBufferImpl.getYuvConverter().release();
        }
        return nativeLeaveChannel(handle);
  }

    public void destroy(){
        // Releases the native engine first, then the static EGL base once no engine made by
        // create still uses it.
        nativeRelease(handle);
    releaseSharedEglBase();
  }

    /**
     * Clearing holdsEglBase before the decrement makes a second teardown of the same engine return
     * early instead of counting down twice. The base is released and set to null only when the
     * count reaches zero, so the next create builds a fresh one.
     */
    private void releaseSharedEglBase() {
        if (!holdsEglBase) {
            return;
        }
        holdsEglBase = false;
        if (--eglBaseUsers == 0 && eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }
    public void destoryBriteRelEngine(boolean sync){
        // Same teardown as destroy but through nativeDestroyBriteRelEngine. The sync flag is handed
        // to native code unchanged.
        nativeDestroyBriteRelEngine(handle,sync);
        releaseSharedEglBase();
    }

    /**
     * Static native call that wraps the sink and returns its native id as a long, without using
     * the engine handle.
     */
    public long wrapSink(VideoSink sink){
        return nativeWrapSink(sink);
    }


    /**
     * Produces the handle stored in each engine; the per-engine native methods below take it as
     * their first argument.
     */
    private static native long nativeCreateBriteRelEngine();

    private static native int nativeSetLogFile(long  handle, String  logPath);
    private static native int nativeSetLoginServer(long  handle, String ipAddr) ;
    private static native int nativeSetParameters (long  handle, String parameters);
    private static native byte[] nativePacketizerSeiData (long  handle,int channelIndex, String seiData);
    private static native byte[] nativeParseSeiData (long  handle,int payload_type, byte[] seiData, int frameSize);
    private static native int nativePushVideoCustomData(long  handle,int frame_type, byte[] buf, int length);

    private static native int nativePushExternalAudioFrame(long  handle, int type, byte[] audio_frame, long timestamp,
                                                    int sample_rate, int channels, int bytes_per_sample);
    private static native int nativeSetExternalAudioSource(long  handle, boolean enabled, int sampleRate, int channels);
    private static native String nativeGetVersion(long  handle);
    private static native int nativeRegisterVideoEncodedObserver(long handle, IRtcVideoEncodedObserver encodedObserver);
    private static native int nativeRegisterVideoFrameObserver(long handle,IRtcVideoFrameObserver  videoFrameObserver);
    private static native int nativeRegisterAudioFrameObserver(long handle,IRtcAudioFrameObserver  audioFrameObserver);
    private static native boolean  nativeSetVideoSource(long handle, IVideoSource videoSource);
    private static native int nativeSetClientRole(long handle,int role);
    private static native int nativeSetVideoEncoderConfiguration(long handle,
                                                          int width, int height, int frameRate,
                                                          int bitrate, int orientationMode, int degradationPrefer);
    /**
     * Receives the same EglBase.Context that setupLocalVideo and setupRemoteVideo use to
     * initialize renderer views.
     */
    private static native int nativeInitialize(long handle, String appId, EglBase.Context eglBaseContext,
                                               IRtcEngineEventHandler eventHandler);
    private static native long nativeCreateVideoSource(boolean isScreencast, boolean alignTimestamps);
    private static native int nativeSetupLocalVideo(long handle, View videoCanvas, int renderMode);
    private static native int nativeSetupRemoteVideo(long handle, View videoCanvas,int renderMode, int uid);
    private static native int nativeEnableDualStreamMode(long handle, boolean enabled);
    private static native int nativeEnableDualStreamModeConfig(long handle, boolean enabled,
                                                        int width, int height, int frameRate, int bitrate);
    private static native int nativeSetRemoteVideoStreamType(long handle,int uid , int streamType);
    private static native int nativeSetRemoteDefaultVideoStreamType(long handle,int streamType);
    private static native int nativeStartPreview(long handle);
    private static native int nativeStopPreview(long handle);
    private static native int nativeEnableVideo(long handle);
    private static native int nativeEnableLocalVideo(long handle, boolean enable);
    private static native int nativeDisableVideo(long handle);
    private static native int nativeEnableAudioVolumeIndication(long handle,
                                                   int interval, int smooth, boolean report_vad);
    private static native int nativeAdjustRecordingSignalVolume(long handle,int volume);
    private static native int nativeAdjustPlaybackSignalVolume(long handle,int volume);
    private static native int nativeEnableAudio(long handle);
    private static native int nativeEnableLocalAudio(long handle,boolean enabled);
    private static native int nativeDisableAudio(long handle);
    private static native int nativeEnableEncryption(long handle,boolean enable);
    private static native int nativeCreateDataStream(long handle,boolean reliable, boolean ordered);
    private static native int nativeResumeAudioMixing(long handle);
    private static native int nativePauseAudioMixing(long handle);
    private static native int nativeSwitchCamera(long handle);

    private static native int nativeMuteLocalVideoStream(long handle,boolean mute);
    private static native int nativeMuteRemoteVideoStream(long handle,int uid, boolean mute);
    private static native int nativeMuteAllRemoteVideoStreams(long handle,boolean mute);

    private static native int nativeSetDefaultMuteAllRemoteAudioStreams(long handle,boolean mute);
    private static native int nativeSetDefaultMuteAllRemoteVideoStreams(long handle,boolean mute);
    private static native int nativeMuteLocalAudioStream(long handle,boolean mute);
    private static native int nativeMuteRemoteAudioStream(long handle,int uid, boolean mute);
    private static native int nativeMuteAllRemoteAudioStreams(long handle,boolean mute);

    private static native int nativeJoinChannel(long handle,String token, String channelId,
                                                 String info,int uid);
    private static native int nativeLeaveChannel(long handle);
    private static native void nativeRelease(long handle);
    private static native void nativeDestroyBriteRelEngine(long handle, boolean sync);

    private static native void nativeAddSink(long handle,long sink_id);
    private static native void nativeRemoveSink(long handle,long sink_id);

    private static native long nativeWrapSink(VideoSink sink);
    private static native void nativeFreeSink(long sink_id);
}
