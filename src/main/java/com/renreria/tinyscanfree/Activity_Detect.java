/*
 * Shows a photo with a movable four-corner crop frame and passes the chosen corners on to
 * Activity_Process. onCreate takes the image from a share intent or from values already held in
 * MyApplication and MyApp. When it does not reuse a saved bitmap and corners, getCropImage decodes
 * the image on a worker thread, applies its EXIF rotation, shrinks it to a pixel budget, and runs
 * an edge-processing chain plus a native call that returns eight corner values. Results reach the
 * UI through handler messages: 1010 or 1011 show a plain preview, 0 builds a CropImageView3 scaled
 * to fit the screen, and 2 reports an unreadable image. Saving divides the frame corners by
 * scale1, so they are in nowBitmap pixels before they are handed on.
 */
package com.renreria.tinyscanfree;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.LibImgFun;
import com.appxy.tools.MyApp;
import com.appxy.tools.Utils;
import com.renreria.fax.R;
import com.renreria.views.CropImageView3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

public class Activity_Detect extends BaseActivity {
    private Context context;
    private File cacheLocation;
    private LinearLayout ll;
    private CropImageView3 mCropImage;
    /**
     * Set in onCreate before Utils.makefolder and the share-intent handling use it, so it holds
     * the most recently created screen.
     */
    public static Activity_Detect instance;
    /**
     * bitmap is what the crop view shows: a screen-scaled copy, or nowBitmap itself when it
     * already fits. nowBitmap is the rotated working image. bitmap_123 is the plain preview shown
     * while detection runs.
     */
    private Bitmap bitmap, nowBitmap,bitmap_123;
    MyApp mApp;
    /**
     * Tracks the full/fit toggle, so each press of the full button switches the icon and which
     * crop-view reset is applied.
     */
    private boolean isfull = false;
    /**
     * Only reset to 0 on a configuration change; the rotation actually applied to images is kept
     * in dgree.
     */
    private int degree = 0;
    /**
     * Intermediate bitmaps of the edge-processing chain in getCropImage; they are recycled and
     * nulled after the native call, and onDestroy recycles any that are still set.
     */
    private Bitmap bm, bm2, bm3,bm4;
    private ImageView full, save;
    /**
     * Corner points handed to CropImageView3, built from the four x,y pairs of data in the order
     * left, top, right, bottom.
     */
    private Point left, top, right, bottom;
    private HashMap<String, Object> hm;
    private int id;
    private String[] sizes2;
    private ArrayList<HashMap<String, Object>> mlist;
    /**
     * data holds eight ints, four x,y pairs, in displayed-bitmap pixels once message 0 has run.
     * srcData holds the same layout, either from native detection or reused from mapp.
     */
    private int[] data, srcData;
    /**
     * Used only in the pixel-budget formula in getCropImage, together with the large memory class.
     */
    private static int maxperm = 130000;
    private MyApplication mapp;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ProgressBar detect_progreebar;
    /**
     * Factor from nowBitmap pixels to displayed pixels, set by message 0. It is 1.0 when the
     * bitmap already fits, and the save button divides by it.
     */
    private float scale1 = 1.0f;
    /**
     * Clockwise rotation in degrees taken from EXIF, applied through postRotate to the working
     * bitmap and the previews.
     */
    int dgree=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        context = this;
        // Registering in the shared activity list lets code holding that list reach this screen as
        // well.
        MyApplication.activityList.add(this);
        instance = this;
        mapp = MyApplication.getApplication(context);
        // Phones are locked to portrait. Pads may rotate, which leads to onConfigurationChanged
        // rebuilding the crop view.
        if (!mapp.isPad()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_cropimage);

