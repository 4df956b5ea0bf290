/*
 * Draws a textured quad for a marker in 3D. updateMarkerInfo converts the MarkerInfo's screen
 * point, angles and size into the inherited mvMatrix and selects a texture loaded from the
 * marker's image path. drawFrame draws the selected texture with alpha blending through the matrix
 * from getFinalMatrix. Each path is decoded and uploaded once and kept until release deletes all
 * of them. Subclasses reuse drawFrame by setting curTextureId and mvMatrix themselves.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drasarex.gameplaylib.Game;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.mediaengine.vslam.MarkerInfo;

import java.util.HashMap;
import java.util.Map;

public class ProgramImage extends Program {
    private static final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n"+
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
     * Texture used by drawFrame; while it is 0, drawFrame returns without drawing.
     */
    protected int curTextureId;
    protected Context mContext;

    /**
     * Cache from image path to texture id, so each path is decoded only once.
     */
    private final Map<String,Integer> textureMap = new HashMap<>();
    public ProgramImage(Context ctx) {
        super(vertexShaderCode, fragmentShaderCode);
        mContext = ctx;
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dFull();
    }


    public void updateMarkerInfo(MarkerInfo mark){
        if(mark == null )return;

        // Pixel position to -1..1 with y flipped, so the preview's center maps to (0,0); x is then
        // scaled by the preview aspect.
        float aspect = mark.preWidth * 1.0f / mark.preHeight;
        float x =  mark.screenPoints[0]/mark.preWidth * 2 - 1;
        float y =  1 - mark.screenPoints[1]/mark.preHeight * 2;

        Matrix.translateM(mvMatrix, 0, x * aspect, y, -MediaEngineConstant.PROJECT_MATRIX_FAR+10);
        // The texture's own rotation is added to the marker's z angle, and the y and x rotations
        // follow.
        Matrix.rotateM(mvMatrix, 0, -mark.angle[0]-mark.textureRotation, 0, 0, 1);
        Matrix.rotateM(mvMatrix, 0, -mark.angle[1], 0, 1, 0);
        Matrix.rotateM(mvMatrix, 0, mark.angle[2], 1, 0, 0);
        // Icons scale uniformly by aspect*2*radius/ratio[0]. Other types scale width and height
        // separately, each from the texture size over ratio[0], with only the width multiplied by
        // aspect. For textureWidth=200, textureHeight=100, ratio[0]=100 and aspect 1.78, the scale
        // is 3.56 by 1.0.
        if(mark.type == MarkerInfo.MarkType.MARK_ICON.ordinal()) {
            float ratio = aspect * (2f * mark.radius) /mark.ratio[0];
            Matrix.scaleM(mvMatrix,0,ratio,ratio,1.0f);
        }else{
            float ratioW = mark.textureWidth / mark.ratio[0];
            float ratioH = mark.textureHeight / mark.ratio[0];
            Matrix.scaleM(mvMatrix,0,ratioW*aspect,ratioH,1.0f);
        }

        // A miss decodes the file and uploads it. On any failure nothing is cached, so the path is
        // tried again on the next call and curTextureId keeps its old value.
        if(!textureMap.containsKey(mark.imgPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mark.imgPath);
            if (bitmap != null) {
                XLog.i(TAG, "create bitmap : w-%d h-%d",bitmap.getWidth(),bitmap.getHeight());
                try {
                    int textureId = GlUtil.createImageTexture(bitmap);
                    XLog.i(TAG, "createImageTexture: %d", textureId);
                    textureMap.put(mark.imgPath, textureId);
                }catch (Exception e){
                    XLog.e(TAG, "createImageTexture exception: ", e.toString());
                    e.printStackTrace();
                }
            } else {
                XLog.e(TAG, "create bitmap failed: %s", mark.imgPath);
            }
        }

        if(textureMap.containsKey(mark.imgPath)) {
            curTextureId = textureMap.get(mark.imgPath);
        }
    }

    @Override
    protected void getLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkGlError("vPosition");
        mTexCoorHandle = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GlUtil.checkGlError("aTexCoor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");
    }


    @Override
    public void drawFrame(float[] texMatrix) {
        // Nothing is drawn until some texture has been selected.
        if (curTextureId == 0) {
            return;
        }
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glEnable(GLES20.GL_BLEND);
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

        // Positions pass through the matrix from getFinalMatrix here, unlike ProgramExtImage,
        // whose shader has no matrix.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);
        GlUtil.checkGlError("icon glUniformMatrix4fv");

        // sTexture keeps its default unit 0, so the texture is bound on GL_TEXTURE0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        Game.Instance().bindTextureOutGame(GLES20.GL_TEXTURE_2D, curTextureId);
        GlUtil.checkGlError("icon glBindTexture");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.vertexCount());
        GlUtil.checkGlError("icon glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoorHandle);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        // Every cached texture is deleted along with the program.
        for (Map.Entry<String, Integer> entry : textureMap.entrySet()) {
            GlUtil.deleteTextureObject(entry.getValue());
        }
        mProgramHandle = -1;
    }
}
