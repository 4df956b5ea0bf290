/*
 * Places a loaded 3D arrow model at a marker and hands its transform and color to Game. loadModel
 * must run first to assign modelId. updateMarkInfo then builds a model matrix that sits at the
 * marker's world point, turned toward the camera, and registers it under that id.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.Matrix;

import com.drasarex.gameplaylib.Game;
import com.cysavan.mediaengine.gles.core.GameProgram;
import com.cysavan.mediaengine.math.Matrix4;
import com.cysavan.mediaengine.math.Quaternion;
import com.cysavan.mediaengine.math.Vector3;
import com.cysavan.mediaengine.vslam.MarkerInfo;

public class GameArrow extends GameProgram {
    private final String TAG = getClass().getSimpleName();
    private final float[] color = new float[4];
    float[] Twc = new float[16];
    float[] mv = new float[16];

    @Override
    public void loadModel(String modelPath) {
        // The id is the current genId, which is then incremented, so each load gets a new one.
        modelId = genId++;
        Game.Instance().loadModel(modelPath, "jt", modelId);
        hasLoad = true;
    }

    @Override
    public void updateMarkInfo(MarkerInfo markerInfo, float[] mvMatrix, float[] projectMatrix) {
        float scale = 0.4f * markerInfo.scale[0];
        // Color is read as ARGB: 0xFF3366CC gives r 51, g 102 and b 204, stored as 0.2, 0.4 and
        // 0.8; the model alpha is fixed at 1.
        int alpha = (markerInfo.color & 0xFF000000) >> 24;
        int r = (markerInfo.color & 0x00FF0000) >> 16;
        int g = (markerInfo.color & 0x0000FF00) >> 8;
        int b = markerInfo.color & 0x000000FF;
        color[0] = r * 1f / 255;
        color[1] = g * 1f / 255;
        color[2] = b * 1f / 255;
        color[3] = 1f;
        // The camera position is the translation column of the inverted view matrix. Its z is set
        // to the marker's z, so the turn toward the camera ignores any height difference along z.
        Matrix.invertM(Twc, 0, mvMatrix, 0);
        Vector3 position = new Vector3(Twc[12], Twc[13], Twc[14]);
        position.z = markerInfo.worldPoints[2];
        Vector3 targetPosition = new Vector3(markerInfo.worldPoints[0], markerInfo.worldPoints[1], markerInfo.worldPoints[2]);
        Vector3 eye = Vector3.subtract(position, targetPosition);
        Vector3 up = Vector3.up();
        Quaternion rotation = Quaternion.lookRotation(eye, up);
        Matrix4 modelMatrix = new Matrix4();
        modelMatrix.makeRotation(rotation);
        modelMatrix.setTranslation(targetPosition);
        Matrix.multiplyMM(mv, 0, mvMatrix, 0, modelMatrix.data, 0);
        // Scale is applied last, on the model side: 0.4 times the marker's first scale value.
        Matrix.scaleM(mv, 0, scale, scale, scale);
        Game.Instance().addModelTransform(modelId, mv, color);
    }
}
