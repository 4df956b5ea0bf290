package com.cysavan.mediaengine.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.Extensions;
import com.cysavan.mediaengine.gles.core.GlUtil;

import java.nio.FloatBuffer;

/**
 * A GL program from two raw shader resources that draws the three planes of a YUV (I420) frame
 * on the full quad. beforeDraw lets a subclass set its own uniforms first.
 */
public abstract class AbstractFilter {

    private static final float[] VERTEX = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // Frame row 0 is the top of the picture.
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final String[] SAMPLERS = {"sampler_y", "sampler_u", "sampler_v"};

    protected final int mProgram;
    protected final int vPosition;
    protected final int vCoord;
    private final FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(VERTEX);
    private final FloatBuffer textureBuffer = GlUtil.createFloatBuffer(TEXTURE);

    public AbstractFilter(Context context, int vertexShaderId, int fragmentShaderId) {
        mProgram = GlUtil.createProgram(Extensions.readTextFileFromResource(context, vertexShaderId),
                Extensions.readTextFileFromResource(context, fragmentShaderId));
        vPosition = GLES20.glGetAttribLocation(mProgram, "vPosition");
        vCoord = GLES20.glGetAttribLocation(mProgram, "vCoord");
    }

    protected abstract void beforeDraw();

    /**
     * Draws the frame whose Y, U and V planes are in yuvTextures, in the current viewport.
     */
    public void onDraw(int[] yuvTextures) {
        GLES20.glUseProgram(mProgram);
        GLES20.glEnableVertexAttribArray(vPosition);
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(vCoord);
        GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        for (int i = 0; i < SAMPLERS.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, SAMPLERS[i]), i);
        }
        beforeDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError("AbstractFilter draw");
        GLES20.glDisableVertexAttribArray(vPosition);
        GLES20.glDisableVertexAttribArray(vCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
    }
}
