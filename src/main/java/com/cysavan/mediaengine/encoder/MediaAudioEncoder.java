/*
 * Encodes mono 16-bit microphone audio at 44100 Hz into an AAC-LC track. prepare configures and
 * starts the codec and reports onPrepared. startRecording then starts one capture thread, which
 * reads 1024-sample chunks, passes them to the base class's encode and wakes the drain thread
 * after each chunk. When no AudioRecord can be created or initialized, the loop feeds zero-filled
 * chunks paced by sleep instead, so the track still advances in time.
 */
package com.cysavan.mediaengine.encoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.miriren.common.utils.XLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The AAC track: the microphone's PCM, read on a thread of its own, goes into the codec. Without
 * a microphone (or its permission) the track is silence, so the file still gets its audio.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * One chunk of 1024 mono 16-bit samples is 2048 bytes, which is the read size and the direct
     * buffer size below.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    private Thread audioThread;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        mIsEOS = false;
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    @Override
    void startRecording() {
        super.startRecording();
        // Guards against a second startRecording starting a second capture thread; release clears
        // the field so that a later start can create one again.
        if (audioThread == null) {
            audioThread = new Thread(this::capture, "AudioCapture");
            audioThread.start();
        }
    }

    @Override
    protected void release() {
        audioThread = null;
        super.release();
    }

    @SuppressLint("MissingPermission")
    private void capture() {
        AudioRecord audioRecord = null;
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLES_PER_FRAME * 2 * 4));
            // An AudioRecord that is built but not initialized is released and treated like a
            // missing microphone.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            XLog.e(TAG, "AudioRecord: " + e);
            audioRecord = null;
        }
        if (audioRecord == null) {
            XLog.e(TAG, "no microphone: recording silence");
        } else {
            audioRecord.startRecording();
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
        // Integer milliseconds per chunk: 1024 * 1000 / 44100 = 23 ms, the pause between silent
        // chunks.
        long frameMs = SAMPLES_PER_FRAME * 1000L / SAMPLE_RATE;
        try {
            // The loop stops once capture ends, a stop is requested, or encode has queued
            // end-of-stream.
            while (mIsCapturing && !mRequestStop && !mIsEOS) {
                buffer.clear();
                int read;
                if (audioRecord != null) {
                    read = audioRecord.read(buffer, SAMPLES_PER_FRAME * 2);
                } else {
                    // put moves the position to 2048, so it is reset to 0 before encoding.
                    buffer.put(new byte[SAMPLES_PER_FRAME * 2]);
                    read = SAMPLES_PER_FRAME * 2;
                    Thread.sleep(frameMs);
                }
                // While paused, chunks are still read, which keeps the microphone drained, but
                // they are discarded instead of encoded.
                if (read > 0 && !mIsPaused) {
                    buffer.position(0);
                    buffer.limit(read);
                    encode(buffer, read, getPTSUs());
                    frameAvailableSoon();
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            // The recorder is stopped and released even when the loop exits through an interrupt.
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
        }
    }
}
