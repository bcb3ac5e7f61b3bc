/*
 * Shows a cropped page and lets the user pick the original colours or one of five black-and-white
 * adaptive-threshold strengths, turn it in 90-degree steps and save it as a JPEG. Setup posts
 * message 41, whose handler shows the incoming picture and starts getImage; getImage
 * perspective-crops it with getCropBitmap, builds a view-sized preview from process_src and queues
 * a full-size result through getImagebig. Strength buttons call bw, which rebuilds the preview on
 * a worker while getImagebig fills imageCache with the full-size bitmap for the chosen curryid.
 * Workers share curryid, degree, saveBitmap, imageCache, isRunning and isbigRunning, and reach the
 * views only by posting handler messages. In strength modes, saving waits for the full-size cache
 * entry, then writes the page, records its path and closes the screen.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.MyApp;
import com.appxy.tools.Utils;
import com.renreria.fax.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class Activity_Process extends BaseActivity {

    /**
     * Assigned in onCreate, so code holding only the class can reach the screen created last.
     */
    public static Activity_Process instance;
    private Context context;
    private LinearLayout rl;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * View-sized copy of the cropped page made in getImage; the preview thresholds in bw and
     * getImage read it, while the full-size worker reads oldprocess instead.
     */
    private Bitmap process_src;
    /**
     * Photo-mode bitmap: oldprocess turned by degree when the photo button is tapped; recycled in
     * onDestroy.
     */
    private Bitmap oldprocesstemp;
    private TextView textview_line3, textview_line5;
    private RadioButton bw1_textview, process_photo_textview;
    private ImageView rotate, save;
    private ImageViewTouch image;
    /**
     * Index 0 to 4 into mid and mid2 for the highlighted strength button; 2 matches bw3, which
     * initViewAndListener highlights first.
     */
    private int oldid = 2;
    /**
     * mThread is the preview or save worker and mbigThread the full-size worker; workers check
     * that mThread is non-null and not interrupted before posting, so clearing or interrupting it
     * silences a stale preview.
     */
    private Thread mThread,mbigThread;
    /**
     * isRunning makes the mode, strength, rotate and save taps return early while a preview or
     * save worker runs; isbigRunning marks a live full-size worker so getImagebig does not start a
     * second one alongside it.
     */
    private boolean isRunning = false,isbigRunning = false;
    private ProgressBar process_progreebar;
    /**
     * Pending full-size requests; only emptiness matters, because the worker clears the list and
     * builds for whatever curryid holds when a pass starts.
     */
    private ArrayList<Integer> idlist;
    /**
     * Five strength buttons, mapped to curryid 1 to 5 by mListener2.
     */
    private ImageView bw1, bw2, bw3, bw4, bw5;
    /**
     * The highlighted mode button, its underline and the highlighted strength button, kept so the
     * next tap can reset their colour or drawable.
     */
    private RadioButton oldle_radioButton;
    private TextView oldTextview;
    private ImageView oldimageview;
    private int oldimageid;
    /**
     * Full-size results keyed by name[curryid - 1]; soft references let the GC clear them under
     * memory pressure, after which bw and the save worker request them again.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private int id;
    /**
     * The bitmap on screen, and what save writes when curryid is 0 or no live full-size entry is
     * found.
     */
    private Bitmap saveBitmap;
    /**
     * Last bitmap stored by the full-size worker, or the photo-mode bitmap; set to null when the
     * worker hits OutOfMemoryError.
     */
    private Bitmap oldsavebitmap;
    /**
     * Picture handed over by MyApp; getImage replaces it with the cropped page, which then feeds
     * the full-size worker and photo mode.
     */
    private Bitmap oldprocess;
    /**
     * Target display size: the measured ImageViewTouch size, or the screen width and a height from
     * the crop's aspect ratio when the view has not been measured.
     */
    private int mwidth, mheight;
    /**
     * Total turn in degrees, kept at 0, 90, 180 or 270; applied to previews from bw, full-size
     * results and photo mode, whose sources are unrotated.
     */
    private float degree = 0;
    /**
     * Corner coordinates for getCropBitmap, eight ints as x,y pairs.
     */
    private int[] data;
    private MyApp mApp;
    /**
     * Owns the bitmap getCropBitmap returns; the next call or onDestroy recycles it.
     */
    private Bitmap bt3;
    private MyApplication mapp;
    /**
     * mid holds the normal drawables and mid2 the highlighted ones for the five strength buttons,
     * in bw1 to bw5 order.
     */
    private int[] mid, mid2;
    private boolean where;
    /**
     * Cache keys: name[curryid - 1] belongs to strength curryid, so "1" to "5" are used and
     * curryid 0 has no key.
     */
    private String[] name = {"1", "2", "3", "4", "5", "6"};
    /**
     * 0 means photo mode, 1 to 5 the strength of bw1 to bw5; getImage sets 3 or 0 once the crop
     * succeeds.
     */
    private int curryid = 1;
    /**
     * Folder for saved pages on external storage, created by makefolder.
     */
    private String path = Environment.getExternalStorageDirectory() + "/SimpleFax" + "/picture";
    /**
     * Orders names by the three characters before a four-character extension: "scan_012.jpg" gives
     * "012", which sorts before the "101" of "scan_101.jpg"; the comparison is textual and names
     * under seven characters make substring throw.
     */
    Comparator<String> comparator3 = new Comparator<String>() {
        public int compare(String file1, String file2) {
            return file1.substring(file1.length() - 7, file1.length() - 4).compareTo(file2.substring(file2.length() - 7, file2.length() - 4));
        }

    };

    static {
        // Loads OpenCV's native libraries once when the class loads, before getCropBitmap calls
        // Imgproc and the Mat converters.
        OpenCVLoader.initDebug();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        instance = this;
        MyApplication.activityList.add(this);
        idlist = new ArrayList<>();
        imageCache = new HashMap<>();
        mapp = MyApplication.getApplication(context);
        // Tablets keep any orientation; phones are locked to portrait.
        if (mapp.isPad()) {

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_process_photo);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        // When a page is being added, earlier saved paths stay in filePathList so the new one is
        // appended; otherwise the list starts empty.
        boolean addingPage = preferences.getBoolean("addfaxpage", false);
        if(!addingPage){
            mapp.filePathList.clear();
        }
        initViewAndListener();

    }

    private void initViewAndListener() {
        mApp = MyApp.getApp();
        // The picture to process, handed over through MyApp.
        oldprocess = mApp.getSavebitmap();
        mid = new int[]{R.drawable.yuan5, R.drawable.yuan4, R.drawable.yuan3, R.drawable.yuan2, R.drawable.yuan1};
        mid2 = new int[]{R.drawable.yuan5_huan, R.drawable.yuan4_huan, R.drawable.yuan3_huan, R.drawable.yuan2_huan, R.drawable.yuan1_huan};
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        makefolder();
        // Corner points for the crop; null makes getCropBitmap return the picture uncropped.
        data = mapp.getNewData();
        where = preferences.getBoolean("where", false);
        rl = (LinearLayout) findViewById(R.id.bwlayout);
        rotate = (ImageView) findViewById(R.id.process_rotate);
        rotate.setOnClickListener(mListener);
        image = (ImageViewTouch) findViewById(R.id.process_image);
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        textview_line3 = (TextView) findViewById(R.id.textview_line3);
        textview_line5 = (TextView) findViewById(R.id.textview_line5);
        bw1_textview = (RadioButton) findViewById(R.id.process_bw1);
        process_photo_textview = (RadioButton) findViewById(R.id.process_photo);
        bw1_textview.setOnClickListener(mListener);
        process_photo_textview.setOnClickListener(mListener);
        id = preferences.getInt("processid", 0);
        process_progreebar = (ProgressBar) findViewById(R.id.process_progreebar);
        bw1_textview.setText(context.getResources().getString(R.string.bw).toUpperCase());
        process_photo_textview.setText(context.getResources().getString(R.string.photo).toUpperCase());
        // Posted rather than run directly: the handler processes 41 after this method returns,
        // when every view field, save included, has been assigned.
        Message msg = new Message();
        msg.what = 41;
        handler.sendMessage(msg);
        save = (ImageView) findViewById(R.id.process_save);
        save.setOnClickListener(mListener);
        // Stays disabled until getImage posts message 1000 at the end of its pass.
        save.setClickable(false);

        bw1 = (ImageView) rl.findViewById(R.id.bw1);
        bw2 = (ImageView) rl.findViewById(R.id.bw2);
        bw3 = (ImageView) rl.findViewById(R.id.bw3);
        bw4 = (ImageView) rl.findViewById(R.id.bw4);
        bw5 = (ImageView) rl.findViewById(R.id.bw5);

        bw1.setOnClickListener(mListener2);
        bw2.setOnClickListener(mListener2);
        bw3.setOnClickListener(mListener2);
        bw4.setOnClickListener(mListener2);
        bw5.setOnClickListener(mListener2);

        // Matches oldid's start value 2, so the middle strength is highlighted.
        bw3.setImageResource(R.drawable.yuan3_huan);
        oldimageview = bw3;

        // processid 0 opens in black-and-white mode with bw1_textview underlined; 1 opens in photo
        // mode with curryid 0 and the strength row hidden.
        if (id == 0) {
            rl.setVisibility(View.VISIBLE);
            bw1_textview.setTextColor(ContextCompat.getColor(context, R.color.dragclick));
            oldle_radioButton = bw1_textview;
            textview_line3.setBackgroundColor(ContextCompat.getColor(context, R.color.dragclick));
            oldTextview = textview_line3;
        } else if (id == 1) {
            rl.setVisibility(View.INVISIBLE);
            process_photo_textview.setTextColor(ContextCompat.getColor(context, R.color.dragclick));
            oldle_radioButton = process_photo_textview;
            textview_line5.setBackgroundColor(ContextCompat.getColor(context, R.color.dragclick));
            oldTextview = textview_line5;
            curryid = 0;
        }
    }

    /**
     * Creates the folder and any missing parents so save can open a file in it.
     */
    public void makefolder() {
        File file = new File(path);
        if (!file.exists()) {// 判断文件夹是否存在
            file.mkdirs();// 没有就创建一个,有就什么事儿都不做
        }
    }

    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() != oldimageid) {
                switch (view.getId()) {
                    case R.id.process_photo:
                        // Photo mode shows oldprocess turned by the current degree and hides the
                        // strength row; curryid 0 makes save skip waiting for the cache.
                        if (isRunning) {
                            return;
                        } else {
                            rl.setVisibility(View.INVISIBLE);
                            curryid = 0;
                            Matrix matrixrotate = new Matrix();
                            matrixrotate.postRotate(degree);
                            oldprocesstemp = Bitmap.createBitmap(oldprocess, 0, 0, oldprocess.getWidth(),
                                    oldprocess.getHeight(), matrixrotate, true);
                            oldle_radioButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                            process_photo_textview.setTextColor(ContextCompat.getColor(context, R.color.dragclick));
                            oldle_radioButton = process_photo_textview;
                            textview_line5.setBackgroundColor(ContextCompat.getColor(context, R.color.dragclick));
                            oldTextview.setBackgroundColor(ContextCompat.getColor(context, R.color.actionbarcolor));
                            oldTextview = textview_line5;

                            // The current zoom and pan are reused so switching modes does not
                            // reset the view.
                            Matrix temp = image.getDisplayMatrix();

                            // Both fields point at the photo bitmap; save writes it, and message
                            // 111 will not replace it on screen because it only swaps cached
                            // results in when curryid is nonzero.
                            saveBitmap = oldsavebitmap = oldprocesstemp;

                            image.setImageDrawable(getBitmapDrawable(oldprocesstemp), temp, -1,
                                    -1);


                        }
                        break;
                    case R.id.process_bw1:
                        if (isRunning) {
                            return;
                        } else {
                            // Black-and-white mode restarts at the middle strength, bw3 with
                            // BLURSIZE_BASE.
                            Matrix temp = image.getDisplayMatrix();
                            rl.setVisibility(View.VISIBLE);
                            // Guards the index into mid for the button being unhighlighted.
                            if (oldid >= 0 && oldid < 5) {
                                oldimageview.setImageResource(mid[oldid]);
                            }
                            bw3.setImageResource(mid2[2]);
                            oldimageview = bw3;
                            oldle_radioButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                            bw1_textview.setTextColor(ContextCompat.getColor(context, R.color.dragclick));
                            oldle_radioButton = bw1_textview;
                            textview_line3.setBackgroundColor(ContextCompat.getColor(context, R.color.dragclick));
                            oldTextview.setBackgroundColor(ContextCompat.getColor(context, R.color.actionbarcolor));
                            oldTextview = textview_line3;
                            oldid = 2;
                            curryid = 3;
                            // Keeps the current bitmap and saved matrix on screen until bw posts
                            // the new result.
                            image.setImageBitmap(((BitmapDrawable) image.getDrawable()).getBitmap(), temp, -1, -1);
                            bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
                        }
                        break;
                    case R.id.process_rotate:
                        // Ignored while a filter thread is running, like the mode switches, since
                        // the rotated image is cached under the current filter's key.
                        if (isRunning) {
                            return;
                        }
                        // The rotation runs on a worker thread; message 12 shows the result on the
                        // main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // degree holds the total turn, e.g. 270 + 90 = 360 becomes 0,
                                    // so results built later are rotated to match.
                                    degree = degree + 90;
                                    degree = degree % 360;

                                    Matrix mtx = new Matrix();
                                    // saveBitmap already carries the earlier turns, so only the
                                    // new 90 degrees is applied to it.
                                    mtx.postRotate(90); /*翻转90度*/

                                    saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(),
                                            saveBitmap.getHeight(), mtx, true);

                                    // Results for other strengths were rotated with the old
                                    // degree, so they are dropped and rebuilt with the new one
                                    // when chosen.
                                    imageCache.clear();
                                    if (curryid != 0) {
                                        imageCache.put(name[curryid - 1], new SoftReference<Bitmap>(saveBitmap));
                                    }

                                    Message msg1 = new Message();
                                    msg1.what = 12;
                                    handler.sendMessage(msg1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;
                    case R.id.process_save:
                        // Stores the chosen mode, 0 for photo or 1 to 5 for a strength.
                        editor.putInt("process", curryid);
                        editor.commit();
                        process_progreebar.setVisibility(View.VISIBLE);
                        if (isRunning) {
                            return;
                        } else {
                            // The flag stays set while saving, so another save, a mode switch or
                            // a filter change is ignored until the screen closes.
                            isRunning = true;
                            mThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the save if the worker has been cleared or
                                    // interrupted, as onDestroy does.
                                    if (mThread == null || mThread.isInterrupted()) {
                                        return;
                                    } else {
                                        // Photo mode writes saveBitmap directly; strength modes
                                        // wait in the loop below for the full-size result.
                                        if (curryid != 0) {
                                            // wait until the full-size result of the current filter is cached
                                            while (curryid != 0) {
                                                // An absent key means the full-size worker has not
                                                // stored a result yet, so the loop just sleeps and
                                                // checks again.
                                                if (imageCache.containsKey(name[curryid - 1])) {
                                                    if (imageCache.get(name[curryid - 1]).get() != null) {
                                                        break;
                                                    } else if (!isbigRunning) {
                                                        // The GC cleared the result, so it is
                                                        // built again.
                                                        idlist.add(curryid);
                                                        getImagebig();
                                                    }
                                                }
                                                try {
                                                    // Polls every 500 ms until getImagebig has cached
                                                    // the full-size result.
                                                    Thread.sleep(500);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                            // Reads the entry again because the GC may clear the
                                            // soft reference after the loop's check; if it was
                                            // cleared, the on-screen saveBitmap is written
                                            // instead.
                                            if (imageCache.containsKey(name[curryid - 1])) {
                                                if (imageCache.get(name[curryid - 1]).get() != null) {
                                                    saveBitmap = imageCache.get(name[curryid - 1]).get();
                                                }
                                            }
                                        }
                                        // Hands the written bitmap to MyApp for later screens.
                                        mApp.setSavebitmap(saveBitmap);
                                        // false when storage is missing or the file could not be
                                        // written.
                                        boolean saved = save(saveBitmap);
                                        Message msg = new Message();
                                        msg.what = 100;
                                        handler.sendMessage(msg);
                                        // Nothing was written, so the screen stays and save can be
                                        // tapped again.
                                        if (!saved) {
                                            isRunning = false;
                                            return;
                                        }
                                        // Broadcasts the ExitApp action to any receivers
                                        // registered for it before this screen finishes.
                                        Intent intent = new Intent();
                                        intent.setAction("ExitApp");
                                        sendBroadcast(intent);
                                        // When adding a page no new screen is started; this one
                                        // just finishes.
                                        boolean addingPage = preferences.getBoolean("addfaxpage", false);
                                        if(!addingPage){
                                            Intent intent2 = new Intent(context, Activity_Sendto.class);
                                            startActivity(intent2);
                                        }
                                        finish();

                                    }
                                }
                            });
                            mThread.start();

                        }
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }

    };

    /**
     * Writes the page and records its path. Returns false when nothing was written.
     */
    public boolean save(Bitmap sbt) {
        // Utils.isExistSDCard decides whether external storage can be written; if not, a toast is
        // shown and false is returned.
        if (Utils.isExistSDCard()) {
            String filepath = path;
            // yyyyMMddHHmmss yields exactly 14 digits, so the substring keeps the whole timestamp
            // and the file is named after the second it was saved.
            Timestamp ts = new Timestamp(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String mTime = sdf.format(ts);
            mTime = mTime.substring(0, 14);
            String name = mTime + ".jpg";
            filepath = filepath + "/" + name;
            File file = new File(filepath);
            OutputStream output = null;
            try {
                output = new BufferedOutputStream(new FileOutputStream(file));
                // Quality 100 keeps JPEG loss as low as the encoder allows.
                sbt.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.flush();
                output.close();
                // The path is recorded only after the write succeeds. IO failures are printed, the
                // stream is closed and the path is not added.
                mapp.filePathList.add(filepath);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    output.close();
                } catch (IOException e2) {
                }
            }

        } else {
            // save runs on the save thread, and a toast needs the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
        return false;
    }

    View.OnClickListener mListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the strength that is already highlighted does nothing.
            if (oldimageview == view) {
                return;
            }

            // This button-to-strength mapping must stay in step with the curryid-to-blur-size
            // mapping in getImagebig, or the preview and the saved full-size page would use
            // different strengths.
            switch (view.getId()) {
                case R.id.bw1:
                    if (isRunning) {
                        return;
                    }
                    oldimageview.setImageResource(mid[oldid]);
                    bw1.setImageResource(mid2[0]);
                    oldimageview = bw1;
                    oldid = 0;
                    curryid = 1;
                    bw(GPUImageWrapper.eBlurSize.BLURSIZE_2);
                    break;

                case R.id.bw2:
                    if (isRunning) {
                        return;
                    }
                    oldimageview.setImageResource(mid[oldid]);
                    bw2.setImageResource(mid2[1]);
                    oldimageview = bw2;
                    oldid = 1;
                    curryid = 2;
                    bw(GPUImageWrapper.eBlurSize.BLURSIZE_1);
                    break;

                case R.id.bw3:
                    if (isRunning) {
                        return;
                    }
                    oldimageview.setImageResource(mid[oldid]);
                    bw3.setImageResource(mid2[2]);
                    oldimageview = bw3;
                    oldid = 2;
                    curryid = 3;
                    bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
                    break;
                case R.id.bw4:
                    if (isRunning) {
                        return;
                    }
                    oldimageview.setImageResource(mid[oldid]);
                    bw4.setImageResource(mid2[3]);
                    oldimageview = bw4;
                    oldid = 3;
                    curryid = 4;
                    bw(GPUImageWrapper.eBlurSize.BLURSIZE_1M);
                    break;
                case R.id.bw5:
                    if (isRunning) {
                        return;
                    }
                    oldimageview.setImageResource(mid[oldid]);
                    bw5.setImageResource(mid2[4]);
                    oldimageview = bw5;
                    oldid = 4;
                    curryid = 5;
                    bw(GPUImageWrapper.eBlurSize.BLURSIZE_2M);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Created on the main thread when the activity is constructed, so messages are handled there
     * and may update views; workers post these messages to reach the views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            Matrix temp;
            switch (msg.what) {
                // 0 and 5 end a preview pass: they clear the busy state and mThread, then show the
                // cached full-size result if one is live, or else the preview in saveBitmap.
                case 0:
                    process_progreebar.setVisibility(View.GONE);
                    isRunning = false;
                    mThread = null;
                    temp = image.getDisplayMatrix();

                    // Photo mode has no cache key, so saveBitmap is shown as it is.
                    if (curryid == 0) {
                    } else {
                        if (imageCache.containsKey(name[curryid - 1]) && imageCache.get(name[curryid - 1]).get() != null) {
                            saveBitmap = imageCache.get(name[curryid - 1]).get();
                        } else {
                        }
                    }

                    image.setImageDrawable(getBitmapDrawable(saveBitmap), temp, -1,
                            -1);
                    break;
                // Same as 0 but leaves mThread set; bw posts it for cache hits, photo mode and
                // finished previews.
                case 1:
                    process_progreebar.setVisibility(View.GONE);
                    isRunning = false;
                    temp = image.getDisplayMatrix();

                    if (curryid == 0) {
                    } else {
                        if (imageCache.containsKey(name[curryid - 1]) && imageCache.get(name[curryid - 1]).get() != null) {
                            saveBitmap = imageCache.get(name[curryid - 1]).get();
                        } else {

                        }
                    }

                    image.setImageDrawable(getBitmapDrawable(saveBitmap), temp, -1,
                            -1);
                    break;
                // 3, 6 and 7 show saveBitmap with the matrix held by MyApplication instead of the
                // current display matrix.
                case 3:
                    process_progreebar.setVisibility(View.GONE);
                    isRunning = false;
                    mThread = null;
                    image.setImageDrawable(getBitmapDrawable(saveBitmap), mapp.getMatrix(), -1,
                            -1);
                    break;

                // First step after setup: shows the uncropped picture while getImage crops and
                // filters it.
                case 41:
                    process_progreebar.setVisibility(View.VISIBLE);
                    Matrix temp2 = image.getDisplayMatrix();
                    image.setImageDrawable(getBitmapDrawable(oldprocess), temp2, -1,
                            -1);
                    getImage();

                    break;
                case 5:
                    process_progreebar.setVisibility(View.GONE);
                    isRunning = false;
                    mThread = null;
                    temp = image.getDisplayMatrix();

                    if (curryid == 0) {
                    } else {
                        if (imageCache.containsKey(name[curryid - 1]) && imageCache.get(name[curryid - 1]).get() != null) {
                            saveBitmap = imageCache.get(name[curryid - 1]).get();
                        } else {
                        }
                    }

                    image.setImageDrawable(getBitmapDrawable(saveBitmap), temp, -1,
                            -1);
                    break;

                case 6:
                    process_progreebar.setVisibility(View.GONE);
                    isRunning = false;
                    image.setImageDrawable(getBitmapDrawable(saveBitmap), mapp.getMatrix(), -1,
                            -1);
                    break;

                case 7:
                    process_progreebar.setVisibility(View.GONE);
                    isRunning = false;
                    image.setImageDrawable(getBitmapDrawable(saveBitmap), mapp.getMatrix(), -1,
                            -1);
                    break;

                // After a rotation, shows the rotated saveBitmap and keeps the current zoom.
                case 12:
                    image.setImageDrawable(getBitmapDrawable(saveBitmap), image.getDisplayMatrix(), -1,
                            -1);
                    break;

                case 100:
                    process_progreebar.setVisibility(View.GONE);
                    break;

                // Sent when getImage's pass is over, whether or not it produced a bitmap.
                case 1000:
                    save.setClickable(true);
                    break;

                // Sent by the full-size worker; the cached result replaces the preview only in
                // strength modes, so photo mode keeps its bitmap, and isRunning is left as it is.
                case 111:
                    temp = image.getDisplayMatrix();
                    if (curryid == 0) {
                    } else {
                        if (imageCache.containsKey(name[curryid - 1]) && imageCache.get(name[curryid - 1]).get() != null) {
                            saveBitmap = imageCache.get(name[curryid - 1]).get();
                        } else {
                        }
                    }
                    if (curryid != 0) {
                        image.setImageDrawable(getBitmapDrawable(saveBitmap), temp, -1,
                                -1);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Shows the strength in curryid: a live cache entry is shown at once through message 1;
     * otherwise a worker queues the full-size result, thresholds the smaller process_src with
     * blurSize as a quick preview and posts it. Callers set curryid first.
     */
    public void bw(final GPUImageWrapper.eBlurSize blurSize) {
        if (curryid != 0) {
            if (imageCache.containsKey(name[curryid - 1])) {
                if (imageCache.get(name[curryid - 1]).get() != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    // The same worker runs whether the entry was cleared by the GC or never built.
                    process_progreebar.setVisibility(View.VISIBLE);
                    mThread = new Thread() {
                        @Override
                        public void run() {
                            if (mThread == null || mThread.isInterrupted()) {
                                return;
                            } else {
                                isRunning = true;
                                // The full-size request is queued before the preview is computed,
                                // so both run at once on separate threads.
                                idlist.add(curryid);
                                getImagebig();
                                saveBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, blurSize, process_src);
                                Matrix mtx = new Matrix();
                                // process_src is unrotated, so the preview is turned by the total
                                // degree.
                                mtx.postRotate(degree);
                                saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(),
                                        saveBitmap.getHeight(), mtx, true);
                                if (saveBitmap != null) {
                                    // Only a preview smaller than the view on both sides goes
                                    // through resizeImage2, e.g. 900x1400 in a 1080x1600 view;
                                    // 1200x1400 is left as it is. Message 5 then also clears
                                    // mThread, message 1 does not.
                                    if (saveBitmap.getWidth() < mwidth
                                            && saveBitmap.getHeight() < mheight) {
                                        saveBitmap = BitmapTools.resizeImage2(saveBitmap, mwidth, mheight);
                                        if (mThread == null || mThread.isInterrupted()) {
                                            return;
                                        } else {
                                            Message msg2 = new Message();
                                            msg2.what = 5;
                                            handler.sendMessage(msg2);
                                        }
                                    } else {
                                        if (mThread == null || mThread.isInterrupted()) {
                                            return;
                                        } else {
                                            Message msg2 = new Message();
                                            msg2.what = 1;
                                            handler.sendMessage(msg2);
                                        }
                                    }
                                }

                            }
                        }
                    };
                    mThread.start();
                }
            } else {
                process_progreebar.setVisibility(View.VISIBLE);
                mThread = new Thread() {
                    @Override
                    public void run() {
                        if (mThread == null || mThread.isInterrupted()) {
                            return;
                        } else {
                            isRunning = true;
                            idlist.add(curryid);
                            getImagebig();
                            saveBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, blurSize, process_src);
                            Matrix mtx = new Matrix();
                            mtx.postRotate(degree);
                            saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(),
                                    saveBitmap.getHeight(), mtx, true);
                            if (saveBitmap != null) {
                                if (saveBitmap.getWidth() < mwidth
                                        && saveBitmap.getHeight() < mheight) {
                                    saveBitmap = BitmapTools.resizeImage2(saveBitmap, mwidth, mheight);
                                    if (mThread == null || mThread.isInterrupted()) {
                                        return;
                                    } else {
                                        Message msg2 = new Message();
                                        msg2.what = 5;
                                        handler.sendMessage(msg2);
                                    }
                                } else {
                                    if (mThread == null || mThread.isInterrupted()) {
                                        return;
                                    } else {
                                        Message msg2 = new Message();
                                        msg2.what = 1;
                                        handler.sendMessage(msg2);
                                    }
                                }
                            }

                        }
                    }
                };
                mThread.start();
            }
        } else {
            // Photo mode has no threshold to build.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }

    }

    /**
     * Runs from message 41: crops the page, sizes it to the view, builds the first preview and
     * queues the full-size result; returns at once if a worker is busy.
     */
    public void getImage() {
        if (isRunning) {
            return;
        } else {
            process_progreebar.setVisibility(View.VISIBLE);
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mThread != null && !mThread.isInterrupted()) {
                        isRunning = true;
                        // oldprocess becomes the perspective-corrected page, the source for later
                        // full-size and photo bitmaps.
                        oldprocess = getCropBitmap(oldprocess, data);
                        // These are 0 if the view has not been laid out yet, which is handled
                        // below.
                        mwidth = image.getMeasuredWidth();
                        mheight = image.getMeasuredHeight();
                        if (mwidth == 0) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            mwidth = dm.widthPixels;
                            if (oldprocess != null) {
                                // Keeps the crop's aspect ratio, e.g. a 2000x3000 crop on a
                                // 1080-pixel-wide screen gives mheight 1080 * 3000 / 2000 = 1620.
                                mheight = mwidth * oldprocess.getHeight() / oldprocess.getWidth();
                            }

                        }
                        // A crop smaller than the view on both sides goes through resizeImage2
                        // with the view size before anything is built from it.
                        if (oldprocess != null
                                && oldprocess.getWidth() < mwidth
                                && oldprocess.getHeight() < mheight) {
                            oldprocess = BitmapTools.resizeImage2(oldprocess, mwidth, mheight);
                        }
                        if (oldprocess != null) {
                            process_src = BitmapTools.resizeImage2(oldprocess, mwidth, mheight);
                        }
                        if (process_src != null) {
                            // processid 0 starts at the middle strength with BLURSIZE_BASE;
                            // otherwise photo mode shows process_src unchanged.
                            if (id == 0) {
                                curryid = 3;
                                idlist.add(curryid);
                                getImagebig();
                                saveBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, process_src);
                            } else {
                                curryid = 0;
                                saveBitmap = oldsavebitmap = process_src;
                            }
                        }
                        if (saveBitmap != null) {
                            if (saveBitmap.getWidth() < mwidth
                                    && saveBitmap.getHeight() < mheight) {
                                saveBitmap = BitmapTools.resizeImage2(saveBitmap, mwidth, mheight);
                                if (mThread != null && !mThread.isInterrupted()) {
                                    Message msg2 = new Message();
                                    msg2.what = 5;
                                    handler.sendMessage(msg2);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                    // Posted even when the worker was stopped, so the save button is enabled
                    // whichever way the pass ended.
                    Message msg = new Message();
                    msg.what = 1000;
                    handler.sendMessage(msg);
                }
            });
            mThread.start();
        }

    }

    /**
     * Builds the full-size filtered result for the current curryid from oldprocess and caches it.
     * At most one worker runs at a time, guarded by isbigRunning, which is set and cleared under
     * this activity's lock.
     */
    public synchronized void getImagebig() {
        // Returns when a full-size worker is alive; that worker's loop picks up the entry the
        // caller already added to idlist.
        if (isbigRunning) {
            return;
        } else {
            try {
                mbigThread = new Thread() {
                    @Override
                    public void run() {
                        // A pass handles all requests made so far; a tap during a pass adds to
                        // idlist and causes one more pass.
                        while (idlist != null && !idlist.isEmpty()) {
                            if (mbigThread != null && !mbigThread.isInterrupted()) {
                                isbigRunning = true;
                                // Reads curryid when the pass starts, so after several quick taps
                                // only the last strength is built.
                                int idtemp = curryid;
                                idlist.clear();
                                // The full-size cropped page, not the view-sized process_src.
                                Bitmap temp = oldprocess;
                                if (temp != null) {
                                    if (idtemp != 0) {
                                        try {
                                            // Same curryid-to-blur-size mapping as mListener2: 1
                                            // BLURSIZE_2, 2 BLURSIZE_1, 3 BLURSIZE_BASE, 4
                                            // BLURSIZE_1M, 5 BLURSIZE_2M.
                                            if (idtemp == 1) {
                                                temp = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2, temp);
                                            } else if (idtemp == 2) {
                                                temp = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1, temp);
                                            } else if (idtemp == 3) {
                                                temp = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, temp);
                                            } else if (idtemp == 4) {
                                                temp = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M, temp);
                                            } else if (idtemp == 5) {
                                                temp = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M, temp);
                                            } else {
                                                temp = null;
                                            }
                                        } catch (OutOfMemoryError e) {
                                            // On OutOfMemoryError the last full-size bitmap is
                                            // released, a collection is requested and curryid is
                                            // queued again, so the loop retries the pass.
                                            try {
                                                System.gc();
                                                System.runFinalization();
                                                oldsavebitmap = null;
                                                idlist.add(curryid);
                                                continue;
                                            } catch (Exception e2) {
                                            }
                                        }
                                    }
                                } else {
                                    temp = null;
                                }
                                // As in getImage, a result smaller than the view on both sides
                                // goes through resizeImage2.
                                if (temp != null
                                        && temp.getWidth() < mwidth && temp.getHeight() < mheight) {
                                    temp = BitmapTools.resizeImage2(temp, mwidth, mheight);
                                }
                                Matrix mtxbig = new Matrix();
                                // Rotated by degree so the cached result matches what the user
                                // sees.
                                mtxbig.postRotate(degree);
                                if (temp != null) {
                                    oldsavebitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
                                            temp.getHeight(), mtxbig, true);
                                }
                                // curryid 0 stores nothing, since photo mode has no key.
                                if (idtemp != 0) {
                                    imageCache.put(name[idtemp - 1], new SoftReference<Bitmap>(oldsavebitmap));
                                }
                                Message msg3 = new Message();
                                // Message 111 lets the main thread swap the full-size result in.
                                msg3.what = 111;
                                handler.sendMessage(msg3);
                            } else {
                                break;
                            }
                        }
                        // isbigRunning is cleared under the lock getImagebig checks it with. A
                        // request queued after the loop ended starts the next worker, unless
                        // onDestroy has stopped this one.
                        synchronized (Activity_Process.this) {
                            isbigRunning = false;
                            if (!isInterrupted() && idlist != null && !idlist.isEmpty()) {
                                getImagebig();
                            }
                        }
                    }
                };
                // Set here, under the lock and before the thread starts, so a second call arriving
                // before the worker's own assignment still returns.
                isbigRunning = true;
                mbigThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly, so nothing is saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish(); // 退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        process_progreebar.setVisibility(View.GONE);

        // Workers check isInterrupted before posting results. Bitmaps are recycled below, after
        // the interrupt. The full-size worker stops before its next pass; while a pass is still
        // running, oldprocess is left to it rather than recycled.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = null;
        if (mbigThread != null && mbigThread.isAlive()) {
            mbigThread.interrupt();
        }

        if (oldprocesstemp != null) {
            if (!oldprocesstemp.isRecycled()) {
                oldprocesstemp.recycle();
            }
        }
        oldprocesstemp = null;

        if (saveBitmap != null) {
            if (!saveBitmap.isRecycled()) {
                saveBitmap.recycle();
            }
        }
        saveBitmap = null;

        if (oldprocess != null) {
            if (!oldprocess.isRecycled() && (mbigThread == null || !mbigThread.isAlive())) {
                oldprocess.recycle();
            }
        }
        oldprocess = null;

        if (process_src != null) {
            if (!process_src.isRecycled()) {
                process_src.recycle();
            }
        }
        process_src = null;

        if (bt3 != null) {
            if (!bt3.isRecycled()) {
                bt3.recycle();
            }
        }
        bt3 = null;

        // Drops the arrays so they can be collected with the screen.
        data = null;
        mid = null;
        mid2 = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress bar whenever the screen returns to the foreground, even if a worker
        // is still running.
        process_progreebar.setVisibility(View.GONE);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Passing the resources lets the drawable use the display density.
     */
    private BitmapDrawable getBitmapDrawable(Bitmap b) {
        return new BitmapDrawable(context.getResources(), b);
    }

    /**
     * Straightens the quadrilateral in data into an upright rectangle the size of the corners'
     * bounding box with an OpenCV perspective warp. Returns the input unchanged when data is null,
     * otherwise a new RGB_565 bitmap held in bt3.
     */
    public Bitmap getCropBitmap(Bitmap perspecRect, int[] data) {
        // The bitmap from the previous call is recycled first, so callers must not keep using it.
        if (bt3 != null) {
            if (!bt3.isRecycled()) {
                bt3.recycle();
            }
        }
        bt3 = null;
        if (data == null) {
            return perspecRect;
        }
        // 设置点数据
        Point point1 = new Point();
        Point point2 = new Point();
        Point point3 = new Point();
        Point point4 = new Point();
        // The four x,y pairs must be in the order that pairs with the destination corners built
        // below: top-left, top-right, bottom-right, bottom-left.
        point1.x = data[0];
        point1.y = data[1];
        point2.x = data[2];
        point2.y = data[3];
        point3.x = data[4];
        point3.y = data[5];
        point4.x = data[6];
        point4.y = data[7];
        // 寻找最小y值
        double y1 = point1.y;
        // With corners (10,20), (110,25), (105,220), (5,215) this gives 20, the top of the
        // bounding box.
        if (point1.y < point2.y)
            y1 = point1.y;
        else
            y1 = point2.y;
        if (y1 > point3.y)
            y1 = point3.y;
        if (y1 > point4.y)
            y1 = point4.y;

        // Largest y, 220 in that example, so the output height is 220 - 20 = 200.
        double y2 = point1.y;
        if (point1.y > point2.y)
            y2 = point1.y;
        else
            y2 = point2.y;
        if (y2 < point3.y)
            y2 = point3.y;
        if (y2 < point4.y)
            y2 = point4.y;

        // Smallest x, 5 in the example.
        double x2 = point1.y;
        if (point1.x < point2.x)
            x2 = point1.x;
        else
            x2 = point2.x;
        if (x2 > point3.x)
            x2 = point3.x;
        if (x2 > point4.x)
            x2 = point4.x;

        // 寻找最大的x值
        double x3 = point1.y;
        // Largest x, 110 in the example, so the output width is 110 - 5 = 105.
        if (point1.x > point2.x)
            x3 = point1.x;
        else
            x3 = point2.x;
        if (x3 < point3.x)
            x3 = point3.x;
        if (x3 < point4.x)
            x3 = point4.x;

        // Math.round on these ints gives back the same coordinates; they are the warp's source
        // corners.
        Point point5 = new Point(Math.round(data[0]), Math.round(data[1]));
        Point point6 = new Point(Math.round(data[2]), Math.round(data[3]));
        Point point7 = new Point(Math.round(data[4]), Math.round(data[5]));
        Point point8 = new Point(Math.round(data[6]), Math.round(data[7]));
        // 设置源矩阵
        List<Point> vet_src = new ArrayList<Point>();
        // Converted to a matrix of 32-bit float points, the form getPerspectiveTransform takes.
        vet_src.add(point5);
        vet_src.add(point6);
        vet_src.add(point7);
        vet_src.add(point8);
        Mat vet_srcM = Converters.vector_Point2f_to_Mat(vet_src);
        // 设置目标矩阵
        Point point9 = new Point(0, 0);
        // The destination is the bounding box moved to the origin, 105x200 in the example.
        Point point10 = new Point(Math.abs(x3 - x2), 0);
        Point point11 = new Point(Math.abs(x3 - x2), Math.abs(y2 - y1));
        Point point12 = new Point(0, Math.abs(y2 - y1));
        List<Point> vet_dst = new ArrayList<Point>();
        vet_dst.add(point9);
        vet_dst.add(point10);
        vet_dst.add(point11);
        vet_dst.add(point12);
        Mat vet_dstM = Converters.vector_Point2f_to_Mat(vet_dst);

        // 3.处理图像
        Mat warpMatrix = Imgproc.getPerspectiveTransform(vet_srcM, vet_dstM);
        Mat src = new Mat(perspecRect.getHeight(), perspecRect.getHeight(), CvType.CV_8UC4);
        org.opencv.android.Utils.bitmapToMat(perspecRect, src);
        Mat mat = new Mat(new Size(Math.abs(x3 - x2), Math.abs(y2 - y1)), CvType.CV_8UC4);
        // The 3x3 matrix from the four point pairs maps the source quadrilateral onto that
        // rectangle; pixels outside the quadrilateral are cut off.
        Imgproc.warpPerspective(src, mat, warpMatrix, new Size(Math.abs(x3 - x2), Math.abs(y2 - y1)));
        // RGB_565 drops alpha and uses two bytes per pixel, half of ARGB_8888.
        bt3 = Bitmap.createBitmap(mat.cols(), mat.rows(),
                Bitmap.Config.RGB_565);
        org.opencv.android.Utils.matToBitmap(mat, bt3);

        // The returned object is also bt3, so the caller shares it with the field that is recycled
        // on the next call and in onDestroy.
        return bt3;

    }


}
