/*
 * transform crops the largest centred square from the source and paints it through a clamped
 * BitmapShader as a filled circle on a new ARGB bitmap of the same size, so the corners stay
 * transparent. It then strokes the ring on top when borderWidth is positive. Both intermediate
 * bitmaps are recycled, leaving only the returned one live.
 */
package com.melralor.mooestroudla.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a centred circle and draws a ring of the given
 * width and colour around it.
 */
public class CircleImageTransformation implements Transformation {

    private final int borderWidth;
    private final int borderColor;

    public CircleImageTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A 200 x 300 image gives size 200, x 0 and y 50, cutting 50 pixels off the top and the
        // bottom.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (squared != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // The stroke is centred on its path, so the radius shrinks by half the width to keep
            // the ring inside: size 200 and width 4 put the path at radius 98 and the ring from 96
            // to 100.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }

        // The shader's source is no longer needed once drawn; when createBitmap returned the
        // source itself, this is the call that recycles it.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // Includes the width and colour so Picasso caches images with different rings apart.
        return "circle(" + borderWidth + "," + borderColor + ")";
    }
}
