/*
 * Shows a fixed status image at a point on screen. The constructor loads the asset into
 * curTextureId, updateMarkerInfo places and scales it through mvMatrix, and ProgramImage's
 * drawFrame draws it.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.vslam.FailedInfo;

public class ProgramFailed extends ProgramImage {

    public ProgramFailed(Context ctx) {
        super(ctx);
        curTextureId = GlUtil.createTextureFormAssets(mContext, "slam_res/status/tx_slam_unable_to_fix.png");
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dFull();
    }


    public void updateMarkerInfo(FailedInfo mark){
        if(mark == null )return;
        float aspect = 16f/9f;
        // x and y are fractions of the screen, so 0.5 maps to the center; the aspect is fixed at
        // 16/9.
        float x =  mark.x * 2 - 1;
        float y =  1 - mark.y * 2;

        Matrix.translateM(mvMatrix, 0, x * aspect, y, -MediaEngineConstant.PROJECT_MATRIX_FAR+10);

        float ratio = 0.3f;
        Matrix.scaleM(mvMatrix,0,ratio,0.156f*ratio,1.0f);
        // Applied after the scale, so this shift of 0.81 is multiplied by 0.3, moving the image
        // 0.243 units right.
        Matrix.translateM(mvMatrix, 0, 1f-0.19f, 0, 0);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        GlUtil.deleteTextureObject(curTextureId);
        mProgramHandle = -1;
    }
}
