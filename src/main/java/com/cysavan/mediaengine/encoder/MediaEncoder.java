/*
 * Base class for one recording track. The constructor registers with the muxer, starts a drain
 * thread running run(), and blocks until that thread has reset its flags. Subclasses queue input
 * through encode and then call frameAvailableSoon, which counts a drain request; the thread wakes
 * on mSync and moves codec output into the muxer. On a stop request the thread drains, queues
 * end-of-stream, drains until it arrives, and then releases the codec along with this encoder's
 * share of the muxer. The capture, stop and pause flags are changed under mSync.
 */
package com.cysavan.mediaengine.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.miriren.common.utils.XLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec whose output a thread of its own drains into the
 * MediaMuxerWrapper. Presentation times leave out the paused spans.
 */
public abstract class MediaEncoder implements Runnable {
    /**
     * Each dequeue waits at most 10 ms.
     */
    private static final int TIMEOUT_USEC = 10000;

    protected final String TAG = getClass().getSimpleName();

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final Object mSync = new Object();
    protected final MediaMuxerWrapper mMuxer;
    protected final MediaEncoderListener mListener;
    protected MediaCodec mMediaCodec;
    protected volatile boolean mIsCapturing;
    protected volatile boolean mRequestStop;
    protected volatile boolean mIsPaused;
    protected boolean mIsEOS;
    /**
     * Pending drain requests: frameAvailableSoon adds one and each pass of run takes one.
     */
    private int mRequestDrain;
    private boolean mMuxerStarted;
    /**
     * Stays -1 until the codec's first output format adds the track.
     */
    private int mTrackIndex = -1;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Total microseconds spent paused, subtracted from every timestamp.
     */
    private long pausedUs;
    private long pauseStartUs;
    /**
     * Timestamp of the last written sample; getPTSUs never returns less, so the muxer sees times
     * that do not decrease.
     */
    private long prevOutputPTSUs;

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        if (muxer == null) throw new NullPointerException("MediaMuxerWrapper is null");
        mMuxer = muxer;
        mListener = listener;
        muxer.addEncoder(this);
        synchronized (mSync) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                // The drain thread cannot notify before this wait, because it needs mSync, which
                // the constructor holds until wait releases it.
                mSync.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (mSync) {
            // A stop before start, or a repeated stop, is ignored.
            if (!mIsCapturing || mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    void pauseRecording() {
        synchronized (mSync) {
            if (!mIsPaused) {
                mIsPaused = true;
                // Paused at 10 s and resumed at 13 s adds 3,000,000 µs, so a sample at real time
                // 14 s is stamped 11 s.
                pauseStartUs = System.nanoTime() / 1000;
            }
        }
    }

    void resumeRecording() {
        synchronized (mSync) {
            if (mIsPaused) {
                pausedUs += System.nanoTime() / 1000 - pauseStartUs;
                mIsPaused = false;
            }
        }
    }

    /**
     * Tells the drain thread that output is coming; false once the encoder is stopping.
     */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (mSync) {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notify();
        }
        while (true) {
            boolean localRequestStop;
            boolean localRequestDrain;
            synchronized (mSync) {
                localRequestStop = mRequestStop;
                // Only one request is taken per pass, so three queued requests lead to three
                // drains with no waiting in between.
                localRequestDrain = mRequestDrain > 0;
                if (localRequestDrain) mRequestDrain--;
            }
            // Pending output is drained first, then end-of-stream is queued, then the final drain
            // runs until the end-of-stream buffer arrives, and only then is everything released.
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (mSync) {
                    try {
                        // Sleeps until frameAvailableSoon, startRecording or stopRecording calls
                        // notifyAll.
                        mSync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        // Marking the encoder stopped makes later frameAvailableSoon calls return false.
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    protected void release() {
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                XLog.e(TAG, "release: " + e);
            }
            mMediaCodec = null;
        }
        if (mMuxerStarted) {
            mMuxerStarted = false;
        }
        // Every encoder's release calls the muxer's stop once, which counts down toward closing
        // the file.
        mMuxer.stop();
        if (mListener != null) {
            mListener.onStopped(this);
        }
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /**
     * Queues raw input (audio); a null buffer marks the end of the stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        // Input that arrives after capture has ended, or after release, is dropped.
        if (!mIsCapturing || mMediaCodec == null) return;
        int inputIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        // If no input buffer frees up within 10 ms, this chunk is dropped.
        if (inputIndex < 0) return;
        ByteBuffer input = mMediaCodec.getInputBuffer(inputIndex);
        input.clear();
        if (buffer != null) {
            input.put(buffer);
        }
        // A length of 0 or less queues end-of-stream and sets mIsEOS, which ends the audio capture
        // loop and makes drain wait for the final buffer.
        if (length <= 0) {
            mIsEOS = true;
            mMediaCodec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            mMediaCodec.queueInputBuffer(inputIndex, 0, length, presentationTimeUs, 0);
        }
    }

    /**
     * Moves the encoded output into the muxer; the first format change adds the track.
     */
    protected void drain() {
        if (mMediaCodec == null) return;
        int tries = 0;
        while (mIsCapturing) {
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before end-of-stream, drain gives up after the sixth empty wait of about 10 ms
                // each. After end-of-stream it keeps polling until the end-of-stream buffer comes
                // out.
                if (!mIsEOS && ++tries > 5) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) throw new RuntimeException("format changed twice");
                MediaFormat format = mMediaCodec.getOutputFormat();
                mTrackIndex = mMuxer.addTrack(format);
                mMuxerStarted = true;
                // While the other encoder has no track yet, this thread waits on the muxer,
                // polling every 100 ms, until start notifies it.
                if (!mMuxer.start()) {
                    synchronized (mMuxer) {
                        while (!mMuxer.isStarted()) {
                            try {
                                mMuxer.wait(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer encoded = mMediaCodec.getOutputBuffer(index);
                // Codec config data travels in the track format, so it is not written as a sample.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && mMuxerStarted && encoded != null) {
                    // The codec's timestamp is replaced with the pause-adjusted current time when
                    // the sample is written.
                    mBufferInfo.presentationTimeUs = getPTSUs();
                    mMuxer.writeSampleData(mTrackIndex, encoded, mBufferInfo);
                    prevOutputPTSUs = mBufferInfo.presentationTimeUs;
                }
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // End-of-stream output ends capture, which stops this loop and any further
                    // encode.
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Now, less the time spent paused, and never before the previous sample.
     */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000 - pausedUs;
        return Math.max(result, prevOutputPTSUs);
    }
}
