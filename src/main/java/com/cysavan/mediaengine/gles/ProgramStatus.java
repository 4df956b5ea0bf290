/*
 * The constructor loads one asset texture per status and builds one fixed matrix. showStatus
 * points curTextureId and mvMatrix at them, and ProgramImage's drawing shows the result. release
 * deletes the program and these textures itself, instead of calling super.release.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.GlUtil;

/**
 * Shows the SLAM state (initialising, lost, unsupported) as an image near the top of the frame.
 */
public class ProgramStatus extends ProgramImage {

    public enum Status {
        INIT("slam_res/status/tx_slam_init.png"),
        LOST("slam_res/status/tx_slam_lost.png"),
        UNSUPPORTED("slam_res/status/tx_slam_unsupported.png");

        final String asset;

        Status(String asset) {
            this.asset = asset;
        }
    }

    /**
     * Indexed by Status ordinal.
     */
    private final int[] statusTextures = new int[Status.values().length];
    private final float[] statusMatrix = new float[16];

    public ProgramStatus(Context ctx) {
        super(ctx);
        for (Status status : Status.values()) {
            statusTextures[status.ordinal()] = GlUtil.createTextureFormAssets(mContext, status.asset);
        }
        // A 16:9 banner, 1.2 wide, centred near the top edge; the caller's matrices are left as given.
        Matrix.setIdentityM(statusMatrix, 0);
        Matrix.translateM(statusMatrix, 0, 0f, 0.8f, -MediaEngineConstant.PROJECT_MATRIX_FAR + 10);
        // Half-width 0.6 and half-height 0.6 * 0.156 = 0.0936.
        Matrix.scaleM(statusMatrix, 0, 0.6f, 0.6f * 0.156f, 1f);
    }

    public void showStatus(Status status) {
        curTextureId = statusTextures[status.ordinal()];
        // Assigns the array itself, so anything that later edits mvMatrix in place also edits
        // statusMatrix.
        mvMatrix = statusMatrix;
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        for (int textureId : statusTextures) {
            GlUtil.deleteTextureObject(textureId);
        }
        // -1 marks the program as deleted.
        mProgramHandle = -1;
    }
}
