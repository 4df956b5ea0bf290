/*
 * Shows an image clipped to a circle inscribed in the view, or, through setTextSeed, a generated
 * drawable: a filled disc with up to two characters centred in white. The seed text becomes an
 * ordinary image drawable, so the circular clip in onDraw applies to it as to any picture.
 */
package com.cysavan.publiclib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round avatar: the image is clipped to a circle, and {@link #setTextSeed} shows a name's last
 * characters on a coloured disc instead of an image.
 */
public class NiceImageView extends AppCompatImageView {

    /** The disc colour when none is given. */
    private static final int DEFAULT_SEED_COLOR = 0xFF3D7EFF;
    private static final int SEED_CHARS = 2;

    private final Path clip = new Path();

    public NiceImageView(Context context) {
        super(context);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextSeed(String text) {
        setTextSeed(text, DEFAULT_SEED_COLOR);
    }

    public void setTextSeed(String text, int color) {
        // Null becomes empty and surrounding spaces are dropped; longer text keeps only its last
        // two characters, so "Ann Lee" gives "ee" while "Jo" stays "Jo".
        String seed = text == null ? "" : text.trim();
        if (seed.length() > SEED_CHARS) {
            seed = seed.substring(seed.length() - SEED_CHARS);
        }
        setImageDrawable(new SeedDrawable(seed, color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so the circle follows the current size, with a radius
        // of half the shorter side, e.g. 40 for an 80x120 view; save and restore keep the clip to
        // the image drawing alone.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }

    /** A disc of one colour with the text centred in white. */
    private static final class SeedDrawable extends Drawable {

        private final String text;
        private final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SeedDrawable(String text, int color) {
            this.text = text;
            disc.setColor(color);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
            canvas.drawCircle(cx, cy, radius, disc);
            // Two characters get a smaller font than one so they fit the disc: 0.7 of the radius
            // instead of 0.9.
            textPaint.setTextSize(radius * (text.length() > 1 ? 0.7f : 0.9f));
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the glyphs, e.g. ascent -30 and descent 8 put it 11 below cy.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            disc.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter reaches only the disc; the text stays white.
            disc.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners outside the disc stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
