/*
 * Draws a colored 3D stroke from a PlaneInfo's world points as GL line strips, using a flat-color
 * shader that multiplies each position by an MVP matrix. updateMarkerInfo sets the color and then
 * draws at once. It draws either one strip for the whole point list or one short smoothed strip
 * per Bezier segment, each time replacing the drawable's vertex array and calling drawFrame.
 * Because drawing happens inside updateMarkerInfo, that method must run on the thread that owns
 * the GL context.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.BezierUtil;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.mediaengine.vslam.PlaneInfo;

public class Program3dBrush extends Program{
    private static final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec3 aPosition;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vec4(aPosition,1);" +
                    "}";

    private static final String fragmentShaderCode =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";
    private int mColorHandle;
    private int mMVPMatrixHandle;
    private int mPositionHandle;

    /**
     * RGBA in 0..1 for the vColor uniform, filled by getColor and read by drawFrame.
     */
    private float[] color = new float[4];

    /**
     * When true, updateMarkerInfo draws Bezier-smoothed segments instead of the raw point list.
     */
    private boolean useBezier = true;
    public Program3dBrush() {
        super(vertexShaderCode, fragmentShaderCode);
        mTextureIds = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dMarkers();
    }

    public void updateMarkerInfo(PlaneInfo mark){
        // Nothing is drawn when there is no mark or its first point count is below one;
        // worldPoints is read as packed x,y,z triples.
        if(mark == null || mark.pointCount[0] < 1)return;

        getColor(mark);
        if(useBezier){
            // Smooth the stroke with quadratic Bezier segments joining the midpoints of consecutive points
            float[] oldPoint = new float[3];
            float[] preOldPoint = new float[3];
            float[] controlPoint = new float[3];
            float[] preControlPoint = new float[3];
            // Trace for points p0,p1,p2: at i=0 and i=3 only the running state is filled. At i=6
            // the previous midpoint is (p0+p1)/2, the previous point is p1 and the new midpoint is
            // (p1+p2)/2, so the first curve runs between the two midpoints and bends toward p1.
            for (int i=0; i < mark.worldPoints.length; i = i+3){
                oldPoint[0] = mark.worldPoints[i+0];
                oldPoint[1] = mark.worldPoints[i+1];
                oldPoint[2] = mark.worldPoints[i+2];

                controlPoint[0] = (preOldPoint[0]+oldPoint[0])/2;
                controlPoint[1] = (preOldPoint[1]+oldPoint[1])/2;
                controlPoint[2] = (preOldPoint[2]+oldPoint[2])/2;

                // i steps by 3, so this first passes at i=6, once three points have been read.
                if(i>3){
                    float[] tmp = BezierUtil.bezierPoints(preControlPoint, preOldPoint, controlPoint);
                    updateVertexArray(tmp);
                    drawFrame(GlUtil.IDENTITY_MATRIX);
                }
                // Copies rather than aliases, so the next pass's writes into oldPoint and
                // controlPoint leave the previous values intact.
                preControlPoint = controlPoint.clone();
                preOldPoint = oldPoint.clone();
            }

        }else{
            updateVertexArray(mark.worldPoints.clone());
            drawFrame(GlUtil.IDENTITY_MATRIX);
        }
    }

    /**
     * Unpacks an ARGB int. For 0xFF8000 this gives r=255, g=128, b=0, stored as 1.0, about 0.502
     * and 0.0. The alpha written is 1.0 on every call.
     */
    private void getColor(PlaneInfo mark){
        int a=(mark.color & 0xFF000000)>>>24;
        int r = (mark.color & 0xFF0000)>>16;
        int g = (mark.color & 0xFF00)>>8;
        int b=mark.color & 0xFF;
        color[0] = (float)r * 1.0f / 255;
        color[1] = (float)g * 1.0f / 255;
        color[2] = (float)b * 1.0f / 255;
        color[3] = 1.0f;
    }

    protected void getLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkGlError("vPosition");
        mColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "vColor");
        GlUtil.checkGlError("vColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");
    }

    @Override
    public void drawFrame(float[] texMatrix) {

        GLES20.glUseProgram(mProgramHandle);
        GLES20.glLineWidth(5.0f);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Stride 12 is three floats of four bytes per vertex, matching the vec3 aPosition.
        GLES20.glVertexAttribPointer(
                mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, mDrawable2d.vertexArray());
        GlUtil.checkGlError("mark glVertexAttribPointer");

        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
        GlUtil.checkGlError("mark glUniform4fv color");

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, mDrawable2d.vertexCount());
        GlUtil.checkGlError("mark glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
