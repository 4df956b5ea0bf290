/*
 * Draws a marker as a colored circle outline. The constructor loads a fixed 100-vertex unit circle
 * once. updateMarkerInfo turns a MarkerInfo's screen position, angles and radius into the
 * inherited mvMatrix and sets the color. drawFrame then renders the vertices as a closed line loop
 * with the flat-color shader. updateMarkerInfo only changes state and draws nothing, so it comes
 * before drawFrame for each marker.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.mediaengine.vslam.MarkerInfo;

public class ProgramCircle extends Program{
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

    private float[] color = new float[4];
    private final int LINES_COUNT = 100;
    // Angle step between circle vertices (2 * PI / LINES_COUNT)
    private final double DELTA = 0.06283185307179587;
    public ProgramCircle() {
        super(vertexShaderCode, fragmentShaderCode);
        mTextureIds = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
        // Vertex i lies at angle i*DELTA on a radius-1 circle in the z=0 plane; i=25 gives about
        // (0,1,0). The loop stops short of 2*PI, and GL_LINE_LOOP closes the gap back to vertex 0.
        float[] vte = new float[LINES_COUNT*3];
        float r = 1.0f;
        for (int i = 0; i < LINES_COUNT; i++) {
            vte[i*3+0] = (float) (r * Math.cos(i * DELTA));
            vte[i*3+1] = (float) (r * Math.sin(i * DELTA));
            vte[i*3+2] = 0;
        }
        updateVertexArray(vte);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dMarkers();
    }

    public void updateMarkerInfo(MarkerInfo mark){
        if(mark == null )return;

        // Maps pixel coordinates to -1..1 with y flipped. For a 1280x720 preview and point
        // (960,180) this gives x=0.5 and y=0.5, and x is then widened by the aspect 1.78 to 0.89.
        float aspect = mark.preWidth * 1.0f / mark.preHeight;
        float x =  mark.screenPoints[0]/mark.preWidth * 2 - 1;
        float y =  1 - mark.screenPoints[1]/mark.preHeight * 2;

        // translateM, rotateM and scaleM multiply into mvMatrix in place, so they build on its
        // current contents. The scale therefore acts on the vertices before the rotations and the
        // translation.
        Matrix.translateM(mvMatrix, 0, x * aspect, y, -MediaEngineConstant.PROJECT_MATRIX_FAR+10);
        Matrix.rotateM(mvMatrix, 0, -mark.angle[0], 0, 0, 1);
        Matrix.rotateM(mvMatrix, 0, -mark.angle[1], 0, 1, 0);
        Matrix.rotateM(mvMatrix, 0, mark.angle[2], 1, 0, 0);
        // The unit circle's radius becomes aspect*2*radius/ratio[0], the same factor in x and y.
        float ratio = aspect * (2f * mark.radius) /mark.ratio[0];
        Matrix.scaleM(mvMatrix,0,ratio,ratio,1.0f);

        int a=(mark.color & 0xFF000000)>>>24;
        int r = (mark.color & 0xFF0000)>>16;
        int g = (mark.color & 0xFF00)>>8;
        int b=mark.color & 0xFF;
        // Only RGB is taken from the packed color; alpha is fixed at 1.0.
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
        GLES20.glVertexAttribPointer(
                mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, mDrawable2d.vertexArray());
        GlUtil.checkGlError("mark glVertexAttribPointer");

        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
        GlUtil.checkGlError("mark glUniform4fv color");

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);
        // GL_LINE_LOOP joins the last vertex back to the first to close the circle.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, mDrawable2d.vertexCount());
        GlUtil.checkGlError("mark glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
