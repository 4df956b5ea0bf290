/*
 * Reuses the RGBA drawing, passing a fragment shader with an external sampler and the OES target.
 * The constructor makes its own texture, and getOESTextureId hands its id out, for example to
 * build a SurfaceTexture. drawFrame draws that texture with the given matrix.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES11Ext;

import com.cysavan.mediaengine.gles.core.GlUtil;

/**
 * Owns an external (OES) texture, the target of a SurfaceTexture, and draws it on the full quad.
 */
public class ProgramTextureOES extends ProgramTextureRGBA {

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external extension, declared here before any
     * other statement.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public ProgramTextureOES() {
        super(FRAGMENT_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // Needs a current GL context, like the program built just before it.
        mTextureIds = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public int getOESTextureId() {
        return mTextureIds[0];
    }

    @Override
    public void drawFrame(float[] texMatrix) {
        // Always draws its own texture; no other id is ever passed.
        drawFrame(mTextureIds[0], texMatrix);
    }
}
