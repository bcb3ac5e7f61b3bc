package com.appxy.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap decoding and resizing for the scan screens. The resize methods always return a new
 * bitmap, so callers may recycle the one they passed in.
 */
public class BitmapTools {

    /**
     * Width of the copy that page detection works on; detected corners are scaled back by
     * width / 250.
     */
    private static final int DETECT_WIDTH = 250;

    /**
     * Decodes the file at path sampled down by the largest power of two that keeps it at least
     * width x height (or at full size when it is smaller); null when it can't be decoded.
     */
    public static Bitmap getPhoto2(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A copy DETECT_WIDTH pixels wide with the same aspect ratio.
     */
    public static Bitmap resizeImage(Bitmap bitmap) {
        int height = Math.round((float) bitmap.getHeight() * DETECT_WIDTH / bitmap.getWidth());
        return draw(bitmap, DETECT_WIDTH, height);
    }

    /**
     * A copy scaled, with the same aspect ratio, to the largest size that fits width x height.
     */
    public static Bitmap resizeImage2(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return draw(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    private static Bitmap draw(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
