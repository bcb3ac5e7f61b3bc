/*
 * Walks the user through the picture paths held by the application object one page at a time, so
 * each page can be cropped to a document and saved as a JPEG. For each page a worker thread
 * decodes, downscales and rotates the image, writes a working copy, and runs an edge-detection
 * filter chain plus LibImgFun.ImgFunInt to find four corners; the UI-thread handler then builds a
 * CropImageView3 with those corners. Tapping save queues the page's copy path, rotation and crop
 * points in four parallel lists, which a single drain thread warps with LibImgFun.Transfer,
 * optionally thresholds to black and white, and saves. Worker threads report through numbered
 * handler messages: 0 shows a loaded page, 11 loads the next one, and 12 ends the run and opens
 * the send screen. A skip button processes all remaining pages without cropping, and shared
 * multi-image intents are first copied to readable files before the first page loads.
 */
package com.renreria.tinyscanfree;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.LibImgFun;
import com.appxy.tools.Utils;
import com.renreria.fax.R;
import com.renreria.views.CropImageView3;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;
import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.eBlurSize;

public class Activity_MoreProcess extends BaseActivity {
    /**
     * Pixel budget per memory-class unit. getRightSize uses largeMemoryClass * maxperm / 8 and
     * getCropImage uses / 7, each capped at mapp.getPictures_max(). For example, a large memory
     * class of 256 gives 256 * 130000 / 8 = 4,160,000 pixels in getRightSize.
     */
    private static int maxperm = 130000; // 13万 按照13万的像素来考虑

    /**
     * Eight corner coordinates returned by LibImgFun.ImgFunInt for the current page. Null, or all
     * eight zero, means no corners were found, and handler case 0 then uses the full image frame.
     */
    private int[] srcData;
    private MyApplication mapp;
    /**
     * Labels for the "processid" preference. Index 0 makes the save paths run adaptive
     * thresholding, and index 1 saves the image unfiltered.
     */
    private String[] processName;
    private CropImageView3 mCropImage;
    private ProgressDialog progressDialog;
    private ImageView save_youjiantou;
    private ImageView full;
    /**
     * Page size preference pushed to mapp. The local id inside mListener is a different variable
     * that holds the clicked view's id.
     */
    private int id;
    /**
     * Working corner array as x,y pairs in the order left, top, right, bottom, first in nowBitmap
     * coordinates and then in displayed-bitmap coordinates after case 0 scales them.
     */
    private int[] data;
    private Bitmap bitmap;

    /**
     * Current page after downscale and rotation; it is also the image written as the page's
     * working copy. The crop view shows bitmap, which is either this object or a scaled copy of
     * it.
     */
    private Bitmap nowBitmap;

    private ArrayList<HashMap<String, Object>> mlist;
    private Point left, right, bottom, top;
    private LinearLayout detect_image_layout;
    private TextView pagenum;
    /**
     * Position of the shown page in mapp.getPicturepath(). Only handler case 11 advances it, and
     * skip_borderdetection starts from it.
     */
    private int index = 0;
    /**
     * Tracks which corner set the crop view holds, so each tap on detect_full calls the other of
     * initPoint and initPoint2 and swaps the icon.
     */
    private boolean isfull = false;
    private Thread mThread;
    private int degree = 0;
    /**
     * True from the moment the load thread starts until handler case 0 or 2 clears it. While it is
     * set, getCropImage starts nothing and the full and save buttons are ignored.
     */
    private boolean isRunning = false;
    /**
     * Set only after a page's working copy is written and its path stored. Save and full taps need
     * it, and onConfigurationChanged only rebuilds the view when it is true.
     */
    private boolean isSuccess = false;
    private Thread pictureThread;

    private Context context;
    private Activity_MoreProcess activity_MoreProcess;

    /**
     * idlist, degreelist, pathlist and pointlist are parallel queues. Entries are added together on
     * save and removed together from the head, so the four must always keep the same length.
     */
    private ArrayList<Integer> idlist = null;
    private ArrayList<Integer> degreelist = null;
    private ArrayList<String> pathlist = null;
    private ArrayList<int[]> pointlist = null;
    /**
     * Ratio from nowBitmap to the displayed bitmap. Save divides crop points by it to get
     * working-copy coordinates. For example, a 2000-pixel-high page fitted into 1000 pixels gives
     * 0.5, and a displayed y of 300 becomes 600.
     */
    private float scale1 = 1.0f;
    /**
     * True while pictureThread is draining the save queue. A save tap while it is true only
     * appends to the lists, and the running loop picks the new entry up.
     */
    boolean isbigRunning = false;
    /**
     * When true, the drain thread posts message 12 after every page it processes, not only after
     * the last one.
     */
    boolean canfinish = false;
    /**
     * Folder from Utils.makefolder that receives the temporary edge image, each page's working
     * copy, and the Transfer output.
     */
    private File cacheLocation;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Output folder for finished pages. save writes here, and the back-key discard empties and
     * removes it.
     */
    private String path = Environment.getExternalStorageDirectory() + "/SimpleFax/picture";

