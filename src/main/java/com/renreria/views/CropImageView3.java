package com.renreria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renreria.fax.R;

/**
 * Crop view: shows a bitmap with the four page corners (left-top, right-top, right-bottom,
 * left-bottom, in bitmap pixels) as round handles joined by lines. Dragging a handle moves that
 * corner within the picture. The bitmap is drawn with a margin of one handle radius, scaled down
 * if the view gets less room than that.
 */
public class CropImageView3 extends View {

    private Bitmap bitmap;
    /**
     * The corners passed in (the detected ones) and the corners shown now.
     */
    private final Point[] fit = new Point[4];
    private final Point[] corners = new Point[4];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float radius;
    /**
     * Index of the corner being dragged, -1 when none.
     */
    private int dragged = -1;

    public CropImageView3(Context context, Bitmap bitmap, Point leftTop, Point rightTop,
                          Point rightBottom, Point leftBottom) {
        super(context);
        this.bitmap = bitmap;
        Point[] given = {leftTop, rightTop, rightBottom, leftBottom};
        for (int i = 0; i < 4; i++) {
            fit[i] = new Point(given[i]);
            corners[i] = new Point(given[i]);
        }
        float density = context.getResources().getDisplayMetrics().density;
        radius = 12 * density;
        linePaint.setColor(ContextCompat.getColor(context, R.color.dragclick));
        linePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(ContextCompat.getColor(context, R.color.dragclick));
        handlePaint.setAlpha(160);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int margin = (int) Math.ceil(radius);
        int width = bitmap == null ? 0 : bitmap.getWidth() + 2 * margin;
        int height = bitmap == null ? 0 : bitmap.getHeight() + 2 * margin;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * View pixels per bitmap pixel.
     */
    private float scale() {
        if (bitmap == null) {
            return 1;
        }
        float margin = (float) Math.ceil(radius);
        float scale = Math.min((getWidth() - 2 * margin) / bitmap.getWidth(),
                (getHeight() - 2 * margin) / bitmap.getHeight());
        return Math.max(0.01f, Math.min(1, scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float margin = (float) Math.ceil(radius);
        float scale = scale();
        canvas.save();
        canvas.translate(margin, margin);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        for (int i = 0; i < 4; i++) {
            Point a = corners[i];
            Point b = corners[(i + 1) % 4];
            canvas.drawLine(margin + a.x * scale, margin + a.y * scale,
                    margin + b.x * scale, margin + b.y * scale, linePaint);
        }
        for (Point p : corners) {
            canvas.drawCircle(margin + p.x * scale, margin + p.y * scale, radius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float margin = (float) Math.ceil(radius);
        float scale = scale();
        float x = (event.getX() - margin) / scale;
        float y = (event.getY() - margin) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest handle within twice its radius is picked up.
                dragged = -1;
                double best = 2 * radius / scale;
                for (int i = 0; i < 4; i++) {
                    double d = Math.hypot(corners[i].x - x, corners[i].y - y);
                    if (d <= best) {
                        best = d;
                        dragged = i;
                    }
                }
                if (dragged < 0) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    corners[dragged].set(Math.round(Math.min(Math.max(x, 0), bitmap.getWidth())),
                            Math.round(Math.min(Math.max(y, 0), bitmap.getHeight())));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
            default:
                return true;
        }
    }

    /**
     * The corners as eight ints (x,y pairs) in bitmap pixels, in a new array.
     */
    public int[] getPoint() {
        int[] data = new int[8];
        for (int i = 0; i < 4; i++) {
            data[2 * i] = corners[i].x;
            data[2 * i + 1] = corners[i].y;
        }
        return data;
    }

    /**
     * Puts the corners on the picture's edges (full).
     */
    public void initPoint() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        corners[0].set(0, 0);
        corners[1].set(w, 0);
        corners[2].set(w, h);
        corners[3].set(0, h);
        invalidate();
    }

    /**
     * Puts the corners back on the ones passed in (fit).
     */
    public void initPoint2() {
        for (int i = 0; i < 4; i++) {
            corners[i].set(fit[i].x, fit[i].y);
        }
        invalidate();
    }

    /**
     * Size in bitmap pixels of the upright rectangle the corners enclose: x is the longer of the top
     * and bottom edges, y the longer of the left and right edges.
     */
    public Point getMax() {
        return new Point((int) Math.round(Math.max(length(corners[0], corners[1]), length(corners[3], corners[2]))),
                (int) Math.round(Math.max(length(corners[0], corners[3]), length(corners[1], corners[2]))));
    }

    private static double length(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * Lets go of the bitmap, which the caller recycles afterwards.
     */
    public void clear() {
        bitmap = null;
        invalidate();
    }
}
