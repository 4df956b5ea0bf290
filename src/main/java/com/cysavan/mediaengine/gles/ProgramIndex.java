/*
 * Each updateMarkerInfo call raises the count, takes the texture for that number from a cache or
 * draws a new one, makes it current and moves mvMatrix next to the marker. resetIndex must run
 * before the first marker of each frame, or numbering carries on from the last frame. Drawing is
 * left to ProgramImage.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.vslam.MarkerInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Numbers the circle markers of a frame 1, 2, 3… with a label at each circle's upper right.
 * resetIndex starts the count again for the next frame.
 */
public class ProgramIndex extends ProgramImage {

    /**
     * Maps a number to its texture. It keeps textures across frames and grows to the highest count
     * seen.
     */
    private final Map<Integer, Integer> numberTextures = new HashMap<>();
    private int index = 0;

    public ProgramIndex(Context ctx) {
        super(ctx);
    }

    public void resetIndex() {
        index = 0;
    }

    public void updateMarkerInfo(MarkerInfo mark) {
        if (mark == null) return;
        // Raised before the lookup, so the first marker after a reset gets 1.
        index++;
        Integer textureId = numberTextures.get(index);
        if (textureId == null) {
            Bitmap bitmap = numberBitmap(index);
            textureId = GlUtil.createImageTexture(bitmap);
            bitmap.recycle();
            numberTextures.put(index, textureId);
        }
        curTextureId = textureId;

        // Pixel to GL coordinates: on 1920x1080, the point (960, 540) gives x = 0 and y = 0. y is
        // flipped because screen rows grow downward.
        float aspect = mark.preWidth * 1.0f / mark.preHeight;
        float x = mark.screenPoints[0] / mark.preWidth * 2 - 1;
        float y = 1 - mark.screenPoints[1] / mark.preHeight * 2;
        // The same offset is added to x and y, moving the label up and right of the circle by a
        // distance that grows with its radius.
        float offset = aspect * (2f * mark.radius) / mark.ratio[0];
        Matrix.translateM(mvMatrix, 0, x * aspect + offset, y + offset, -MediaEngineConstant.PROJECT_MATRIX_FAR + 10);
        Matrix.scaleM(mvMatrix, 0, 0.06f, 0.06f, 1.0f);
    }

    private static Bitmap numberBitmap(int number) {
        // A 64x64 white disc of radius 30 with a black number on it.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(32, 32, 30, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by minus half of (ascent + descent) centres the glyphs vertically
        // on y = 32.
        canvas.drawText(String.valueOf(number), 32, 32 - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }

    @Override
    public void release() {
        super.release();
        // Frees every number texture made since construction.
        for (int textureId : numberTextures.values()) {
            GlUtil.deleteTextureObject(textureId);
        }
    }
}
