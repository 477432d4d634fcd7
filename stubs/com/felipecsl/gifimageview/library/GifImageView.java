/*
 * Shows a GIF's first frame until startAnimation, after which onDraw loops its frames through
 * android.graphics.Movie, scaled to the view.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GifImageView library (not served here): shows the first frame of the GIF given
 * to setBytes, and after startAnimation() plays its frames through android.graphics.Movie.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long animationStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
    }

    public void startAnimation() {
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animationStart == 0 || movie == null || movie.duration() == 0) {
            super.onDraw(canvas);
            return;
        }
        movie.setTime((int) ((SystemClock.uptimeMillis() - animationStart) % movie.duration()));
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        invalidate();
    }
}
