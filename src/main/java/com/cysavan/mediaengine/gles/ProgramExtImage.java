/*
 * Draws a bitmap with alpha blending, passing positions straight to gl_Position with no matrix.
 * showExtImage decodes the image for an ExtImageInfo from a file path or a resource id. It uploads
 * the image once as a texture, caches it per info object, and selects it. The no-argument
 * drawFrame then draws the selected texture, and release deletes the program and every cached
 * texture.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.drasarex.gameplaylib.Game;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.entity.ExtImageInfo;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.publiclib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ProgramExtImage extends Program {

    private static final String vertexShaderCode =
            "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "    gl_Position = aPosition;\n"+
                    "    vTextureCoord = aTextureCoord;\n" +
                    "}\n";

    private static final String fragmentShaderCode =
            "precision mediump float;\n"+
                    "varying vec2 vTextureCoord;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"+
                    "}\n";
    private int mPositionHandle;
    private int mTexCoorHandle;
    private int mMVPMatrixHandle;



    /**
     * Texture drawn by drawFrame(); while it is 0, nothing is drawn.
     */
    protected int curTextureId = 0;
    private Context mContext;


    /**
     * Cache from image description to texture id; lookups depend on ExtImageInfo's equals and
     * hashCode.
     */
    private Map<ExtImageInfo,Integer> textureMap = new HashMap<>();
    public ProgramExtImage(Context context) {
        super(vertexShaderCode, fragmentShaderCode);
        mContext = context;
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dFull();
    }

    public void showExtImage(ExtImageInfo imageInfo){

        // Only a miss decodes and uploads. A failed decode or upload stores nothing, so the same
        // info is tried again on the next call.
        if(!textureMap.containsKey(imageInfo)) {
            Bitmap bitmap = null;

            // A non-empty path takes priority over the resource id, and -1 marks no resource.
            if(StringUtils.isNotEmpty(imageInfo.imgPath)){
                bitmap = BitmapFactory.decodeFile(imageInfo.imgPath);
            }else if(imageInfo.imgDrawable != -1){
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), imageInfo.imgDrawable);
            }

            if (bitmap != null) {
                XLog.i(TAG, "create Ext bitmap : w-%d h-%d",bitmap.getWidth(),bitmap.getHeight());
                try {
                    int textureId = GlUtil.createImageTexture(bitmap);
                    XLog.i(TAG, "createExtImageTexture: %d", textureId);
                    // The bitmap is recycled once GlUtil has built the texture from it.
                    bitmap.recycle();
                    textureMap.put(imageInfo, textureId);
                }catch (Exception e){
                    XLog.e(TAG, "createExtImageTexture exception: ", e.toString());
                    e.printStackTrace();
                }
            } else {
                XLog.e(TAG, "create bitmap failed: %s", imageInfo.imgPath);
            }
        }

        // On failure curTextureId keeps the texture that was selected before.
        if(textureMap.containsKey(imageInfo)) {
            curTextureId = textureMap.get(imageInfo);
        }
    }


    protected void getLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkGlError("vPosition");
        mTexCoorHandle = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GlUtil.checkGlError("aTexCoor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");
    }


    /**
     * The inherited entry point draws nothing here; drawing goes through the no-argument
     * drawFrame.
     */
    @Override
    public void drawFrame(float[] texMatrix) {

    }

    public void drawFrame() {
        if (curTextureId == 0) {
            return;
        }
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, turned off again at the end so that later draws are not
        // affected.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GlUtil.checkGlError("icon glUseProgram");



        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(
                mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, mDrawable2d.vertexArray());
        GlUtil.checkGlError("icon glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(mTexCoorHandle);
        GLES20.glVertexAttribPointer(
                mTexCoorHandle, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.texCoordArray());
        GlUtil.checkGlError("icon glVertexAttribPointer texture");

        // sTexture is never set, so it keeps its default of unit 0, which is why the texture is
        // bound on GL_TEXTURE0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        Game.Instance().bindTextureOutGame(GLES20.GL_TEXTURE_2D, curTextureId);
        GlUtil.checkGlError("icon glBindTexture");

        // A triangle strip over the drawable's vertices. The strides 12 and 8 above match three
        // position floats and two texture-coordinate floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.vertexCount());
        GlUtil.checkGlError("icon glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoorHandle);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        // Deletes each cached texture id before the handle is set to -1.
        for (Map.Entry<ExtImageInfo, Integer> entry : textureMap.entrySet()) {
            GlUtil.deleteTextureObject(entry.getValue());
        }
        mProgramHandle = -1;
    }
}
