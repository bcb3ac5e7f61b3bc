/*
 * The GPU renderer behind these names (OpenGL filters drawn off screen) can't run here, so the same
 * operations run on the CPU with OpenCV.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import android.content.Context;
import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Image filters used by the scan screens: closing, sharpen and Canny build the edge picture for
 * page detection, and the adaptive threshold is the black-and-white clean-up. Each returns a new
 * ARGB_8888 bitmap of the input's size and leaves the input as it is.
 */
public class GPUImageWrapper {

    /**
     * Window of the local threshold, from the largest (BLURSIZE_2) to the smallest (BLURSIZE_2M).
     */
    public enum eBlurSize {
        BLURSIZE_2, BLURSIZE_1, BLURSIZE_BASE, BLURSIZE_1M, BLURSIZE_2M
    }

    /**
     * Shorter side of the picture divided by these gives the threshold window of each eBlurSize.
     */
    private static final int[] BLOCK_DIVISORS = {16, 24, 32, 48, 64};

    /**
     * Dilation then erosion of each colour channel with a square of side 2 * radius + 1, which
     * wipes out dark details (text) smaller than it.
     */
    public static Bitmap processRGBClosing(Context context, int radius, Bitmap bitmap) {
        Mat mat = toMat(bitmap);
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(2 * radius + 1, 2 * radius + 1));
        Imgproc.morphologyEx(mat, mat, Imgproc.MORPH_CLOSE, kernel);
        return toBitmap(mat);
    }

    /**
     * 3x3 sharpen: the centre weighs 1 + 4 * sharpness and its four neighbours -sharpness each.
     */
    public static Bitmap processSharpen(Context context, float sharpness, Bitmap bitmap) {
        Mat mat = toMat(bitmap);
        Mat kernel = new Mat(3, 3, org.opencv.core.CvType.CV_32F);
        kernel.put(0, 0,
                0, -sharpness, 0,
                -sharpness, 1 + 4 * sharpness, -sharpness,
                0, -sharpness, 0);
        Imgproc.filter2D(mat, mat, -1, kernel);
        return toBitmap(mat);
    }

    /**
     * Canny edges of the blurred grey picture, white on black.
     */
    public static Bitmap processCannyEdgeDetection(Context context, Bitmap bitmap) {
        Mat mat = toMat(bitmap);
        Mat gray = new Mat();
        Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.GaussianBlur(gray, gray, new Size(7, 7), 0);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, 40, 120);
        return toBitmap(edges);
    }

    /**
     * Black and white: a pixel turns black when it is darker than the mean of the window around it
     * by more than a small margin, so text stays and paper, shading and shadows turn white.
     */
    public static Bitmap processFastAdaptiveThreshold(Context context, eBlurSize blurSize, Bitmap bitmap) {
        Mat mat = toMat(bitmap);
        Mat gray = new Mat();
        Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGBA2GRAY);
        int block = Math.min(gray.cols(), gray.rows()) / BLOCK_DIVISORS[blurSize.ordinal()];
        block = Math.max(3, block | 1);
        Imgproc.adaptiveThreshold(gray, gray, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, block, 10);
        return toBitmap(gray);
    }

    private static Mat toMat(Bitmap bitmap) {
        OpenCVLoader.initDebug();
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        return mat;
    }

    private static Bitmap toBitmap(Mat mat) {
        Bitmap result = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, result);
        mat.release();
        return result;
    }
}
