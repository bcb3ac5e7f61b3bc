package com.appxy.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Page detection and perspective crop. ImgFunInt finds the page outline in an edge picture and
 * Transfer warps a quadrilateral of a picture to an upright rectangle. Corners are always four x,y
 * pairs in the order left-top, right-top, right-bottom, left-bottom.
 */
public class LibImgFun {

    /**
     * An outline must cover at least this part of the picture to count as the page.
     */
    private static final double MIN_PAGE_AREA = 0.1;

    /**
     * Reads the edge picture at path (white edges on black) and returns the corners of the page
     * outline in its pixels, or eight zeros when there is none.
     */
    public static int[] ImgFunInt(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return new int[8];
        }
        OpenCVLoader.initDebug();
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        bitmap.recycle();
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        rgba.release();
        return findCorners(gray);
    }

    /**
     * Takes the largest outline whose convex hull simplifies to four points; when no outline does,
     * the smallest rectangle around the largest one. Either must cover MIN_PAGE_AREA.
     */
    static int[] findCorners(Mat gray) {
        // JPEG smears the thin edges: make them lines again and close small gaps.
        Mat bin = new Mat();
        Imgproc.threshold(gray, bin, 60, 255, Imgproc.THRESH_BINARY);
        Imgproc.morphologyEx(bin, bin, Imgproc.MORPH_CLOSE, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Imgproc.findContours(bin, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        double minArea = gray.total() * MIN_PAGE_AREA;
        double quadArea = minArea, otherArea = minArea;
        Point[] quad = null, other = null;
        for (MatOfPoint contour : contours) {
            MatOfInt hullIndex = new MatOfInt();
            Imgproc.convexHull(contour, hullIndex);
            Point[] points = contour.toArray();
            int[] index = hullIndex.toArray();
            Point[] hullPoints = new Point[index.length];
            for (int i = 0; i < index.length; i++) {
                hullPoints[i] = points[index[i]];
            }
            MatOfPoint2f hull = new MatOfPoint2f(hullPoints);
            double area = Imgproc.contourArea(hull);
            if (area <= quadArea && area <= otherArea) {
                continue;
            }
            MatOfPoint2f approx = new MatOfPoint2f();
            Imgproc.approxPolyDP(hull, approx, 0.02 * Imgproc.arcLength(hull, true), true);
            if (approx.total() == 4 && area > quadArea) {
                quadArea = area;
                quad = approx.toArray();
            } else if (approx.total() != 4 && area > otherArea) {
                otherArea = area;
                other = new Point[4];
                Imgproc.minAreaRect(hull).points(other);
            }
        }
        if (quad == null) {
            quad = other;
        }
        int[] result = new int[8];
        if (quad == null) {
            return result;
        }
        quad = order(quad);
        for (int i = 0; i < 4; i++) {
            result[2 * i] = (int) Math.round(Math.min(Math.max(quad[i].x, 0), gray.cols()));
            result[2 * i + 1] = (int) Math.round(Math.min(Math.max(quad[i].y, 0), gray.rows()));
        }
        return result;
    }

    /**
     * Puts four corners in the order left-top, right-top, right-bottom, left-bottom: clockwise
     * around their centre, starting from the one with the smallest x + y.
     */
    static Point[] order(Point[] corners) {
        final double cx = (corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4;
        final double cy = (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4;
        Point[] sorted = corners.clone();
        // y grows downwards, so a rising angle goes clockwise on screen.
        Arrays.sort(sorted, (a, b) -> Double.compare(Math.atan2(a.y - cy, a.x - cx),
                Math.atan2(b.y - cy, b.x - cx)));
        int first = 0;
        for (int i = 1; i < 4; i++) {
            if (sorted[i].x + sorted[i].y < sorted[first].x + sorted[first].y) {
                first = i;
            }
        }
        Point[] result = new Point[4];
        for (int i = 0; i < 4; i++) {
            result[i] = sorted[(first + i) % 4];
        }
        return result;
    }

    /**
     * Warps the quadrilateral corners (in the pixels of the picture at src) to an upright
     * rectangle, turns it clockwise by degree (0, 90, 180 or 270) and writes it as a JPEG to dst.
     */
    public static void Transfer(String src, int[] corners, String dst, int degree) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return;
        }
        OpenCVLoader.initDebug();
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        bitmap.recycle();
        Mat out = warp(rgba, corners, degree);
        rgba.release();
        Bitmap result = Bitmap.createBitmap(out.cols(), out.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(out, result);
        out.release();
        try {
            FileOutputStream fos = new FileOutputStream(dst);
            result.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        result.recycle();
    }

    /**
     * The rectangle takes the longer of each pair of opposite edges as its width and height.
     */
    static Mat warp(Mat src, int[] c, int degree) {
        Point lt = new Point(c[0], c[1]);
        Point rt = new Point(c[2], c[3]);
        Point rb = new Point(c[4], c[5]);
        Point lb = new Point(c[6], c[7]);
        int w = (int) Math.max(1, Math.round(Math.max(distance(lt, rt), distance(lb, rb))));
        int h = (int) Math.max(1, Math.round(Math.max(distance(lt, lb), distance(rt, rb))));
        Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(lt, rt, rb, lb),
                new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)));
        Mat out = new Mat();
        Imgproc.warpPerspective(src, out, transform, new Size(w, h), Imgproc.INTER_LINEAR);
        switch ((degree % 360 + 360) % 360) {
            case 90:
                Core.rotate(out, out, Core.ROTATE_90_CLOCKWISE);
                break;
            case 180:
                Core.rotate(out, out, Core.ROTATE_180);
                break;
            case 270:
                Core.rotate(out, out, Core.ROTATE_90_COUNTERCLOCKWISE);
                break;
            default:
                break;
        }
        return out;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
