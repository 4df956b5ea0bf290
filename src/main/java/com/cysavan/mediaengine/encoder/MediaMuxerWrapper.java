/*
 * Owns one MediaMuxer that writes MPEG-4 to outputPath, and coordinates at most one video and one
 * audio encoder, each of which registers itself from its constructor. prepare, startRecording,
 * pauseRecording and resumeRecording are forwarded to each registered encoder. As each codec
 * reports its output format, its encoder calls addTrack and then start; start counts those calls
 * and starts the muxer when the count reaches encoderCount. Each encoder's release calls stop,
 * which counts down and closes the file at zero. Until start, writeSampleData drops samples.
 */
package com.cysavan.mediaengine.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.miriren.common.utils.XLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records a video and an audio encoder into one MP4 file. The muxer starts once every encoder has
 * its track, and stops when the last one stops. A pause leaves a gap in neither track.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";

    private final String outputPath;
    private final MediaMuxer mediaMuxer;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private int encoderCount;
    private int startedCount;
    private boolean isStarted;

    public MediaMuxerWrapper(String outputPath) throws IOException {
        this.outputPath = outputPath;
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * An encoder of any other type is not recorded and does not change the count.
     */
    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (videoEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            videoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (audioEncoder != null) {
                throw new IllegalArgumentException("Audio encoder already added.");
            }
            audioEncoder = encoder;
        }
        // Recomputed from the two slots, so the count is 0, 1 or 2.
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) videoEncoder.prepare();
        if (audioEncoder != null) audioEncoder.prepare();
    }

    public void startRecording() {
        if (videoEncoder != null) videoEncoder.startRecording();
        if (audioEncoder != null) audioEncoder.startRecording();
    }

    public void stopRecording() {
        if (videoEncoder != null) videoEncoder.stopRecording();
        // The references are cleared once the stop request is sent, so a repeated stopRecording
        // does nothing while the encoders finish on their own threads.
        videoEncoder = null;
        if (audioEncoder != null) audioEncoder.stopRecording();
        audioEncoder = null;
    }

    public void pauseRecording() {
        if (videoEncoder != null) videoEncoder.pauseRecording();
        if (audioEncoder != null) audioEncoder.pauseRecording();
    }

    public void resumeRecording() {
        if (videoEncoder != null) videoEncoder.resumeRecording();
        if (audioEncoder != null) audioEncoder.resumeRecording();
    }

    public synchronized boolean isStarted() {
        return isStarted;
    }

    synchronized int addTrack(MediaFormat format) {
        if (isStarted) {
            throw new IllegalStateException("muxer already started");
        }
        int track = mediaMuxer.addTrack(format);
        XLog.i(TAG, "addTrack %d: %s", track, format.getString(MediaFormat.KEY_MIME));
        return track;
    }

    /**
     * An encoder has its track; the muxer starts when all have. Returns whether it has started.
     */
    synchronized boolean start() {
        // With two encoders, the first call returns false and that encoder waits in drain. The
        // second call makes 2 == 2, which starts the muxer and wakes the first.
        startedCount++;
        if (encoderCount > 0 && startedCount == encoderCount) {
            mediaMuxer.start();
            isStarted = true;
            // Wakes encoders blocked in mMuxer.wait(100) inside drain.
            notifyAll();
        }
        return isStarted;
    }

    /**
     * An encoder is done; the file is closed when all are.
     */
    synchronized void stop() {
        // With two started encoders, the first stop leaves 1 and the second leaves 0, which closes
        // the file.
        startedCount--;
        if (encoderCount > 0 && startedCount <= 0) {
            // A muxer that never started is released without being stopped.
            if (isStarted) {
                mediaMuxer.stop();
            }
            mediaMuxer.release();
            isStarted = false;
            XLog.i(TAG, "recorded %s", outputPath);
        }
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Samples written before the muxer starts are discarded.
        if (isStarted) {
            mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }
}