    private TextView select_process;

    private Bitmap saveBitmap;
    /**
     * Page number used in saved file names from the crop path. It starts at 0, as the list index
     * that skip_borderdetection names the later pages with, and is incremented once per saved crop.
     */
    private int name_page = 0;
    private Intent intent;
    /**
     * True when images arrive through ACTION_SEND_MULTIPLE. showFirstPage then waits until the copy
     * thread posts message 77.
     */
    private boolean isJInruThreadImage = false;
    private TextView select_skip;
    /**
     * Intermediates of the edge-detection chain, kept as fields so onDestroy can recycle any left
     * alive if the load thread stops midway.
     */
    private Bitmap bm, bm2, bm3, bm4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        activity_MoreProcess = this;
        mapp = MyApplication.getApplication(context);
        MyApplication.activityList.add(this);
        if (!mapp.isPad()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_morecrop);

        processName = new String[]{activity_MoreProcess.getResources().
                getString(R.string.bw), activity_MoreProcess.getResources().getString(R.string.photo)};

        idlist = new ArrayList<Integer>();
        degreelist = new ArrayList<Integer>();
        pathlist = new ArrayList<String>();
        pointlist = new ArrayList<int[]>();

        mlist = new ArrayList<HashMap<String, Object>>();

        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);

        editor = preferences.edit();
        // Unless this run adds pages to an existing fax, the list of saved file paths starts
        // empty; with "addfaxpage" true, new pages are appended to it.
        if (!preferences.getBoolean("addfaxpage", false)){
            mapp.filePathList.clear();
        }
        makefolder();
        id = preferences.getInt("pagesize", 1);
        mapp.setSizeid(id);
        data = new int[8];

        detect_image_layout = (LinearLayout) this.findViewById(R.id.detect_image_layout);

        pagenum = (TextView) findViewById(R.id.detect_pages);

        select_process = (TextView) this.findViewById(R.id.select_process);
        // The label indexes processName with the stored choice, so the stored value must be 0 or
        // 1.
        select_process.setText(processName[preferences.getInt("processid", 0)] + "...");

        select_process.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen index is written straight to "processid". The drain and skip threads
                // read the preference once per page, so a change affects pages processed after it.
                Dialog dialog = new Builder(activity_MoreProcess).
                                setTitle(activity_MoreProcess.getResources().getString(R.string.defaultprocess))
                        .setSingleChoiceItems(processName, preferences.getInt("processid", 0),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {//which表示被选择的项，从0开始数起
                                        dialog.dismiss();
                                        editor.putInt("processid", which);
                                        editor.commit();
                                        select_process.setText(processName[preferences.getInt("processid", 0)] + "...");
                                    }
                                }) // 取得用户点击的选项的索引
                        .setNegativeButton(activity_MoreProcess.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
                dialog.setCanceledOnTouchOutside(true); //点击dialog之外的地方可关闭dialog
                dialog.show();
            }
        });

        select_skip = (TextView) this.findViewById(R.id.select_skip);

        select_skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                skip_borderdetection();
            }
        });

        intent = getIntent();
        if (intent != null) {
            // Images shared from another app arrive as content URIs. They are resolved or copied
            // on a thread, and showFirstPage waits for message 77 instead of running at the end of
            // onCreate.
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.getType() != null) {
                isJInruThreadImage = true;
                if (!activity_MoreProcess.isFinishing()) {

                    progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processin) + "...");

                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only image MIME types are handled; the broadcast asks any registered
                        // receiver to close the folder screen, and folder_uuid is reset to 0
                        // before the copies start.
                        if (intent.getType().startsWith("image/")) {
                            Intent intent1 = new Intent();
                            intent1.setAction("colse_folderactivity");
                            sendBroadcast(intent1);
                            editor.putInt("folder_uuid", 0);
                            editor.commit();
                            // A null stream list posts only 78, an error toast, and never 77.
                            ArrayList<Uri> imageUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (imageUri != null) {
                                ArrayList<String> outpathlist = new ArrayList<String>();
                                for (int i = 0; i < imageUri.size(); i++) {
                                    if (imageUri.get(i) != null) {
                                        // A URI that resolves to a real file path is used as is.
                                        // Any other URI is streamed into a copy under
                                        // SimpleFax/temporary named by a seconds timestamp plus
                                        // the loop index, so two copies made in the same second
                                        // still get different names, for example
                                        // "<timestamp>0.jpg" and "<timestamp>1.jpg".
                                        if (Utils.getRealFilePath(activity_MoreProcess, imageUri.get(i)) != null) {
                                            outpathlist.add(Utils.getRealFilePath(activity_MoreProcess, imageUri.get(i)));
                                        } else {
                                            InputStream in = null;
                                            FileOutputStream fos = null;
                                            File imgFile = null;
                                            try {
                                                in = context.getContentResolver().openInputStream(imageUri.get(i));
                                                Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                                                String timeString = sdf.format(timestamp);
                                                imgFile = new File(Environment.getExternalStorageDirectory() +
                                                        "/" + "SimpleFax" + "/" + "temporary" + "/" + timeString + i + ".jpg");
                                                fos = new FileOutputStream(imgFile);
                                                // Copies in 1 MiB chunks until read returns -1 at
                                                // end of stream.
                                                byte[] buffer = new byte[1024 * 1024];
                                                int len = 0;
                                                while ((len = in.read(buffer)) != -1) {
                                                    fos.write(buffer, 0, len);
                                                }
                                                fos.flush();
                                                fos.close();
                                                in.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (fos != null) {
                                                    try {
                                                        fos.close();
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                                if (in != null) {
                                                    try {
                                                        in.close();
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                            // imgFile stays null when opening the URI's stream
                                            // fails, and then that URI gets a 78 error toast
                                            // instead of a path.
                                            if (imgFile != null) {
                                                outpathlist.add(imgFile.getPath());
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 78;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }

                                // Message 77 is always sent after the loop, including after
                                // per-URI 78 errors, so showFirstPage runs on whatever paths were
                                // collected.
                                mapp.setPicturepath(outpathlist);
                                Message msg = new Message();
                                msg.what = 77;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 78;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                }).start();
            } else {
                isJInruThreadImage = false;
            }
        }

        if (!isJInruThreadImage) {
            // On a normal launch the caller has already set mapp's picture paths, so the first
            // page loads at once.
            showFirstPage();
        }
    }

    /**
     * Processes every page from the current index to the end on one thread, without corner
     * detection or cropping. Each page is decoded, rotated by its EXIF tag and shrunk by
     * getRightSize, thresholded when "processid" is 0, and saved with its list index as name
     * suffix. Message 12 then ends the run.
     */
    private void skip_borderdetection() {
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {

                for (int i = index; i < mapp.getPicturepath().size(); i++) {
                    // One-based page number for the progress text; index 0 of 5 pages shows "1 of
                    // 5".
                    final int m = i + 1;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Dialog work runs on the UI thread. The dialog is created if none
                            // exists, and its text is updated only while it is showing.
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(context, null, getResources().getString(
                                        R.string.processin)
                                        + " " + m + " "
                                        + getString(R.string.of) + " "
                                        + mapp.getPicturepath().size());
                            } else if (progressDialog.isShowing()) {
                                progressDialog.setMessage(getResources().getString(
                                        R.string.processin)
                                        + " " + m + " "
                                        + getString(R.string.of) + " "
                                        + mapp.getPicturepath().size());
                            }
                        }
                    });

                    Bitmap my_bitmap = null;
                    try {
                        FileInputStream in = new FileInputStream(new File(mapp.getPicturepath().get(i)));
                        my_bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // EXIF rotation is read from the file on disk, which getRightSize applies
                        // only on phones.
                        int backdegree = getImageOrientation(mapp.getPicturepath().get(i));
                        my_bitmap = getRightSize(my_bitmap, backdegree);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (my_bitmap != null) {
                        if (preferences.getInt("processid", 0) == 0)
                        {
                            my_bitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, eBlurSize.BLURSIZE_BASE, my_bitmap);
                        }
                        // Skip names files by list index, while the crop path names them by
                        // name_page; both count from 0, so a run that mixes them names each file
                        // by its page position.
                        save(my_bitmap, i);
                        // Recycled right after save so only one full bitmap is held per iteration.
                        my_bitmap.recycle();
                    }

                }
                Message msg = new Message();
                msg.what = 12;
                handler.sendMessage(msg);

            }

        });
        mThread.start();

    }

    /**
     * Returns a new bitmap, rotated by backdegree on phones and scaled to fit a pixel budget. The
     * budget is largeMemoryClass * maxperm / 8, capped at mapp.getPictures_max(). At or over
     * budget, both sides are scaled by sqrt(budget / pixels) so the area lands near the budget.
     * For example, 4000x3000 = 12,000,000 pixels with a 3,000,000 budget gives scale 0.5 and a
     * 2000x1500 result. The input bitmap is not recycled here.
     */
    public Bitmap getRightSize(Bitmap bitmap, int backdegree) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //如果超过这个阈值，压缩成该值。
        int defmaxperm = mActivityManager.getLargeMemoryClass() * maxperm / 8;
        defmaxperm = defmaxperm > mapp.getPictures_max() ? mapp.getPictures_max() : defmaxperm;
        Bitmap bmp = null;
        float scale = 1;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float p = w * h;
        float realmaxperm = defmaxperm;
        if (p < realmaxperm) {//小于指定大小，不早做处理。
            Matrix matrix = new Matrix();
            if (!mapp.isPad())
                matrix.postRotate(backdegree);
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } else {//超过
            scale = (float) Math.sqrt(realmaxperm / p);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            if (!mapp.isPad())
                matrix.postRotate(backdegree);
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return bmp;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise rotation. Only the 90, 180 and 270 cases give a
     * value; normal, mirrored or transposed tags, a missing tag and an unreadable file all give 0.
     */
    public int getImageOrientation(String file) {
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        return digree;
    }

    /**
     * Highlights a view while it is pressed and clears it on release. Returning false leaves the
     * event to the view's own click handling.
     */
    View.OnTouchListener mlistener2 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.rgb(0x22, 0x5e, 0x9a));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            return false;
        }
    };

    /**
     * Handles the two bottom buttons: detect_full swaps the crop between the view's two corner
     * sets, and detect_save queues the current page for cropping and moves on.
     */
    OnClickListener mListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.detect_full:
                    // Ignored while a page is loading or after a load that failed.
                    if (!isRunning && isSuccess) {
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
                    if (!isRunning && isSuccess) {

                        // Points come from the crop view in displayed-bitmap coordinates. Dividing
                        // by scale1 maps them back to the working copy that Transfer reads,
                        // truncating to int.
                        int[] points = mCropImage.getPoint();
                        for (int i = 0; i < points.length; i++) {
                            points[i] = (int) (points[i] / scale1);
                        }
                        mCropImage.getMax();
                        mapp.setNewData(points);
                        // The four appends must stay in this order and together, because the drain
                        // thread pops index 0 from each list as one record.
                        idlist.add(index);
                        // degree is reset to 0 for each loaded page, and the modulo keeps a
                        // non-negative value within 0 to 359.
                        degreelist.add(degree % 360);
                        pathlist.add(mapp.getNowpath());
                        pointlist.add(points);
                        // Only one drain thread runs at a time. If one is active, it reads the
                        // lists again on each pass, so the entry just added is handled by that
                        // thread.
                        if (!isbigRunning) {
                            pictureThread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Keeps taking head records until the queue is empty, so saves
                                    // made while it runs are processed in tap order.
                                    while (idlist != null && !idlist.isEmpty()) {
                                        if (pictureThread != null && !pictureThread.isInterrupted()) {
                                            isbigRunning = true;

                                            // This local index shadows the field, so the last-page
                                            // test below uses the queued page's position, not the
                                            // page now on screen.
                                            int index = idlist.get(0);
                                            int degree1 = degreelist.get(0);
                                            String path = pathlist.get(0);
                                            int[] points1 = pointlist.get(0);
                                            idlist.remove(0);
                                            degreelist.remove(0);
                                            pathlist.remove(0);
                                            pointlist.remove(0);
                                            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                            String timeString = sdf.format(timestamp);
                                            // The Transfer output name uses a seconds timestamp
                                            // and lives in the cache folder; only the decoded
                                            // result is kept, through save.
                                            String filename = cacheLocation.getPath() + "/" + timeString + ".jpg";
                                            // Warps the working copy at path to the quadrilateral
                                            // points1 with rotation degree1 and writes the result
                                            // to filename, which is then decoded.
                                            LibImgFun.Transfer(path, points1, filename, degree1);
                                            Bitmap bi = null;
                                            try {
                                                FileInputStream in = new FileInputStream(new File(filename));
                                                bi = BitmapFactory.decodeStream(in);
                                                in.close();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                            if (bi != null) {
                                                try {
                                                    if (preferences.getInt("processid", 0) == 0)
                                                    {
                                                        bi = GPUImageWrapper.processFastAdaptiveThreshold(context, eBlurSize.BLURSIZE_BASE, bi);
                                                    }
                                                    // name_page is used before being incremented, so the
                                                    // first cropped page gets suffix 0, the next 1, and
                                                    // so on.
                                                    save(bi, name_page++);
                                                } catch (OutOfMemoryError ex) {
                                                    ex.printStackTrace();
                                                }
                                                bi.recycle();
                                            }

                                            // Ends the run once the queued page is the last in the
                                            // list, or on every page when canfinish is set.
                                            if (index == mapp.getPicturepath().size() - 1 || canfinish) {
                                                Message msg = new Message();
                                                msg.what = 12;
                                                handler.sendMessage(msg);

                                            }
                                        }
                                    }
                                    // Clearing the flag only when the queue is empty lets the next
                                    // save tap start a new drain thread.
                                    if (idlist == null || idlist.isEmpty()) {
                                        isbigRunning = false;
                                    }
                                }
                            });

                            // Set before start so a second tap arriving before the thread runs
                            // does not create another drain thread.
                            isbigRunning = true;
                            pictureThread.start();

                        }

                        // On the last page a progress dialog stays up until the drain thread posts
                        // 12. Otherwise message 11 loads the next page at once, while the earlier
                        // page is still being cropped in the background.
                        if (index == mapp.getPicturepath().size() - 1) {
                            progressDialog = ProgressDialog
                                    .show(context, null, getResources().getString(R.string.processin) + "...");
                        } else {
                            Message msg = new Message();
                            msg.what = 11;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Toast toast = Toast
                                .makeText(
                                        activity_MoreProcess,
                                        context.getResources().getString(R.string.dataerror),
                                        Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        }
    };

    /**
     * Ensures both the cache folder, through Utils.makefolder, and the output folder exist before
     * any file is written.
     */
    public void makefolder() {
        cacheLocation = Utils.makefolder(activity_MoreProcess);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Runs on the main thread and applies results posted by the worker threads; every view change
     * in this activity happens here or in click handlers.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Case 0 shows a loaded page. It picks the corners, fits nowBitmap to the
                    // screen, scales the corners to match, and replaces the crop view.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    isRunning = false;

                    if (nowBitmap != null) {
                        scale1 = 1.0f;
                        // srcData is multiplied by nowBitmap width / 250, so it is read as
                        // coordinates in a 250-pixel-wide frame. A 1500-wide page gives scale 6,
                        // so a detected x of 40 becomes 240.
                        float scale = nowBitmap.getWidth() / 250f;

                        int w = nowBitmap.getWidth();
                        int h = nowBitmap.getHeight();

                        // No detection result or an all-zero one falls back to the whole image,
                        // clockwise from the top-left: (0,0), (w,0), (w,h), (0,h).
                        if (srcData == null) {
                            data[0] = 0;
                            data[1] = 0;
                            data[2] = w;
                            data[3] = 0;
                            data[4] = w;
                            data[5] = h;
                            data[6] = 0;
                            data[7] = h;
                        } else if (srcData[0] == 0 && srcData[1] == 0 && srcData[2] == 0 &&
                                srcData[3] == 0 && srcData[4] == 0 && srcData[5] == 0 &&
                                srcData[6] == 0 && srcData[7] == 0) {
                            data[0] = 0;
                            data[1] = 0;
                            data[2] = w;
                            data[3] = 0;
                            data[4] = w;
                            data[5] = h;
                            data[6] = 0;
                            data[7] = h;
                        } else {
                            for (int i = 0; i < 8; i++) {
                                data[i] = (int) (srcData[i] * scale);
                            }
                        }

                        // data pairs map to the corner order that CropImageView3 takes: left, top,
                        // right, bottom.
                        left = new Point(data[0], data[1]);
                        top = new Point(data[2], data[3]);
                        right = new Point(data[4], data[5]);
                        bottom = new Point(data[6], data[7]);

                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            float mScreenX = dm.widthPixels;
                            // Usable height is the screen minus a 56 dp bar and the status bar.
                            float mScreenY = dm.heightPixels - dip2px(56) - getStatusBarHeight();

                            boolean yflag = nowBitmap.getHeight() > mScreenY;
                            boolean xflag = nowBitmap.getWidth() > mScreenX;

                            if (yflag || xflag) {
                                // Fits by height first and then by width if still too wide. A
                                // 1500x2000 page on a 1080-wide, 1700-high area gives 0.85, then
                                // 1500 * 0.85 = 1275 > 1080, so it becomes 1080 / 1500 = 0.72.
                                scale1 = mScreenY / nowBitmap.getHeight();

                                if (nowBitmap.getWidth() * scale1 > mScreenX) {
                                    scale1 = mScreenX / nowBitmap.getWidth();
                                }

                                Matrix matrix = new Matrix();
                                matrix.postScale(scale1, scale1);
                                try {
                                    bitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                            Math.max(1, w), Math.max(1, h), matrix, true);
                                } catch (Exception ex) {

                                }

                                for (int i = 0; i < 8; i++) {
                                    // The corners get the same factor so they still sit on the
                                    // same image features in the smaller bitmap.
                                    data[i] = (int) (data[i] * scale1);
                                }

                                left = new Point(data[0], data[1]);
                                top = new Point(data[2], data[3]);
                                right = new Point(data[4], data[5]);
                                bottom = new Point(data[6], data[7]);

                                try {
                                    mCropImage = new CropImageView3(context, bitmap, left,
                                            top, right, bottom);
                                    detect_image_layout.removeAllViewsInLayout();
                                    detect_image_layout.addView(mCropImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A bitmap that already fits is shown unscaled, with scale1 at 1.
                                bitmap = nowBitmap;
                                try {
                                    mCropImage = new CropImageView3(context, bitmap, left,
                                            top, right, bottom);
                                    detect_image_layout.removeAllViewsInLayout();
                                    detect_image_layout.addView(mCropImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Same fitting as the portrait branch, using the landscape screen
                            // size.
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            float mScreenX = dm.widthPixels;
                            float mScreenY = dm.heightPixels - dip2px(56) - getStatusBarHeight();

                            boolean yflag = nowBitmap.getHeight() > mScreenY;
                            boolean xflag = nowBitmap.getWidth() > mScreenX;

                            if (yflag || xflag) {
                                scale1 = mScreenY / nowBitmap.getHeight();

                                if (nowBitmap.getWidth() * scale1 > mScreenX) {
                                    scale1 = mScreenX / nowBitmap.getWidth();
                                }

                                Matrix matrix = new Matrix();
                                matrix.postScale(scale1, scale1);
                                bitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                        w, h, matrix, true);

                                for (int i = 0; i < 8; i++) {
                                    data[i] = (int) (data[i] * scale1);
                                }

                                left = new Point(data[0], data[1]);
                                top = new Point(data[2], data[3]);
                                right = new Point(data[4], data[5]);
                                bottom = new Point(data[6], data[7]);

                                try {
                                    mCropImage = new CropImageView3(context, bitmap, left,
                                            top, right, bottom);
                                    detect_image_layout.removeAllViewsInLayout();
                                    detect_image_layout.addView(mCropImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                bitmap = nowBitmap;
                                try {
                                    mCropImage = new CropImageView3(context, bitmap, left,
                                            top, right, bottom);
                                    detect_image_layout.removeAllViewsInLayout();
                                    detect_image_layout.addView(mCropImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The page counter is one-based; on the last page the save icon changes to the
                    // end arrow.
                    pagenum.setText((index + 1) + "/"
                            + mapp.getPicturepath().size());
                    if (index == mapp.getPicturepath().size() - 1) {
                        save_youjiantou.setImageResource(R.drawable.moreimage_right_jiaotou);
                    }
                    break;
                case 2:
                    // Case 2 marks the page as failed: flags are reset so save and full taps are
                    // refused, and a toast is shown centred.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    isRunning = false;
                    isSuccess = false;
                    Toast toast = Toast
                            .makeText(
                                    context,
                                    getResources().getString(R.string.imageisincorrext),
                                    Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case 7:
                    // Case 7 is the delayed first load posted by showFirstPage.
                    getCropImage();
                    break;
                case 11:
                    // Case 11 advances to the next page and starts loading it. index only changes
                    // here, after the previous page's save was queued.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    isRunning = false;
                    mThread = null;
                    index++;
                    getCropImage();
                    break;
                case 12:
                    // Case 12 ends the run. The "ExitApp" broadcast reaches every registered
                    // receiver, including this activity's own, while it is resumed. Unless pages
                    // are being added to an existing fax, the send screen is opened before this
                    // activity finishes.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    isRunning = false;
                    mThread = null;

                    Intent intent = new Intent();
                    intent.setAction("ExitApp");
                    sendBroadcast(intent);

                    if (!preferences.getBoolean("addfaxpage", false)) {

                        intent = new Intent(context,
                                Activity_Sendto.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                    break;
                case 77:
                    // Case 77 runs once the shared-image copy thread has stored its paths, and
                    // only then is the first page shown.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showFirstPage();
                    break;
                case 78:
                    // Case 78 shows the data error toast and continues into the default case,
                    // which only breaks.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activity_MoreProcess,
                            activity_MoreProcess.getResources().getString(R.string.dataerror),
                            Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel: 56 dp at density 2.625 is 147.0, plus 0.5 is 147.5, and the
        // int cast gives 147.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void showFirstPage() {
        // Without a picture list there is nothing to crop, so the activity closes.
        if (mapp.getPicturepath() == null) {
            finish();
            return;
        }
        pagenum.setText((index + 1) + "/"
                + mapp.getPicturepath().size());
        // The buttons are bound here rather than in onCreate, so for shared images they only
        // respond after the copies exist.
        full = (ImageView) this.findViewById(R.id.detect_full);
        full.setOnClickListener(mListener);

        save_youjiantou = (ImageView) this.findViewById(R.id.detect_save);
        save_youjiantou.setOnClickListener(mListener);
        save_youjiantou.setTag(getString(R.string.next));
        Message msg1 = new Message();
        msg1.what = 7;
        // The first load is posted as message 7, 200 ms later, instead of calling getCropImage
        // directly.
        handler.sendMessageDelayed(msg1, 200);
    }

    /**
     * Starts loading the page at index unless a load is already running. The worker decodes the
     * file and downscales it to the memory budget. It rotates it to the expected orientation and
     * writes an edge-detected temporary image for ImgFunInt. It then writes the working copy and
     * replaces the page's path with it, and posts 0 for the handler.
     */
    public void getCropImage() {
        if (!isRunning) {

            if (!activity_MoreProcess.isFinishing()) {
                progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processin) + "...");
            }
            // Each page starts in the detected-corner mode with no rotation.
            full.setImageResource(R.drawable.full);
            isfull = false;
            degree = 0;

            mThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Set on the worker thread and cleared by handler case 0 or 2.
                    isRunning = true;

                    // onDestroy interrupts this thread, and that check skips both the work and the
                    // final message.
                    if (mThread != null && !mThread.isInterrupted()) {
                        try {
                            FileInputStream in = new FileInputStream(new File(mapp.getPicturepath().get(index)));
                            nowBitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            // 判断内存，压缩图片。
                            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                            //如果超过这个阈值，压缩成该值。
                            int defmaxperm = mActivityManager.getLargeMemoryClass() * maxperm / 7;
                            defmaxperm = defmaxperm > mapp.getPictures_max() ? mapp.getPictures_max() : defmaxperm;

                            float scale = 1;
                            float w = nowBitmap.getWidth();
                            float h = nowBitmap.getHeight();
                            float p = w * h;
                            float realmaxperm = defmaxperm;

                            if (!(p < realmaxperm)) {
                                scale = (float) Math.sqrt(realmaxperm / p);

                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                        nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                            }

                            if (mapp.isPad()) {
                                if (mapp.isFront()) {

                                    Matrix matrix = new Matrix();
                                    // On tablets the rotation is minus getOritation() * 90
                                    // degrees, with a further -180 for the front camera when the
                                    // value is 1 or 3. For example, 1 gives -270 for the front
                                    // camera and -90 otherwise.
                                    if (mapp.getOritation() == 1 || mapp.getOritation() == 3) {
                                        matrix.postRotate(-(mapp.getOritation()) * 90 - 180);
                                    } else {
                                        matrix.postRotate(-(mapp.getOritation()) * 90);
                                    }

                                    nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                            nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);

                                } else {

                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(-(mapp.getOritation()) * 90);
                                    nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                            nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                                }

                            } else {
                                if (nowBitmap != null) {
                                    // On phones a landscape image is turned 90 degrees clockwise
                                    // so every page is taller than wide.
                                    if (nowBitmap.getWidth() > nowBitmap.getHeight()) {
                                        Matrix matrix2 = new Matrix();
                                        matrix2.postRotate(90);
                                        nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix2,
                                                true);
                                    }
                                }
                            }

                            // Amazon phones using the rear camera get an extra 180-degree turn.
                            if (mapp.isAmazon() && !mapp.isPad() && !mapp.isFront()) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(180);
                                nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
                                        nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                            }

                            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            String timeString = sdf.format(timestamp);
                            // The .temp file holds only the edge-detected image that ImgFunInt
                            // reads, and it is deleted right after.
                            File imgFile = new File(cacheLocation.getPath() + "/" + timeString + ".temp");
                            OutputStream outStream = new BufferedOutputStream(new FileOutputStream(imgFile));
                            // Filter chain: resize, then RGB closing with argument 4, sharpen at
                            // 4.0, and Canny edge detection. Each step returns a new bitmap, and
                            // all four are recycled once the result is on disk.
                            bm = BitmapTools.resizeImage(nowBitmap);
                            bm2 = GPUImageWrapper.processRGBClosing(context, 4, bm);
                            bm3 = GPUImageWrapper.processSharpen(context, 4.0f, bm2);
                            bm4 = GPUImageWrapper.processCannyEdgeDetection(context, bm3);

                            bm4.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                            outStream.flush();
                            outStream.close();
                            // The working-copy name adds index to the timestamp so pages loaded
                            // within the same second still get distinct files.
                            File tarFile = new File(cacheLocation.getPath() + "/" + timeString + index + ".jpg");
                            OutputStream out2 = new BufferedOutputStream(new FileOutputStream(tarFile));
                            // Writes the downscaled, rotated bitmap as the page's copy in the
                            // temporary folder, so the user's original is kept. The page's entry
                            // then names this copy; later crop points and Transfer use its
                            // coordinates.
                            nowBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out2);
                            out2.flush();
                            out2.close();

                            bm.recycle();
                            bm = null;
                            bm2.recycle();
                            bm2 = null;
                            bm3.recycle();
                            bm3 = null;
                            bm4.recycle();
                            bm4 = null;

                            String filename = imgFile.getPath();

                            // The corners found here are kept in srcData and applied by handler
                            // case 0 on the main thread.
                            srcData = LibImgFun.ImgFunInt(filename);

                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                            mapp.setNowpath(tarFile.getPath());
                            // The list entry now names the working copy, so the save queue and a
                            // later skip use its rotated, downscaled pixels.
                            mapp.getPicturepath().set(index, tarFile.getPath());
                            isSuccess = true;
                        } catch (Error e) {
                            e.printStackTrace();
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                            isSuccess = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                    if (mThread != null && !mThread.isInterrupted()) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }
            });
            mThread.start();
        }

    }

    /**
     * Back asks for confirmation. OK deletes every file in the output folder and then the folder
     * itself before finishing; cancel keeps everything. Returning true stops the default back
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.discard))
                    .setMessage(getResources().getString(R.string.discardall))
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setNeutralButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //删除目录下面的全部文件
                                    File file = new File(path);
                                    if (file.exists() && file.isDirectory()) {
                                        File files[] = file.listFiles();
                                        for (int i = 0; i < files.length; i++) {
                                            files[i].delete();
                                        }
                                    }
                                    file.delete();
                                    finish();
                                }

                            }).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        if (nowBitmap != null && !nowBitmap.isRecycled()) {
            nowBitmap.recycle();
        }
        nowBitmap = null;

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;

        if (saveBitmap != null && !saveBitmap.isRecycled()) {
            saveBitmap.recycle();
        }
        saveBitmap = null;

        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        bm = null;

        if (bm2 != null && !bm2.isRecycled()) {
            bm2.recycle();
        }
        bm2 = null;

        if (bm3 != null && !bm3.isRecycled()) {
            bm3.recycle();
        }
        bm3 = null;

        if (bm4 != null && !bm4.isRecycled()) {
            bm4.recycle();
        }
        bm4 = null;
        if (mCropImage != null) {
            mCropImage.clear();
        }
        mCropImage = null;
        srcData = null;

        if (mlist != null) {
            mlist.clear();
        }
        mlist = null;
        left = null;
        right = null;
        bottom = null;
        top = null;
        data = null;

    }


    /**
     * 计算状态栏高度
     */
    private int getStatusBarHeight() {
        // Reads the status bar height through reflection on the platform's internal dimen class.
        // If any step fails it returns 0, and the usable height then only subtracts the 56 dp bar.
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return sbar;
    }

    /**
     * The "ExitApp" receiver is registered here and unregistered in onPause, so the two calls must
     * stay paired and the receiver only acts while the activity is resumed.
     */
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * After a rotation the crop view is rebuilt through message 0 for the new screen size, from
     * the current nowBitmap and srcData, so corner drags made before are lost.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isSuccess) {
            detect_image_layout.removeAllViewsInLayout();
            Message msg2 = new Message();
            msg2.what = 0;
            handler.sendMessage(msg2);
        }
        degree = 0;
        full.setImageResource(R.drawable.fit);
        isfull = false;

    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Activity_MoreProcess.this.finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Writes bitmap as a JPEG at quality 90 into the output folder, named by a seconds timestamp
     * followed by index, for example "<14 digits>3.jpg". The path joins filePathList only after
     * the write succeeds; without external storage a toast is shown and nothing is written.
     */
    public void save(Bitmap bitmap, int index) {
        if (Utils.isExistSDCard()) {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeString = sdf.format(timestamp);
            // The pattern always yields 14 characters, so substring(0, 14) keeps the whole
            // timestamp.
            String finalFileName = timeString.substring(0, 14) + index + ".jpg";

            String filename = path + "/" + finalFileName;
            File imgFile = new File(filename);
            try {
                OutputStream outStream = new BufferedOutputStream(new FileOutputStream(imgFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                outStream.flush();
                outStream.close();
                mapp.filePathList.add(filename);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context,
                    getResources().getString(R.string.sdcardnotready),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Orders paths by the three characters just before the four-character ".jpg" suffix, for
     * example "...012.jpg" after "...003.jpg". A string shorter than 7 characters makes substring
     * throw StringIndexOutOfBoundsException.
     */
    Comparator<String> comparator3 = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            int result = lhs.substring(lhs.length() - 7, lhs.length() - 4).
                    compareTo(rhs.substring(rhs.length() - 7, rhs.length() - 4));
            return result;
        }

    };


}