        preferences = this.getSharedPreferences("SimpleScannerPro",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Depends on instance being assigned above, since the static field is what is passed in.
        cacheLocation = Utils.makefolder(Activity_Detect.instance);
        mApp = MyApp.getApp();
        mlist = new ArrayList<HashMap<String, Object>>();
        // The stored page size id, with 1 when none is saved, is pushed into the application
        // object before any image work starts.
        id = preferences.getInt("pagesize", 1);
        mapp.setSizeid(id);
        data = new int[8];
        ll = (LinearLayout) findViewById(R.id.detect_image_layout);
        detect_progreebar = (ProgressBar) findViewById(R.id.detect_progreebar);
        full = (ImageView) findViewById(R.id.detect_full);
        full.setOnClickListener(mListener);
        save = (ImageView) findViewById(R.id.detect_save);
        save.setOnClickListener(mListener);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();

            String type = intent.getType();
            // Only a single shared item with an image MIME type is handled here. Any other intent
            // falls through to the photofrom check with whatever mapp already holds.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    Intent intent1 = new Intent();
                    // Broadcasts this action string as it stands and resets folder_uuid to 0,
                    // committed at once, before the shared image is read.
                    intent1.setAction("colse_folderactivity");
                    sendBroadcast(intent1);
                    editor.putInt("folder_uuid", 0);
                    editor.commit();

                    Uri photourl = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

                    if(photourl!=null) {
                        // When a real file path resolves, both path and Uri are kept. Otherwise
                        // only the Uri is stored and the path is cleared, so getCropImage reads
                        // the image through the ContentResolver.
                        if (Utils.getRealFilePath(instance, photourl) != null) {
                            mapp.setPhotoUri(photourl);
                            mapp.setPhotopath(Utils.getRealFilePath(instance, photourl));
                        } else {
                            mapp.setPhotoUri(photourl);
                            mapp.setPhotopath(null);
                        }
                        // Marking the photo as not reused forces a fresh detection in getCropImage
                        // below.
                        mapp.setPhotofrom(false);
                    }else {
                        Toast.makeText(instance, instance.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
        // Reuse case: the bitmap and corners saved by an earlier save press are shown directly
        // through message 0, with no worker thread and no detection.
        if (mapp.isPhotofrom()) {
            nowBitmap = mApp.getSavebitmap();
            srcData = mapp.getNewData();
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        } else {
            getCropImage();
        }
    }

    /**
     * Converts dp to pixels with rounding to nearest. Example: 56 dp at density 3.0 gives 168 +
     * 0.5, which truncates to 168.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Created while the activity is constructed, so messages from the worker thread are handled on
     * the main thread, where views may be touched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The progress bar is hidden in every case; with a null nowBitmap nothing else
                    // happens and no crop view appears.
                    detect_progreebar.setVisibility(View.GONE);
                    if (nowBitmap != null) {
                        final float newWidth = 250;
                        // This multiplies detected corners by width / 250. Example: a width of
                        // 1000 gives 4, so a corner x of 100 becomes 400. Corners reused with
                        // photofrom are already in nowBitmap pixels and keep a scale of 1.
                        float scale = mapp.isPhotofrom() ? 1 : nowBitmap.getWidth() / newWidth;
                        int width = nowBitmap.getWidth();
                        int height = nowBitmap.getHeight();

                        Log.i("TAG", "width===" + width);
                        Log.i("TAG", "height===" + height);
                        // With no corners, or all eight zero, the frame covers the whole image.
                        // Example: for 1000x800 the pairs are (0,0), (1000,0), (1000,800) and
                        // (0,800).
                        if(srcData == null){
                            data[0] = 0;
                            data[1] = 0;
                            data[2] = width;
                            data[3] = 0;
                            data[4] = width;
                            data[5] = height;
                            data[6] = 0;
                            data[7] = height;
                        }else {
                            if (srcData[0] == 0 && srcData[1] == 0 && srcData[2] == 0 && srcData[3] == 0 &&
                                    srcData[4] == 0 && srcData[5] == 0 && srcData[6] == 0 && srcData[7] == 0) {
                                data[0] = 0;
                                data[1] = 0;
                                data[2] = width;
                                data[3] = 0;
                                data[4] = width;
                                data[5] = height;
                                data[6] = 0;
                                data[7] = height;
                            } else {
                                for (int i = 0; i < 8; i++) {
                                    data[i] = (int) (srcData[i] * scale);
                                }
                            }
                        }

                        left = new Point(data[0], data[1]);
                        top = new Point(data[2], data[3]);
                        right = new Point(data[4], data[5]);
                        bottom = new Point(data[6], data[7]);
                        // Portrait and landscape use the same fit calculation. Any other
                        // orientation value builds no crop view.
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(
                                    dm);
                            float screenWidth = dm.widthPixels;
                            float screenHeight = dm.heightPixels;
                            // Usable height is the screen minus 56 dp and the status bar. Example:
                            // 1920 minus 168 minus 63 gives 1689 on a 1080x1920 screen at density
                            // 3.
                            screenHeight = screenHeight
                                    - dip2px(56)
                                    - getStatusBarHeight();
                            // Only a bitmap larger than the usable area in either dimension is
                            // scaled; a smaller one is never enlarged.
                            if ((nowBitmap.getHeight() > screenHeight)
                                    || (nowBitmap.getWidth() > screenWidth)) {
                                // The height ratio is tried first, then the width ratio if the
                                // width still overflows. Example: for 2518x1888, 1689/1888 is
                                // 0.8946, but 2518 times that is 2252, more than 1080, so scale1
                                // becomes 1080/2518, about 0.4289.
                                scale1 = screenHeight / (float) (nowBitmap.getHeight());

                                float scalew = (float) (nowBitmap.getWidth())
                                        * scale1;
                                if (scalew > screenWidth) {
                                    scale1 = screenWidth / (float) (nowBitmap.getWidth());
                                }
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale1, scale1);
                                Log.i("TAG", "nowBitmap++====" + nowBitmap.getWidth() + "   " + nowBitmap.getHeight() + " w+h===" + width + " " + height);
                                // If the scaled copy cannot be created, the screen goes back to
                                // Activity_Main and finishes.
                                try {
                                    bitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                            Math.max(1, width), Math.max(1, height), matrix, true);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Log.i("TAG","error");
                                    Intent intent = new Intent();
                                    intent.setClass(context, Activity_Main.class);
                                    startActivity(intent);
                                    finish();
                                }

                                // Corners get the same factor as the shown bitmap so the frame
                                // lines up with the image. Example: 400 times 0.4289 gives 171.
                                for (int i = 0; i < data.length; i++) {
                                    data[i] = (int) (data[i] * scale1);
                                }
                                left = new Point(data[0], data[1]);
                                top = new Point(data[2], data[3]);
                                right = new Point(data[4], data[5]);
                                bottom = new Point(data[6], data[7]);
                                try {
                                    mCropImage = new CropImageView3(context,
                                            bitmap, left, top, right, bottom);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // Replaces whatever the layout holds, such as the 1010 or 1011
                                    // preview or an earlier crop view.
                                    ll.removeAllViewsInLayout();
                                    ll.addView(mCropImage, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The bitmap already fits, so it is shown unscaled and scale1 goes
                                // back to 1.0.
                                scale1 = 1.0f;
                                bitmap = nowBitmap;
                                try {
                                    mCropImage = new CropImageView3(context,
                                            bitmap, left, top, right, bottom);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    ll.removeAllViewsInLayout();
                                    ll.addView(mCropImage, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(
                                    dm);
                            float screenWidth = dm.widthPixels;
                            float screenHeight = dm.heightPixels;
                            screenHeight = screenHeight
                                    - dip2px(56)
                                    - getStatusBarHeight();
                            if ((nowBitmap.getHeight() > screenHeight)
                                    || (nowBitmap.getWidth() > screenWidth)) {
                                // Same fit arithmetic as the portrait branch, using the landscape
                                // screen metrics.
                                scale1 = screenHeight / (float) (nowBitmap.getHeight());

                                float scalew = (float) (nowBitmap.getWidth())
                                        * scale1;
                                if (scalew > screenWidth) {
                                    scale1 = screenWidth / (float) (nowBitmap.getWidth());

                                }

                                Matrix matrix = new Matrix();
                                matrix.postScale(scale1, scale1);
                                bitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                        width, height, matrix, true);

                                for (int i = 0; i < data.length; i++) {
                                    data[i] = (int) (data[i] * scale1);
                                }
                                left = new Point(data[0], data[1]);
                                top = new Point(data[2], data[3]);
                                right = new Point(data[4], data[5]);
                                bottom = new Point(data[6], data[7]);
                                try {
                                    mCropImage = new CropImageView3(context,
                                            bitmap, left, top, right, bottom);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    ll.removeAllViewsInLayout();
                                    ll.addView(mCropImage, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                scale1 = 1.0f;
                                bitmap = nowBitmap;

                                try {
                                    mCropImage = new CropImageView3(context,
                                            bitmap, left, top, right, bottom);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    ll.removeAllViewsInLayout();
                                    ll.addView(mCropImage, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    }

                    break;
                // Posted by getCropImage when there is neither a path nor a Uri, or when reading
                // the Uri fails.
                case 2:
                    detect_progreebar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context, getResources().getString(R.string.imageisincorrext), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    break;
                case 7:
                    // Starts another full load and detection run on a new worker thread.
                    getCropImage();
                    break;
                // Preview for the file-path route: a small decode bounded by 300x400, enlarged
                // four times and rotated by dgree. The crop view from message 0 replaces it later.
                case 1010:
                    bitmap_123 = BitmapTools.getPhoto2(mapp.getPhotopath(), 300, 400);
                    Matrix matrix_123 = new Matrix();
                    matrix_123.postScale(4, 4);
                    matrix_123.postRotate(dgree);
                    try {
                        bitmap_123 = Bitmap.createBitmap(bitmap_123, 0, 0,
                                bitmap_123.getWidth(), bitmap_123.getHeight(), matrix_123, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        matrix_123.postScale(6, 6);
                        matrix_123.postRotate(dgree);
                        bitmap_123 = Bitmap.createBitmap(bitmap_123, 0, 0,
                                bitmap_123.getWidth(), bitmap_123.getHeight(), matrix_123, true);
                    }
                    ImageView imageView_123 = new ImageView(context);
                    imageView_123.setImageBitmap(bitmap_123);
                    LinearLayout.LayoutParams params_123 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.removeAllViewsInLayout();
                    ll.addView(imageView_123, params_123);
                    break;
                case 1011:
                    // Preview for the Uri route: the decoded nowBitmap rotated by dgree; failures
                    // are only logged and the layout is left as it was.
                    try {
                        Matrix matrix_1231 = new Matrix();
                        matrix_1231.postRotate(dgree);
                        bitmap_123= Bitmap.createBitmap(nowBitmap, 0, 0,
                                nowBitmap.getWidth(), nowBitmap.getHeight(), matrix_1231, true);
                        ImageView imageView_1231 = new ImageView(context);
                        imageView_1231.setImageBitmap(bitmap_123);
                        LinearLayout.LayoutParams params_1231 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        ll.removeAllViewsInLayout();
                        ll.addView(imageView_1231, params_1231);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Thread mThread;

    /**
     * Loads the image, finds the corners on a worker thread, and reports back only through handler
     * messages, ending with message 0 unless the thread was cleared.
     */
    public void getCropImage() {
        detect_progreebar.setVisibility(View.VISIBLE);
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // If onDestroy has already cleared or interrupted the thread, all work is skipped.
                if (mThread == null || mThread.isInterrupted()) {
                } else {
                    try {
                        // Without a path or a Uri, message 2 is posted and the method returns, so
                        // message 0 is never sent.
                        if ((mapp.getPhotopath() == null) && (mapp.getPhotoUri() == null)) {
                            Message message = new Message();
                            message.what = 2;
                            handler.sendMessage(message);
                            return;
                        }else if(mapp.getPhotopath() != null || mapp.getPhotoUri() != null){
                            File file = null;
                            if(mapp.getPhotopath() != null) {
                                 file = new File(mapp.getPhotopath());
                            }
                            // A missing file at a known path falls back to the Uri route below.
                            if(file != null && file.exists()) {
                                getImageOrientation(mapp.getPhotopath(), null);
                                // The small decode only checks that the file can be decoded and
                                // feeds the 1010 preview; it is recycled at once. A null result
                                // skips both the preview and the full decode.
                                Bitmap temp = BitmapTools.getPhoto2(mapp.getPhotopath(), 300, 400);
                                if (temp != null) {
                                    if (!temp.isRecycled()) {
                                        temp.recycle();
                                    }
                                    Message message = new Message();
                                    message.what = 1010;
                                    handler.sendMessage(message);
                                    // The full-size decode has no sampling; the pixel budget below
                                    // shrinks it afterwards.
                                    FileInputStream fileStream = new FileInputStream(new File(mapp.getPhotopath()));
                                    nowBitmap = BitmapFactory.decodeStream(fileStream);
                                    fileStream.close();
                                }
                            }else{
                                Uri photoUri = mapp.getPhotoUri();
                                try {
                                    InputStream inputStream = null;
                                    // This path is used when there is no file path or the file is
                                    // missing. dgree is read from the EXIF at the stream's start,
                                    // then the stream goes back there for the decode.
                                    inputStream = new BufferedInputStream(context.getContentResolver().openInputStream(photoUri));
                                    // reset only succeeds if no more bytes than the read limit
                                    // were consumed since mark, so the largest limit lets the EXIF
                                    // reader read as far as it needs.
                                    inputStream.mark(Integer.MAX_VALUE);
                                    getImageOrientation(null, inputStream);
                                    inputStream.reset();
                                    nowBitmap = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                    Message message = new Message();
                                    message.what = 1011;
                                    handler.sendMessage(message);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    return;
                                }
                            }

                        }
                        ActivityManager am = (ActivityManager) context
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        int largeMemoryClass = am.getLargeMemoryClass();

                        // pixel budget for the working bitmap, derived from the large heap size
                        int max = largeMemoryClass * Activity_Detect.maxperm / 7;

                        // The budget never exceeds the application's configured maximum picture
                        // size.
                        if (max > mapp.getPictures_max()) {
                            max = mapp.getPictures_max();
                        }

                        // Under budget, only the rotation is applied; a 90 or 270 degree turn
                        // swaps width and height.
                        if (nowBitmap.getWidth() * nowBitmap.getHeight() < ((float) max)) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(dgree);
                            nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                    nowBitmap.getWidth(), nowBitmap.getHeight(),
                                    matrix, true);
                        } else {
                            // Over budget, a uniform scale of sqrt(budget / pixels) brings the
                            // area down to about the budget. Example: 4000x3000 is 12000000
                            // pixels; sqrt(4754285 / 12000000) is about 0.629, giving roughly
                            // 2518x1888.
                            float ft = (float) Math
                                    .sqrt(max
                                            / ((float) nowBitmap.getWidth() * (float) nowBitmap
                                            .getHeight()));
                            Matrix matrix = new Matrix();
                            matrix.postScale(ft, ft);
                            matrix.postRotate(dgree);
                            nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                    nowBitmap.getWidth(), nowBitmap.getHeight(),
                                    matrix, true);
                        }

                        Timestamp tsTemp = new Timestamp(
                                System.currentTimeMillis());
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyyMMddHHmmss", Locale.US);
                        String name = formatter.format(tsTemp);
                        // Temporary file in the cache folder, named from the current time down to
                        // the second with a .temp suffix.
                        File file = new File(cacheLocation.getPath() + "/" + name
                                + ".temp");
                        OutputStream ou = new BufferedOutputStream(
                                new FileOutputStream(file));

                        // The edge chain runs on a resized copy: RGB closing, then sharpen, then
                        // Canny edge detection. The edge image is saved as JPEG at quality 85, and
                        // its path goes to the native call.
                        bm = BitmapTools.resizeImage(nowBitmap);

                        // edge image used by the native corner detection
                        bm2 = GPUImageWrapper.processRGBClosing(context, 4, bm);
                        bm3 = GPUImageWrapper.processSharpen(context, 4.0f, bm2);
                        bm4 = GPUImageWrapper.processCannyEdgeDetection(context, bm3);
                        bm4.compress(Bitmap.CompressFormat.JPEG, 85, ou);
                        ou.flush();
                        ou.close();
                        String path = file.getPath();
                        // The native routine reads the file at this path and returns the eight
                        // corner values kept in srcData.
                        srcData = LibImgFun.ImgFunInt(path);
                        // The temporary file is removed as soon as the native call has returned.
                        if(file.exists()){
                            file.delete();
                        }
                        // Recycled and nulled so the memory is freed now and onDestroy does not
                        // recycle them a second time.
                        bm.recycle();
                        bm = null;
                        bm2.recycle();
                        bm2 = null;
                        bm3.recycle();
                        bm3 = null;
                        bm4.recycle();
                        bm4 = null;
                    } catch (Error e) {
                        e.printStackTrace();
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }

                }

