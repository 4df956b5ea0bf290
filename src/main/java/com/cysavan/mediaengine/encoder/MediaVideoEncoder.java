/*
 * Encodes video as H.264 through a MediaCodec fed by an input Surface instead of byte buffers.
 * prepare creates and starts the codec and its surface. drawVideo then renders each GL texture
 * into that surface on the caller's thread, using an EGL context that shares the caller's
 * textures. release frees the GL objects before the codec and the surface. The EGL context and
 * shader program are made lazily on the first drawn frame, so nothing is drawn before prepare has
 * created the surface.
 */
package com.cysavan.mediaengine.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.view.Surface;

import com.cysavan.mediaengine.gles.ProgramTextureRGBA;
import com.cysavan.mediaengine.gles.core.EglBase;
import com.cysavan.mediaengine.gles.core.GlUtil;

import java.io.IOException;

/**
 * The H.264 track: the renderer draws each frame's texture into the codec's input surface.
 */
public class MediaVideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 25;
    private static final float BPP = 0.25f;

    private final int mWidth;
    private final int mHeight;
    private Surface mSurface;
    private EglBase mEncoderEgl;
    private ProgramTextureRGBA mProgram;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
    }

    @Override
    void prepare() throws IOException {
        mIsEOS = false;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bits per pixel times frames per second times pixels, e.g. 0.25 × 25 × 1280 × 720 =
        // 5,760,000 bit/s, or 12,960,000 bit/s at 1920x1080.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * mWidth * mHeight));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // One key frame each second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    /**
     * Draws the texture (transformed by mvpMatrix) into the encoder's surface, on the calling
     * thread, in a context that shares eglCore's textures.
     */
    public synchronized void drawVideo(int textureId, float[] mvpMatrix, EglBase eglCore) {
        // A frame is dropped unless capturing is on, no stop or pause is pending and prepare has
        // made the input surface.
        if (!mIsCapturing || mRequestStop || mIsPaused || mSurface == null) {
            return;
        }
        if (mEncoderEgl == null) {
            // The shared context is what makes textureId, created in eglCore's context, readable
            // here; its window surface is the codec's input, so each swap hands one frame to the
            // encoder.
            mEncoderEgl = EglBase.create(eglCore.getEglBaseContext());
            mEncoderEgl.createSurface(mSurface);
        }
        mEncoderEgl.makeCurrent();
        if (mProgram == null) {
            mProgram = new ProgramTextureRGBA();
        }
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mProgram.setMatrix(GlUtil.IDENTITY_MATRIX, mvpMatrix);
        mProgram.drawFrame(textureId, GlUtil.IDENTITY_MATRIX);
        mEncoderEgl.setPresentationTime(getPTSUs() * 1000);
        mEncoderEgl.swapBuffers();
        mEncoderEgl.detachCurrent();
        frameAvailableSoon();
    }

    @Override
    protected void signalEndOfInputStream() {
        if (mMediaCodec != null) {
            // With Surface input, end of stream is signalled on the codec itself, since no input
            // buffers are queued by hand.
            mMediaCodec.signalEndOfInputStream();
        }
        mIsEOS = true;
    }

    @Override
    protected void release() {
        // The encoder's context is not current on the drawing thread between frames, so it is
        // made current here to free the program with it.
        synchronized (this) {
            if (mEncoderEgl != null) {
                mEncoderEgl.makeCurrent();
                if (mProgram != null) {
                    mProgram.release();
                    mProgram = null;
                }
                mEncoderEgl.release();
                mEncoderEgl = null;
            }
        }
        // By this point the EGL surface drawing into mSurface is gone, and the Surface is freed
        // only after the base release.
        super.release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}