                // This is reached after the work and after a caught error (even one that called
                // finish). It posts nothing once onDestroy has cleared or interrupted the thread,
                // since the fields the handler uses are gone. The two early returns that post
                // message 2 skip it too.
                if (mThread != null && !mThread.isInterrupted()) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        });
        mThread.start();
    }

    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detect_full:
                    // Until message 0 has built the crop view, both buttons do nothing.
                    if (mCropImage != null) {
                        // The icon shows the action the next press performs, and isfull records
                        // which of the two crop-view resets ran last.
                        if (isfull) {
                            full.setImageResource(R.drawable.full);
                            mCropImage.initPoint2();
                            isfull = false;
                        } else {
                            full.setImageResource(R.drawable.fit);
                            mCropImage.initPoint();
                            isfull = true;
                        }
                    }
                    break;
                case R.id.detect_save:
                    Log.i("TAG", "123");
                    if (mCropImage != null) {
                        // Corners come back in displayed-bitmap pixels. This local array hides the
                        // data field, so the field stays unchanged.
                        int[] data = mCropImage.getPoint();
                        for (int i = 0; i < data.length; i++) {
                            // Dividing by scale1 maps corners back to nowBitmap pixels. Example:
                            // 171 / 0.4289 is about 398, so truncation can lose a pixel or two.
                            data[i] = (int) (data[i]/scale1);
                        }
                        Intent intent = new Intent(context,
                                Activity_Process.class);
                        mCropImage.getMax();
                        // The working bitmap and corners are stored in the same places onCreate
                        // reads when photofrom is true. This screen stays open under
                        // Activity_Process.
                        mApp.setSavebitmap(nowBitmap);

                        mapp.setNewData(data);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen without going through the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is registered in onResume, so it may not be registered. Unregistering
            // it then throws, and the empty catch ignores that.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        // Interrupting and clearing mThread makes the worker's final check post no message 0. A
        // worker already past its first check still finishes its decoding and detection.
        if (mThread != null && mThread.isAlive())
            mThread.interrupt();
        mThread = null;
        detect_progreebar.setVisibility(View.GONE);
        // Each bitmap is recycled only if present and not yet recycled, then the reference is
        // dropped.
        if(nowBitmap != null && !nowBitmap.isRecycled()) {
            nowBitmap.recycle();
        }
        nowBitmap = null;
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        if(bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        bm = null;
        if(bm2 != null && !bm2.isRecycled()) {
            bm2.recycle();
        }
        bm2 = null;
        if(bm3 != null && !bm3.isRecycled()) {
            bm3.recycle();
        }
        bm3 = null;
        if(bm4 != null && !bm4.isRecycled()) {
            bm4.recycle();
        }
        bm4 = null;
        if(mCropImage != null){
            mCropImage.clear();
        }
        mCropImage = null;
        srcData = null;
        if(mlist != null) {
            mlist.clear();
        }
        mlist = null;
        if(bitmap_123 != null && !bitmap_123.isRecycled()) {
            bitmap_123.recycle();
        }
        bitmap_123 = null;
        left = null;
        right = null;
        bottom = null;
        top = null;
        sizes2 = null;
        hm = null;
        data = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume; an ExitApp broadcast then finishes this screen through
        // broadcastReceiver.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the registered filter closes the screen, whatever its extras.
            finish();
        }
    };

    /**
     * Reads the status bar height through reflection on the platform's internal dimension
     * resources. Any failure is logged and gives 0, so the fit calculation then subtracts only the
     * 56 dp.
     */
    public int getStatusBarHeight() {
        Class<?> c = null;

        Object obj = null;

        Field field = null;

        int x = 0, statusBarHeight = 0;

        try {

            c = Class.forName("com.android.internal.R$dimen");

            obj = c.newInstance();

            field = c.getField("status_bar_height");

            x = Integer.parseInt(field.get(obj).toString());

            statusBarHeight = getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {

            e1.printStackTrace();

        }

        return statusBarHeight;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The crop view is rebuilt for the new screen size from srcData, and the full or fit
        // toggle and its icon go back to off.
        ll.removeAllViewsInLayout();
        full.setImageResource(R.drawable.full);
        // Message 0 rebuilds data from srcData, not from the current frame, so corner moves made
        // in the old view are discarded.
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        degree = 0;
        isfull = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * EXIF orientation of the file at imagePath, or of imageStream when imagePath is null, is
     * mapped to the clockwise angle used by postRotate. Flipped and unknown values give 0. On
     * IOException dgree keeps its previous value.
     */
    public void getImageOrientation(String imagePath, InputStream imageStream) {
        ExifInterface exif;
        try {
            int result;
            // A file path uses the platform reader. A missing orientation tag defaults to normal,
            // which gives 0 degrees.
            if (imagePath != null) {
                exif = new ExifInterface(imagePath);
                result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } else {
                // The support library's ExifInterface reads a stream on every API level.
                result = new androidx.exifinterface.media.ExifInterface(imageStream).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            switch (result) {
                case ExifInterface.ORIENTATION_NORMAL:
                    dgree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    dgree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    dgree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    dgree = 270;
                    break;

                default:
                    dgree = 0;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the rotation from the MediaStore orientation column of photoUri, stored directly in
     * degrees.
     */
    protected void getImageOrientation1(Uri photoUri) {
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(photoUri,
                projection, null, null, null);
        // Exactly one row is required. A null cursor or any other row count sets dgree to 0 and
        // closes the cursor if there is one.
        if (cursor != null && cursor.getCount() == 1) {
        } else {
            dgree = 0;
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        // The single row's value is read before the cursor is closed. Example: a stored 90 makes
        // the image turn by 90 degrees.
        cursor.moveToFirst();
        int ori = cursor.getInt(0);
        cursor.close();
        dgree = ori;
    }
}
