/*
 * Runs the app's main screen: a list of sent faxes with folder rows mixed in, plus entry points to
 * the camera, gallery, image and PDF pickers, folders, credits and settings. onResume attaches
 * Firebase value listeners keyed by the stored user uid, which copy credit and account values into
 * SharedPreferences. Once storage permission is held, it also prepares the SimpleFax directories
 * and rebuilds the list through initlist; onPause detaches those listeners. When a fax is in
 * status 1 and the device is online, initlist starts a background Runnable that polls the fax
 * service and reports back to the Handler by message code. The Handler runs on the main thread and
 * applies poll results to rows, refunds credits, shows result dialogs and hides the progress
 * dialog. Long-press menus share, move, delete, rename and fetch receipts, all by position in
 * allFaxinfoList.
 */
package com.renreria.tinyscanfree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.appxy.tools.ACache;
import com.appxy.tools.AdsUtils;
import com.appxy.tools.Util;
import com.appxy.tools.Utils;
import com.flurry.android.FlurryAgent;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.phaxio.exceptions.ApiConnectionException;
import com.phaxio.resources.Fax;
import com.renreria.adpter.CopyAdapter;
import com.renreria.adpter.CoverPageDao;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.adpter.FaxReceiptDao;
import com.renreria.adpter.FolderDao;
import com.renreria.adpter.faxInfoAdapter;
import com.renreria.fax.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * The screen is locked to portrait in onCreate. Most fields are set there or in onResume, so every
 * other method assumes onCreate has already run.
 */
public class Activity_Main extends BaseActivity {
    /**
     * Static so that showresult1 can dismiss a success dialog left by an earlier call before
     * making a new one; warnDialog itself is rebuilt on each call.
     */
    private static android.app.AlertDialog.Builder warnDialog;
    private static Dialog warnDialog11;
    private MyApplication mapp;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Activity_Main activity_Main;
    private Context context;
    private ImageView camera, more, gallery;
    /**
     * Launch count as read before this launch is recorded: 0 on the first run, 1 on the second,
     * and so on. The first-run checks in onCreate and makefolder depend on this pre-increment
     * value.
     */
    private int times;
    /**
     * Set by makefolder to the SimpleFax picture directory. takePicture stores it under
     * folder_root_path, so it is null until writeSDcardFile has run at least once.
     */
    private String root_Path3;
    /**
     * Counts launches since the user last chose Not now on the rating dialog. It is read from
     * INANDOUTTIMES and bumped in onCreate while ISCLICKREMINDERMELATER is set.
     */
    private int inAndOutTimes;
    private boolean isClickReminderMeLater;
    private AlertDialog rateNewDialog;
    /**
     * Each reference and its listener is created in onResume, and the same listener object is
     * removed in onPause. The listener fields must therefore not be reassigned between those two
     * calls, or the earlier listener could not be removed.
     */
    private DatabaseReference myRef;
    private DatabaseReference myRef1;
    private DatabaseReference myRef2;
    private DatabaseReference myRef3;
    private DatabaseReference myRef6;
    private DatabaseReference myRef7;
    private DatabaseReference myRef4;
    private ValueEventListener listener, listener1, listener3, listener4, listener6, listener7;
    private TextView main_credits_textview;
    private FirebaseDatabase database;
    private LinearLayout linearlayout123;
    private TextView main_free_tips_textview;
    private ListView faxhistory_listview;
    private faxInfoAdapter faxInfoadapter;
    private PopupWindow popupWindow;
    private LinearLayout main_credits_linearlayout;
    private ACache mCache;
    private FirebaseAuth mAuth;
    private ProgressDialog progressDialog;
    /**
     * Requested together in one call. After a refusal, only CAMERA and WRITE_EXTERNAL_STORAGE are
     * checked for rationale.
     */
    private String[] PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String PACKAGE_URL_SCHEME = "package:";
    /**
     * True once every permission in PERMISSION is granted. On API 23 and above it gates the
     * camera, the gallery and the storage setup in onResume.
     */
    private boolean isrequestCheck = false;

    private void requstPermisstion() {
        ActivityCompat.requestPermissions(this, PERMISSION, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, and any single denial, is treated as a refusal. An empty
        // grantResults array passes hasAllPermissionGranted, because the loop finds no denial.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionGranted(grantResults)) {
            isrequestCheck = true;
        } else {
            isrequestCheck = false;
            // shouldShowRequestPermissionRationale returns false when the user has chosen not to
            // be asked again. When it is false for both permissions, only the settings screen can
            // grant them, so the settings dialog is offered; otherwise the user is asked to retry.
            // Both dialogs finish the activity on their negative button.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMissingPermissionDialog();
            } else {
                showCancelPermissionDialog();
            }
        }
    }

    /**
     * Not cancelable, so the user must either retry the request or leave the screen. The
     * isFinishing check keeps it from being shown on a window that is closing.
     */
    private void showCancelPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity_Main);
        builder.setMessage(R.string.string_areyousure);
        builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });
        builder.setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requstPermisstion();
            }
        });
        builder.setCancelable(false);
        if (!activity_Main.isFinishing()) {
            builder.show();
        }
    }

    /**
     * The positive button only opens system settings. isrequestCheck is not re-evaluated on
     * return, so a later camera or gallery tap requests again and picks up the new grant state.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity_Main);
        builder.setMessage(R.string.string_help_text2);
        builder.setNegativeButton(R.string.notnow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.gotosettints, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        if (!activity_Main.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Returns false at the first denied entry, and true only if none is denied.
     */
    private boolean hasAllPermissionGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's page in system settings, addressed by a package: URI built from
     * getPackageName().
     */
    private void startAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, as the platform requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        context = this;
        mapp = MyApplication.getApplication(context);
        activity_Main = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // The channel id must match the one passed to NotificationCompat.Builder in
        // pendingIntentButton. Channels exist only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel("simplefax_id", "Cloud service notification", NotificationManager.IMPORTANCE_HIGH);
        }
        mCache = ACache.get(this);
        mAuth = FirebaseAuth.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        preferences = getSharedPreferences("SimpleScannerPro", MODE_PRIVATE);
        editor = preferences.edit();
        // times keeps the previous count while the stored value is bumped at once, so a first
        // launch reads 0 here and writes 1.
        times = preferences.getInt("times", 0);
        editor.putInt("times", times + 1);
        editor.commit();
        Log.i("TAG", "timessssss====" + times);
        // On a first launch all the new_user_* flags are set. This makes sortDate parse dates with
        // the new231 format and stops onResume from uploading local credits to Firebase.
        if (times == 0) {
            editor.putBoolean("new_user_3.0", true);
            editor.putBoolean("new_user_2.0", true);
            editor.putBoolean("new_user_2.3.1", true);
            if (Utils.isPad(activity_Main)) {
                FlurryAgent.logEvent("6_PAD");
            } else {
                FlurryAgent.logEvent("6_PHONE");
            }
            editor.putBoolean("new_user_1.0.6", true);
            editor.putBoolean("new_user_1.2.4", true);
            editor.commit();
        }
        main_credits_linearlayout = (LinearLayout) findViewById(R.id.main_credits_linearlayout);
        main_credits_textview = (TextView) findViewById(R.id.main_credits_textview);
        // Buying credits needs a signed-in Firebase user. Without one, a sign-in tip dialog is
        // shown instead of Activity_IapCredits.
        main_credits_linearlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuth != null && mAuth.getCurrentUser() == null) {
                    Utils.showdengluDialogTip(activity_Main, activity_Main.getResources().getString(R.string.tips), activity_Main.getResources().getString(R.string.tipszhuceanddengluaccount));
                } else {
                    Intent intent = new Intent(activity_Main, Activity_IapCredits.class);
                    startActivity(intent);
                }
            }
        });
        linearlayout123 = (LinearLayout) findViewById(R.id.linearlayout123);
        faxhistory_listview = (ListView) findViewById(R.id.faxhistory_listview);
        main_free_tips_textview = (TextView) findViewById(R.id.main_free_tips_textview);
        // Rows whose type flag is null or "1" are faxes; rows with "2" are folders added by
        // initlist. A fax in status 1 is still sending and gets only a toast. Status 2 (failed)
        // and 4 (successful) add a fourth receipt entry, so switch index 3 exists only for those
        // rows.
        faxhistory_listview.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (allFaxinfoList.get(position).getFax_item_OR_folder_item() == null || "1".equals(allFaxinfoList.get(position).getFax_item_OR_folder_item())) {
                    if (allFaxinfoList.get(position).getStatus() == 1) {
                        Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.sendingpleaselater), Toast.LENGTH_SHORT).show();
                    } else {
                        String[] item;
                        if (allFaxinfoList.get(position).getStatus() == 4 || allFaxinfoList.get(position).getStatus() == 2) {
                            item = new String[]{activity_Main.getResources().getString(R.string.share), activity_Main.getResources().getString(R.string.moveto), activity_Main.getResources().getString(R.string.delete), activity_Main.getResources().getString(R.string.faxreceipt)};
                        } else {
                            item = new String[]{activity_Main.getResources().getString(R.string.share), activity_Main.getResources().getString(R.string.moveto), activity_Main.getResources().getString(R.string.delete)};
                        }
                        // Menu indexes follow the item array order: 0 share, 1 move, 2 delete, 3
                        // receipt.
                        AlertDialog dialog = new android.app.AlertDialog.Builder(activity_Main).setItems(item, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        dialog.dismiss();
                                        shareFile(position, 0);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        movetoFolder(position);
                                        break;
                                    case 2:
                                        dialog.dismiss();
                                        deleteFileorDocument(activity_Main, activity_Main.getResources().getString(R.string.areyousureyouwanttodeletedocument), position);
                                        break;
                                    case 3:
                                        FlurryAgent.logEvent("6_faxreceipt");
                                        // A receipt needs a real fax id; null, empty and "0" ids
                                        // get the loading-failed toast instead.
                                        if (allFaxinfoList.get(position).getFaxid() != null && !"".equals(allFaxinfoList.get(position).getFaxid()) && !"0".equals(allFaxinfoList.get(position).getFaxid())) {
                                            // Cached receipt images are named from the fax id, an
                                            // underscore, getTittle and getNumber, with .jpg,
                                            // under SimpleFax/receipt. deleteFileorDocument builds
                                            // the same name to remove them.
                                            File receiptPath = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/" + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".jpg");
                                            if (receiptPath.exists()) {
                                                // ShowImage_Activity is set to 2 before the viewer
                                                // opens, both here for a cached image and in the
                                                // worker thread for a freshly built one.
                                                editor.putInt("ShowImage_Activity", 2);
                                                editor.commit();
                                                Intent mintent = new Intent(activity_Main, ShowImage_Activity.class);
                                                mintent.putExtra("IMAGEPATH", receiptPath.getPath());
                                                startActivity(mintent);
                                            } else {
                                                // Building a receipt needs a call to the fax
                                                // service, so it runs on a worker thread behind the
                                                // progress dialog. Each handled outcome posts 100,
                                                // 101, 102 or 103, and the handler hides the dialog
                                                // on the main thread for each of them.
                                                if (Utils.isConnectedInternet(activity_Main)) {
                                                    showProgressDialog("", activity_Main.getResources().getString(R.string.processin)+"...");
                                                    new Thread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Integer.valueOf throws for a non-numeric id. That
                                                                // exception lands in the generic catch and is
                                                                // reported as message 103 with the exception text.
                                                                Fax response = mapp.getPhaxio().fax.retrieve(Integer.valueOf(allFaxinfoList.get(position).getFaxid()));
                                                                FaxReceiptDao faxReceiptDao = new FaxReceiptDao();
                                                                faxReceiptDao.setFaxID(allFaxinfoList.get(position).getFaxid());
                                                                faxReceiptDao.setCompletedTimer(Utils.dateToString_faxreceipt(response.completedAt));
                                                                if (allFaxinfoList.get(position).getErrormessage() != null) {
                                                                    faxReceiptDao.setFaxErrorMsg(allFaxinfoList.get(position).getErrormessage());
                                                                } else {
                                                                    faxReceiptDao.setFaxErrorMsg("");
                                                                }
                                                                faxReceiptDao.setFaxnumber(allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber());
                                                                // A pageCount of 0 or 1 uses the singular page
                                                                // string, for example "1 page"; 2 or more uses the
                                                                // plural.
                                                                if (response.pageCount <= 1) {
                                                                    faxReceiptDao.setFaxPages(response.pageCount + " " + context.getResources().getString(R.string.page));
                                                                } else {
                                                                    faxReceiptDao.setFaxPages(response.pageCount + " " + context.getResources().getString(R.string.pages));
                                                                }
                                                                // A failed fax shows a cost of 0 credits, and a
                                                                // successful one shows its stored cost. Other
                                                                // statuses would leave status and cost unset, but
                                                                // only statuses 2 and 4 reach this menu entry.
                                                                if (allFaxinfoList.get(position).getStatus() == 2) {
                                                                    faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.failed));
                                                                    faxReceiptDao.setFaxCost("0" + " " + context.getResources().getString(R.string.credits));
                                                                } else if (allFaxinfoList.get(position).getStatus() == 4) {
                                                                    faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.successful));
                                                                    faxReceiptDao.setFaxCost(allFaxinfoList.get(position).getCost() + " " + context.getResources().getString(R.string.credits));
                                                                }
                                                                faxReceiptDao.setRequestTimer(Utils.dateToString_faxreceipt(response.createdAt));
                                                                // The duration is in whole seconds after integer
                                                                // division: created at 0 ms and completed at 95,400
                                                                // ms gives 95.
                                                                faxReceiptDao.setDurationTime(Utils.getTotalTime((response.completedAt.getTime() - response.createdAt.getTime()) / 1000, context));
                                                                // The last argument comes from the
                                                                // setting_showfaxreceipt_bysimplefax preference,
                                                                // which defaults to true. A null or empty returned
                                                                // path means no image was made, which leads to
                                                                // message 101.
                                                                String path = Utils.initFaxReceiptImage(faxReceiptDao, activity_Main, preferences.getBoolean("setting_showfaxreceipt_bysimplefax", true));
                                                                if (path != null && !"".equals(path)) {
                                                                    editor.putInt("ShowImage_Activity", 2);
                                                                    editor.commit();
                                                                    Intent mintent = new Intent(activity_Main, ShowImage_Activity.class);
                                                                    mintent.putExtra("IMAGEPATH", path);
                                                                    startActivity(mintent);
                                                                    // The viewer has already been started from this
                                                                    // thread, so message 100 only hides the progress
                                                                    // dialog.
                                                                    Message message100 = new Message();
                                                                    message100.what = 100;
                                                                    handler.sendMessage(message100);
                                                                } else {
                                                                    Message mMessage = new Message();
                                                                    mMessage.what = 101;
                                                                    handler.sendMessage(mMessage);
                                                                }
                                                            } catch (ApiConnectionException e) {
                                                                e.printStackTrace();
                                                                Message mMessage = new Message();
                                                                mMessage.what = 102;
                                                                handler.sendMessage(mMessage);
                                                            } catch (Exception e1) {
                                                                e1.printStackTrace();
                                                                Message mMessage = new Message();
                                                                mMessage.what = 103;
                                                                mMessage.obj = e1.getMessage();
                                                                handler.sendMessage(mMessage);
                                                            }
                                                        }
                                                    }).start();
                                                } else {
                                                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.loadingfaxreceiptfailed), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        }).create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                } else {
                    // Folder rows offer only two entries: rename at index 0 and delete at index 1.
                    String[] fileitem = {activity_Main.getResources().getString(R.string.rename),
                            activity_Main.getResources().getString(R.string.delete),};
                    AlertDialog dialog = new android.app.AlertDialog.Builder(activity_Main)
                            .setItems(fileitem, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            dialog.dismiss();
                                            renameDialog(position);
                                            break;
                                        case 1:
                                            dialog.dismiss();
                                            deleteAllFolderDocument(activity_Main, activity_Main.getResources().getString(R.string.areyousuredeleteallfaxfile), position);
                                            break;
                                    }
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return true;
            }
        });
        // Tapping a fax opens Activity_Sendto with the row object as the POSITION extra, and
        // resets folder_uuid to 0. Tapping a folder stores its uuid as folder_uuid before opening
        // Activity_Folder. A folder row without a uuid does nothing.
        faxhistory_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (allFaxinfoList.get(position).getFax_item_OR_folder_item() == null || "1".equals(allFaxinfoList.get(position).getFax_item_OR_folder_item())) {
                    if (allFaxinfoList.get(position).getStatus() == 1) {
                        Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.sendingpleaselater), Toast.LENGTH_SHORT).show();
                    } else {
                        editor.putInt("folder_uuid", 0);
                        editor.commit();
                        Intent intent = new Intent(activity_Main, Activity_Sendto.class);
                        intent.putExtra("POSITION", allFaxinfoList.get(position));
                        startActivity(intent);
                    }
                } else {
                    if (allFaxinfoList.get(position).getUuid() != null) {
                        editor.putInt("folder_uuid", allFaxinfoList.get(position).getUuid());
                        editor.commit();
                        startActivity(new Intent(activity_Main, Activity_Folder.class));
                    }
                }
            }
        });
        camera = (ImageView) findViewById(R.id.main_camera);
        camera.setOnClickListener(myOnClickListener);
        more = (ImageView) findViewById(R.id.main_more);
        more.setOnClickListener(myOnClickListener);
        gallery = (ImageView) findViewById(R.id.main_gallery);
        gallery.setOnClickListener(myOnClickListener);
        // Below API 23 permissions are granted at install time, so isrequestCheck stays false
        // there; every check of it is wrapped in the same SDK test.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity_Main, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity_Main, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity_Main, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                isrequestCheck = true;
            } else {
                requstPermisstion();
            }
        }
        // showRate runs with the count read here, and only afterwards is INANDOUTTIMES bumped.
        // Trace after Not now, which writes 1: the next launch reads 1 and writes 2, the next
        // reads 2 and writes 3, and the one after reads 3 and may show the dialog.
        isClickReminderMeLater = preferences.getBoolean("ISCLICKREMINDERMELATER", false);
        inAndOutTimes = preferences.getInt("INANDOUTTIMES", 1);
        showRate();
        if (isClickReminderMeLater) {
            editor.putInt("INANDOUTTIMES", inAndOutTimes + 1);
            editor.commit();
        }
        Utils.setNitifatime(preferences, activity_Main);
        // A currnetuser_isable value of 2 shows an interstitial at startup. The value is written
        // by the user_enable listener and by writeSDcardFile.
        if (preferences.getInt("currnetuser_isable", 1) == 2) {
            AdsUtils.showInterstitial(activity_Main,0);
        }
    }

    /**
     * Callers must check for API 26 first, as onCreate does, because NotificationChannel does not
     * exist on earlier versions.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(mChannel);
    }

    /**
     * type 0 offers every app that accepts several PDFs at once. type 1 offers only mail-like apps
     * and waits for a result under request code 3. This class calls it only with type 0.
     */
    private void shareFile(int position, int type) {
        FlurryAgent.logEvent("6_share_faxfile");
        ArrayList<Uri> ulist = new ArrayList<Uri>();
        FaxInfoDao testDao = allFaxinfoList.get(position);
        if (testDao.getPath() != null) {
            String imagepath = testDao.getPath();
            // The path field holds several file paths joined by '*'. split always returns at least
            // one element, so the length check always passes.
            String imgepaths[] = imagepath.split("[*]");
            if (imgepaths.length > 0) {
                for (int k = 0; k < imgepaths.length; k++) {
                    File jpeg = new File(imgepaths[k]);
                    // Files that are missing or empty report length 0 and are left out of the
                    // share.
                    if (jpeg.length() > 0) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", jpeg);
                            ulist.add(uri);
                        } else {
                            Uri uri = Uri.fromFile(jpeg);
                            ulist.add(uri);
                        }
                    }
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("application/pdf");
                switch (type) {
                    case 0:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("application/pdf");
                        List<Intent> packageIntentList = new ArrayList<>();
                        // One explicit intent is built per resolved activity, each carrying the
                        // same URI list. If no activity resolves, neither a chooser nor a toast is
                        // shown.
                        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
                        if (!resInfo.isEmpty()) {
                            for (ResolveInfo resolveInfo : resInfo) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                Intent packageIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                                packageIntent.setType("application/pdf");
                                packageIntent.putExtra(Intent.EXTRA_SUBJECT, "SimpleFax_file");
                                packageIntent.putExtra(Intent.EXTRA_STREAM, ulist);
                                packageIntent.setPackage(packageName);
                                packageIntent.setClassName(packageName, resolveInfo.activityInfo.name);
                                packageIntentList.add(packageIntent);

                            }
                            if (packageIntentList.size() > 0) {
                                // Create chooserIntent based on the list of Intents.
                                Intent chooserIntent = Intent.createChooser(packageIntentList.remove(0), "Share PDF file");
                                // The first intent becomes the chooser's target and the rest go in
                                // EXTRA_INITIAL_INTENTS, so every resolved app is listed.
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, packageIntentList.toArray(new Parcelable[]{}));
                                startActivity(chooserIntent);
                            } else {
                                Toast.makeText(activity_Main, "Error: Cannot open or share created PDF report.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 1:
                        List<Intent> packageIntentList1 = new ArrayList<>();
                        List<ResolveInfo> resInfo1 = getPackageManager().queryIntentActivities(intent, 0);
                        if (!resInfo1.isEmpty()) {
                            for (ResolveInfo resolveInfo : resInfo1) {
                                Intent packageIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                                packageIntent.setType("application/pdf");
                                packageIntent.putExtra(Intent.EXTRA_SUBJECT, "simplefax_file");
                                // An app is kept when its package or activity name contains mail,
                                // its package contains inbox, outlook or com.fsck.k9, or its
                                // activity name contains blue. All comparisons are made on
                                // lower-cased names.
                                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail")
                                        || resolveInfo.activityInfo.name.toLowerCase().contains("mail") || resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox")
                                        || resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")
                                ) {
                                    packageIntent.putExtra(Intent.EXTRA_STREAM, ulist);
                                    packageIntent.setPackage(resolveInfo.activityInfo.packageName);
                                    packageIntentList1.add(packageIntent);
                                } else if (resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                                        || resolveInfo.activityInfo.name.toLowerCase().contains("blue")) {
                                    packageIntent.putExtra(Intent.EXTRA_STREAM, ulist);
                                    packageIntent.setPackage(resolveInfo.activityInfo.packageName);
                                    packageIntentList1.add(packageIntent);
                                }
                            }

                            if (packageIntentList1.size() > 0) {
                                // Create chooserIntent based on the list of Intents.
                                Intent chooserIntent1 = Intent.createChooser(packageIntentList1.remove(0), "Email");
                                chooserIntent1.putExtra(Intent.EXTRA_INITIAL_INTENTS, packageIntentList1.toArray(new Parcelable[]{}));
                                startActivityForResult(chooserIntent1, 3);
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * The last entry of movetolist is a New folder placeholder. Picking it only opens
     * showFolderDialog, and the fax stays where it is.
     */
    private void movetoFolder(final int position) {
        View moveToView = getLayoutInflater().inflate(
                R.layout.copy_dialog, null);
        ListView copylist;
        final android.app.AlertDialog mDialog = new android.app.AlertDialog.Builder(
                context)
                .setTitle(getResources().getString(R.string.moveto))
                .setView(moveToView)
                .setNegativeButton(
                        getResources().getString(R.string.cancel),
                        null).create();
        mDialog.show();
        // movetolist copies folderList as it was last loaded by initlist or showFolderDialog, with
        // the placeholder added at the end.
        movetolist.clear();
        movetolist.addAll(folderList);
        FolderDao folderDao = new FolderDao();
        folderDao.setName(context.getResources().getString(R.string.newfolder));
        movetolist.add(folderDao);
        copylist = (ListView) moveToView
                .findViewById(R.id.copy_list);
        copylist.setAdapter(new CopyAdapter(context,
                movetolist, false));
        copylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int po, long id) {
                mDialog.dismiss();
                if (po == (movetolist.size() - 1)) {
                    showFolderDialog();
                } else {
                    // The fax is moved by setting its folder id and saving it. The matching folder
                    // row's pages count goes up by one and the fax row leaves the main list, all
                    // without a full reload.
                    allFaxinfoList.get(position).setFolderID(
                            movetolist.get(po).getUuid());
                    mapp.getDateBaseUtil().updateFaxInfoData(
                            allFaxinfoList.get(position));
                    for (int s = 0; s < allFaxinfoList.size(); s++) {
                        if (allFaxinfoList.get(s).getFax_item_OR_folder_item() != null
                                && "2".equals(allFaxinfoList.get(s).getFax_item_OR_folder_item())) {
                            if (allFaxinfoList.get(s).getUuid() == movetolist.get(po).getUuid()) {
                                allFaxinfoList.get(s).setPages(allFaxinfoList.get(s).getPages() + 1);
                            }
                        }
                    }
                    allFaxinfoList.remove(position);
                    faxInfoadapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Renames the folder shown at postion; folder rows keep the folder name in their recipient
     * field.
     */
    private void renameDialog(final int postion) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View renameView = factory.inflate(R.layout.rename_dialog, null);
        final EditText et = (EditText) renameView.findViewById(R.id.rename_edittext);
        et.setSelectAllOnFocus(true);
        et.setText(allFaxinfoList.get(postion).getRecipient());
        new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.rename)).setView(renameView).setPositiveButton(getResources().getString(R.string.sav), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An unchanged name just closes the dialog. An empty name shows a toast, but the
                // positive button still closes the dialog, so the user has to reopen it.
                if (et.getText().toString().trim().equals(allFaxinfoList.get(postion).getRecipient())) {
                    dialog.dismiss();
                } else {
                    if ("".equals(et.getText().toString().trim())) {
                        showToast(getResources().getString(R.string.filemamecouldbeempty));
                    } else {
                        // Names are compared exactly after trimming, so a name that differs from
                        // an existing one only in case is accepted.
                        boolean isFolderNameExist = false;
                        for (int i = 0; i < folderList.size(); i++) {
                            if (et.getText().toString().trim().equals(folderList.get(i).getName())) {
                                isFolderNameExist = true;
                            }
                        }
                        if (isFolderNameExist) {
                            new android.app.AlertDialog.Builder(
                                    context)
                                    .setTitle(
                                            getResources().getString(
                                                    R.string.warning))
                                    .setMessage(
                                            getResources()
                                                    .getString(
                                                            R.string.documentfolderalreadlyexists))
                                    .setPositiveButton(
                                            getResources().getString(
                                                    R.string.ok), null).create()
                                    .show();
                        } else {
                            allFaxinfoList.get(postion).setRecipient(et.getText().toString().trim());
                            // A new FolderDao is written with only the uuid, creation date and new
                            // name; the row itself is changed in place and redrawn.
                            FolderDao folderDao = new FolderDao();
                            folderDao.setUuid(allFaxinfoList.get(postion).getUuid());
                            folderDao.setCredteDate(allFaxinfoList.get(postion).getDate());
                            folderDao.setName(et.getText().toString().trim());
                            mapp.getDateBaseUtil().updateNewFolderData(folderDao);
                            faxInfoadapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
        // On phones the soft keyboard is toggled 100 ms after the dialog is shown. The phone check
        // here uses mapp.isPad(), not this class's isPad().
        if (!mapp.isPad()) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }, 100);
        }
    }

    /**
     * Gate for the rating dialog. ISSHOWRATE_NUMBER starts at 1 and the rate button bumps it.
     * click_notnow_times allows the dialog while it is 0 to 3, so it can appear until Not now has
     * been tapped four times. Once either rule excludes the dialog, users with at least 30
     * total_exchange_credits who have not bought credits get an interstitial instead.
     */
    private void showRate() {
        if (preferences.getInt("ISSHOWRATE_NUMBER", 1) == 1 && preferences.getInt("click_notnow_times", 0) <= 3) {
            if (preferences.getBoolean("ISCLICKREMINDERMELATER", false)) {
                // After a Not now, the dialog needs three launches counted in inAndOutTimes and at
                // least one successful fax.
                if (inAndOutTimes >= 3 && preferences.getInt("sendfax_successful_times", 0) >= 1) {
                    // rateNewDialog is checked only so that a second rating dialog is not stacked
                    // over one that is still showing.
                    if (rateNewDialog == null) {
                        showRateDialog1();
                    } else {
                        if (!rateNewDialog.isShowing()) {
                            showRateDialog1();
                        }
                    }
                }
            } else {
                // Otherwise the dialog appears once the first success dialog has been acknowledged
                // (isSend_first). It also appears from the third launch (times 2 or more) when the
                // list has held a fax, since initlist sets fax_file_count.
                if (preferences.getBoolean("isSend_first", false) || (times >= 2 && preferences.getBoolean("fax_file_count", false))) {
                    if (rateNewDialog == null) {
                        showRateDialog1();
                    } else {
                        if (!rateNewDialog.isShowing()) {
                            showRateDialog1();
                        }
                    }
                }
            }
        } else {
            if (preferences.getInt("total_exchange_credits", 0) >= 30) {
                if (!preferences.getBoolean("is_puriapcredit", false)) {
                    AdsUtils.showInterstitial(activity_Main,0);
                }
            }
        }
    }

    /**
     * Deletes one fax after confirmation. Cover pages whose uuid matches the fax's cover page id
     * go first; an id of 0 means the fax has none. Then both cached receipt files go, then the
     * database row and the list entry.
     */
    private void deleteFileorDocument(final Activity mAct,
                                      String message, final int position) {
        new android.app.AlertDialog.Builder(mAct)
                .setMessage(message)
                .setPositiveButton(
                        mAct.getResources().getString(
                                R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                if (allFaxinfoList.get(position).getCoverpageID() != 0) {
                                    for (int i = 0; i < allCoverPageList.size(); i++) {
                                        if (allCoverPageList.get(i).getUuid() == allFaxinfoList.get(position).getCoverpageID()) {
                                            mapp.getDateBaseUtil().deleteCoverPageData(allCoverPageList.get(i));
                                        }
                                    }
                                }
                                File receiptImage = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/" + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".jpg");
                                if (receiptImage.exists()) {
                                    receiptImage.delete();
                                }
                                File receiptPdf = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/" + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".pdf");
                                if (receiptPdf.exists()) {
                                    receiptPdf.delete();
                                }
                                mapp.getDateBaseUtil().deleteFaxInfoData(
                                        allFaxinfoList.get(position), mCache);
                                allFaxinfoList.remove(position);
                                faxInfoadapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(
                        mAct.getResources().getString(
                                R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.cancel();
                            }
                        }).create().show();
    }

    /**
     * Deletes a folder after confirmation. It removes every fax the database returns for the
     * folder's uuid together with their cover pages, then the folder record, then the folder's
     * row.
     */
    private void deleteAllFolderDocument(final Activity mAct,
                                         String message, final int position) {
        new android.app.AlertDialog.Builder(mAct)
                .setMessage(message)
                .setPositiveButton(
                        mAct.getResources().getString(
                                R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                ArrayList<FaxInfoDao> deleteAllFaxFileList = new ArrayList<FaxInfoDao>();
                                deleteAllFaxFileList.addAll(mapp.getDateBaseUtil().getAllFaxInfoData(allFaxinfoList.get(position).getUuid()));
                                for (int j = 0; j < deleteAllFaxFileList.size(); j++) {
                                    if (deleteAllFaxFileList.get(j).getCoverpageID() != 0) {
                                        for (int k = 0; k < allCoverPageList.size(); k++) {
                                            if (allCoverPageList.get(k).getUuid() == deleteAllFaxFileList.get(j).getCoverpageID()) {
                                                mapp.getDateBaseUtil().deleteCoverPageData(allCoverPageList.get(k));
                                            }
                                        }
                                    }
                                    mapp.getDateBaseUtil().deleteFaxInfoData(
                                            deleteAllFaxFileList.get(j), mCache);
                                }
                                FolderDao folderDao = new FolderDao();
                                folderDao.setUuid(allFaxinfoList.get(position).getUuid());
                                mapp.getDateBaseUtil().deleteFolderData(folderDao);
                                allFaxinfoList.remove(position);
                                faxInfoadapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(
                        mAct.getResources().getString(
                                R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.cancel();
                            }
                        }).create().show();
    }

    /**
     * Not now resets the launch counter and switches showRate to its reminder path. The rate
     * button raises ISSHOWRATE_NUMBER above 1, which rules out showRate's dialog branch from then
     * on.
     */
    private void showRateDialog1() {
        View rateView = activity_Main.getLayoutInflater().inflate(
                R.layout.ratedialog1, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity_Main);
        builder.setTitle(activity_Main.getResources().getString(R.string.reatescanocr))
                .setView(rateView)
                .setNegativeButton(
                        activity_Main.getResources().getString(
                                R.string.notnow).toUpperCase(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.cancel();
                                FlurryAgent.logEvent("6_notnow");
                                editor.putInt("click_notnow_times", preferences.getInt("click_notnow_times", 0) + 1);
                                editor.putInt("INANDOUTTIMES", 1);
                                inAndOutTimes = 1;
                                editor.putBoolean("ISCLICKREMINDERMELATER", true);
                                editor.commit();
                            }
                        })
                .setPositiveButton(
                        activity_Main.getResources().getString(
                                R.string.stars).toUpperCase(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                editor.putInt("ISSHOWRATE_NUMBER", preferences.getInt("ISSHOWRATE_NUMBER", 1) + 1);
                                editor.commit();
                                FlurryAgent.logEvent("5_RateNow");
                                Utils.showGooglePlayApplication(activity_Main);
                            }
                        });
        rateNewDialog = builder.create();
        // Outside taps do not close the dialog, and the key listener swallows a first back press
        // (repeat count 0), so one of the two buttons has to be chosen.
        rateNewDialog.setCanceledOnTouchOutside(false);
        if (!activity_Main.isFinishing()) {
            rateNewDialog.show();
        }
        rateNewDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else

                    return false;
            }
        });
    }

    /**
     * On API 23 and above, the camera and gallery buttons request permissions again instead of
     * opening while isrequestCheck is false. The more button rebuilds the menu popup and shows it
     * 48 dp higher, so the popup overlaps the button.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.main_camera:
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (isrequestCheck) {
                            takePicture(true);
                        } else {
                            requstPermisstion();
                        }
                    } else {
                        takePicture(true);
                    }
                    break;
                case R.id.main_more:
                    initPopuptWindow2();
                    popupWindow.showAsDropDown(v, 0, -dip2px(48));
                    break;
                case R.id.main_gallery:
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (isrequestCheck) {
                            takePicture(false);
                        } else {
                            requstPermisstion();
                        }
                    } else {
                        takePicture(false);
                    }
                    break;
            }
        }
    };

    /**
     * Rounds to the nearest pixel: 48 dp at density 2.0 gives 96.5, which truncates to 96.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The popup is rebuilt on each open, and any previous one is dismissed first.
     */
    private void initPopuptWindow2() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        View layout2 = activity_Main.getLayoutInflater().inflate(
                R.layout.more_pop2, null, false);
        popupWindow = new PopupWindow(activity_Main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is a share of the screen width, using integer division: phones get 6/10 (1080
        // px gives 648), tablets get 2/5 in portrait and 2/7 in landscape.
        int mWidthPixels = dm.widthPixels;
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        if (Utils.isPad(activity_Main)) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                popupWindow.setWidth(mWidthPixels * 2 / 5);
            } else {
                popupWindow.setWidth(mWidthPixels * 2 / 7);
            }
        } else {
            popupWindow.setWidth(mWidthPixels * 6 / 10);
        }

        // A background drawable is set together with outside-touchable and focusable, so taps
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout2);
        // Any touch on the content dismisses and forgets the popup but returns false, so the item
        // click handlers still run.
        layout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
                return false;
            }
        });
        final TextView iapcredit_txt = (TextView) layout2
                .findViewById(R.id.more_iapcredits);
        iapcredit_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (mAuth != null && mAuth.getCurrentUser() == null) {
                    Utils.showdengluDialogTip(activity_Main, activity_Main.getResources().getString(R.string.tips), activity_Main.getResources().getString(R.string.tipszhuceanddengluaccount));
                } else {
                    Intent intent = new Intent(activity_Main, Activity_IapCredits.class);
                    startActivity(intent);
                }

            }
        });
        TextView photo_txt = (TextView) layout2
                .findViewById(R.id.more_selectfileimage);
        photo_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Images and PDFs picked from this menu start outside any folder, which is what
                // folder_uuid 0 means.
                editor.putInt("folder_uuid", 0);
                editor.commit();
                Utils.launchPickerImage(activity_Main);
            }
        });
        TextView movetoPDF_txt = (TextView) layout2.findViewById(R.id.more_selectfilepdf);
        movetoPDF_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();

                }
                editor.putInt("folder_uuid", 0);
                editor.commit();
                Utils.launchPickerPDF(activity_Main);
            }
        });
        TextView newfolderTV = (TextView) layout2.findViewById(R.id.more_newfolder);
        newfolderTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                showFolderDialog();
            }
        });


        TextView shareapptextview = (TextView) layout2.findViewById(R.id.main_sharethisapp_textview);
        shareapptextview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Share_this_App");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + "com.renreria.fax");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,
                        activity_Main.getResources().getString(R.string.share)));
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
        });
        TextView settingTV = (TextView) layout2.findViewById(R.id.more_setting);
        settingTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
                Intent intent1 = new Intent(context,
                        Activity_Setting.class);
                startActivity(intent1);

            }
        });

        LinearLayout ll = (LinearLayout) layout2
                .findViewById(R.id.more_pop2_ll);
        // Back on the popup content dismisses it. Any key event clears the popupWindow field.
        ll.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
                popupWindow = null;
                return false;
            }
        });
    }

    /**
     * Folders are reloaded from the database first, so the default name and the duplicate check
     * see current data. With two folders, the default is the New folder string followed by (3).
     */
    private void showFolderDialog() {
        folderList.clear();
        folderList.addAll(mapp.getDateBaseUtil().getAllFolderDataList());
        String folderName;
        if (folderList.size() > 0) {
            folderName = context.getResources().getString(R.string.newfolder) + "(" + (folderList.size() + 1) + ")";
        } else {
            folderName = context.getResources().getString(R.string.newfolder);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.rename_dialog, null);
        final EditText et = (EditText) view.findViewById(R.id.rename_edittext);
        et.setSelectAllOnFocus(true);
        et.setText(folderName);
        new android.app.AlertDialog.Builder(context).setTitle(getString(R.string.newfolder)).setView(view).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText et = (EditText) view.findViewById(R.id.rename_edittext);
                // A name that is empty after trimming is refused with a toast. A duplicate shows a
                // warning and creates nothing.
                if (et.getText().toString().trim().equals("")) {
                    showToast(getResources().getString(R.string.filemamecouldbeempty));
                } else {
                    dialog.dismiss();
                    boolean isFolderNameExist = false;
                    for (int i = 0; i < folderList.size(); i++) {
                        if (et.getText().toString().trim().equals(folderList.get(i).getName())) {
                            isFolderNameExist = true;
                        }
                    }
                    if (isFolderNameExist) {
                        new AlertDialog.Builder(
                                context)
                                .setTitle(
                                        getResources().getString(
                                                R.string.warning))
                                .setMessage(
                                        getResources()
                                                .getString(
                                                        R.string.documentfolderalreadlyexists))
                                .setPositiveButton(
                                        getResources().getString(
                                                R.string.ok), null).create()
                                .show();
                    } else {
                        FolderDao folderDao = new FolderDao();
                        folderDao.setName(et.getText().toString().trim());
                        folderDao.setCredteDate(Utils.getDatetoString1(new Date()));
                        // After the insert, initlist rebuilds the whole list, so the new folder
                        // row appears in its sorted position.
                        mapp.getDateBaseUtil().insertNewFolderData(folderDao);
                        initlist();
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
        // Unlike renameDialog, this toggles the keyboard after 100 ms on every device.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 100);
    }

    /**
     * Posts the toast to the UI thread, so worker threads can call this too.
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * folder_uuid 0 means the capture belongs to no folder. The camera screen is started for a
     * result with request code 0, while the album screen is started without one.
     */
    public void takePicture(boolean isCamera) {
        editor.putInt("folder_uuid", 0);
        editor.putString("folder_root_path", root_Path3);
        if (isCamera) {
            editor.putBoolean("isCliek_takecamera", true);
            editor.commit();
            Intent intent;
            // Large and extra-large screen layouts use the tablet camera screen; see isPad below.
            if (isPad()) {
                intent = new Intent(context, Activity_PadCamera.class);
            } else {
                intent = new Intent(context, Activity_CameraPreview.class);
            }
            activity_Main.startActivityForResult(intent, 0);
        } else {
            editor.putBoolean("isCliek_takecamera", true);
            editor.commit();
            mapp.setPhotofrom(false);
            mapp.clearCheckeditems();
            Intent intent = new Intent(this, LocalAlbumActivity.class);
            activity_Main.startActivity(intent);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Creates the receipt and picture directories and sets root_Path3. It then records in
     * is_root_path_exists whether SimpleFax/.nomedia already existed at first launch;
     * writeSDcardFile uses that flag to send the user to login.
     */
    public void makefolder() {
        String path = Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/";
        File temfile2 = new File(path);
        if (!temfile2.exists()) {
            temfile2.mkdirs();
        }
        String root_Path1 = Environment.getExternalStorageDirectory() + "/SimpleFax/";
        root_Path3 = Environment.getExternalStorageDirectory() + "/SimpleFax/picture/";
        File temfile1 = new File(root_Path3);
        if (!temfile1.exists()) {
            temfile1.mkdirs();
        }
        File temfile = new File(root_Path1 + ".nomedia");
        if (times == 0) {
            editor.putBoolean("is_download_text_123456", Utils.get_SDcard_download_text());
            editor.commit();
        }
        // On the first launch an existing .nomedia sets is_root_path_exists to true, and on later
        // launches the flag is reset to false. When .nomedia is missing it is created with mkdirs,
        // and on a first launch times becomes 1 for the rest of this instance.
        if (temfile.exists()) {
            if (times == 0) {
                editor.putBoolean("is_root_path_exists", true);
                editor.commit();
            } else {
                editor.putBoolean("is_root_path_exists", false);
                editor.commit();
            }
        } else {
            if (times == 0) {
                times = 1;
            }
            temfile.mkdirs();
        }
        Utils.sdCard_download_text();
        File file = new File(root_Path1);
        // Sweeps the whole SimpleFax tree for zero-byte files once setup is done.
        deletenullFile(file);
    }

    /**
     * Walks the tree depth-first. Directories are descended but never removed, and a file whose
     * size lookup throws is kept.
     */
    private void deletenullFile(File file) {
        if (null == file || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                deletenullFile(f);
            }
        } else {
            try {
                long fileSize = Utils.getFileSize(file);
                if (fileSize == 0) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every return to the screen. It clears addfaxpage, turns off system notifications
     * while the screen is visible, and reattaches the Firebase listeners that onPause removed.
     */
    protected void onResume() {
        super.onResume();
        editor.putBoolean("addfaxpage", false);
        editor.commit();
        isRunNotifacition = false;
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("user");
        myRef3 = database.getReference("user_isfirstcheckin");
        // Each listener copies one remote value into SharedPreferences when the node holds a value
        // of the expected type. A null value leaves the stored preference as it was.
        myRef3.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener3 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(Integer.class) != null) {
                    int isfirst_checkin = dataSnapshot.getValue(Integer.class);
                    editor.putInt("isfirst_checkin", isfirst_checkin);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Rebate_history is only ever written, from handler message 33.
        myRef2 = database.getReference("Rebate_history");
        // Credits node. Each value is shown through message 5 and cached in currnetCredits_page,
        // which the refund in message 33 and initlist's empty-state check read.
        myRef.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(Integer.class) != null) {
                    int value = dataSnapshot.getValue(Integer.class);
                    Message message = new Message();
                    message.what = 5;
                    message.obj = value;
                    handler.sendMessage(message);
                    Log.i("TAGGG", "value===========" + value);
                    editor.putInt("currnetCredits_page", value);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
// Failed to read value
                Log.i("TAG", "Failed to read value.", error.toException());
            }
        });
        myRef1 = database.getReference("user_enable");
        myRef1.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener1 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A user_enable value of 1 makes Utils remove its download marker. The value 2 is
                // what triggers the interstitial in onCreate.
                if (dataSnapshot.getValue(Integer.class) != null) {
                    int value = dataSnapshot.getValue(Integer.class);
                    editor.putInt("currnetuser_isable", value);
                    editor.commit();
                    if (value == 1) {
                        Utils.delete_SDcard_download_text_isexis();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
// Failed to read value
                Log.i("TAG", "Failed to read value.", error.toException());
            }
        });
        myRef4 = database.getReference("user_checkinAndWatchVideoEarncredit");
        myRef4.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener4 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(String.class) != null) {
                    String value = dataSnapshot.getValue(String.class);
                    editor.putString("checkinandwatchvideo_total", value);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
// Failed to read value
                Log.i("TAG", "Failed to read value.", error.toException());
            }
        });

        myRef6 = database.getReference("user_get_free_creits");
        myRef6.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener6 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(Integer.class) != null) {
                    int value = dataSnapshot.getValue(Integer.class);
                    editor.putInt("user_get_free_creits", value);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
// Failed to read value
                Log.i("TAG", "Failed to read value.", error.toException());
            }
        });
        myRef7 = database.getReference("current_checkin_Date");
        myRef7.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener7 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(String.class) != null) {
                    String value = dataSnapshot.getValue(String.class);
                    editor.putString("currentDate", value);
                    editor.commit();

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
// Failed to read value
                Log.i("TAG", "Failed to read value.", error.toException());
            }
        });
        // initDebug loads the OpenCV library bundled with the app. On success the callback is
        // invoked directly with SUCCESS.
        if (OpenCVLoader.initDebug()) {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        // The cached credits are shown at once; the credits listener overwrites them through
        // message 5 when Firebase answers.
        main_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " ");
        // One-time upload of local credits for installs whose first launch did not set
        // new_user_3.0; setting the flag afterwards prevents a repeat.
        if (!preferences.getBoolean("new_user_3.0", false) && preferences.getInt("currnetCredits_page", 0) > 0) {
            myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetCredits_page", 0));
            editor.putBoolean("new_user_3.0", true);
            editor.commit();
        }

        // On API 23 and above, storage setup and list loading need the granted permissions.
        // Without them the list is not rebuilt on resume.
        if (Build.VERSION.SDK_INT >= 23) {
            if (isrequestCheck) {
                writeSDcardFile();
            }
        } else {
            writeSDcardFile();
        }
    }

    private void init() {
        mapp.initImageLoader(context);
    }

    /**
     * Only passes the status to the base class.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            super.onManagerConnected(status);
        }
    };

    /**
     * The order matters: makefolder creates the directories and sets root_Path3, init prepares the
     * image loader before initlist builds or refreshes the adapter, and initlist may start
     * polling.
     */
    private void writeSDcardFile() {
        //init folder
        makefolder();
        //init imageloader
        init();
        //init list
        initlist();
        if (Utils.get_SDcard_download_text_isexis()) {
            editor.putInt("currnetuser_isable", 2);
            editor.commit();
        }
        // When Utils.get_SDcard reports true, user_get_free_creits is set to 1 both locally and in
        // Firebase, and is_show_free15_credits is set.
        if (Utils.get_SDcard()) {
            editor.putBoolean("is_show_free15_credits", true);
            editor.putInt("user_get_free_creits", 1);
            editor.commit();
            myRef6.child(preferences.getString("currentuseruid", "")).setValue(1);
        }
        // Sends the user to LoginActivity and finishes this screen. This happens when .nomedia
        // existed at first launch and isLogin is not yet set, or when is_download_text_123456 is
        // true. isLogin is set first, so the first condition cannot trigger twice.
        if ((!preferences.getBoolean("isLogin", false) && preferences.getBoolean("is_root_path_exists", false)) || preferences.getBoolean("is_download_text_123456", false)) {
            editor.putBoolean("isLogin", true);
            editor.commit();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Folders sorted newest first; movetolist is this list plus the New folder placeholder.
     */
    private ArrayList<FolderDao> folderList = new ArrayList<FolderDao>();
    private ArrayList<FolderDao> movetolist = new ArrayList<FolderDao>();
    /**
     * allFaxinfoList backs the adapter and mixes folder rows with faxes that are in no folder.
     * allFaxinfoList1 is scratch space for message 33.
     */
    private ArrayList<FaxInfoDao> allFaxinfoList = new ArrayList<>();
    private ArrayList<FaxInfoDao> allFaxinfoList1 = new ArrayList<>();
    /**
     * Holds every fax, including those inside folders, so folder counts can be taken.
     * allCoverPageList is searched when a fax is deleted.
     */
    private ArrayList<FaxInfoDao> allFaxinfoList2 = new ArrayList<>();
    private ArrayList<CoverPageDao> allCoverPageList = new ArrayList<>();


    /**
     * Rebuilds allFaxinfoList in place from the database, then either creates the adapter once
     * with this list or notifies it. It also toggles the empty-state tip and may start the poll
     * chain.
     */
    public void initlist() {
        allFaxinfoList.clear();
        allFaxinfoList2.clear();
        allFaxinfoList.addAll(mapp.getDateBaseUtil().getAllFaxInfoData());
        allFaxinfoList2.addAll(mapp.getDateBaseUtil().getAllFaxInfoData());
        // Walks backwards so that removing index j does not skip the next entry. Faxes with a
        // non-zero folder id live in folders and leave the main list; null and 0 ids stay.
        for (int j = allFaxinfoList.size() - 1; j >= 0; j--) {
            if (allFaxinfoList.get(j).getFolderID() != null) {
                if (allFaxinfoList.get(j).getFolderID() != 0) {
                    allFaxinfoList.remove(j);
                }
            }
        }
        allCoverPageList.clear();
        allCoverPageList.addAll(mapp.getDateBaseUtil().getAllSenderCoverPage());
        folderList.clear();
        folderList.addAll(mapp.getDateBaseUtil().getAllFolderDataList());
        if (allFaxinfoList.size() > 0) {
            editor.putBoolean("fax_file_count", true);
            editor.commit();
        }
        // Both sorts put the newest entry first.
        sortDate(allFaxinfoList);
        sortDate_folderList(folderList);
        // Folder rows are built from last to first. With setting_mainpagesort at its default of
        // true, each is inserted at index 0, so folders A (newest), B, C end up as A, B, C above
        // the faxes. With the setting false they are appended after the faxes as C, B, A.
        for (int i = folderList.size() - 1; i >= 0; i--) {
            FaxInfoDao faxInfoDao = new FaxInfoDao();
            faxInfoDao.setUuid(folderList.get(i).getUuid());
            faxInfoDao.setFax_item_OR_folder_item("2");
            faxInfoDao.setRecipient(folderList.get(i).getName());
            faxInfoDao.setDate(folderList.get(i).getCredteDate());
            // A folder row's pages field holds the number of faxes in the folder, not a page
            // count.
            int countpage = getFaxFileCount(folderList.get(i).getUuid());
            faxInfoDao.setPages(countpage);
            if (preferences.getBoolean("setting_mainpagesort", true)) {
                allFaxinfoList.add(0, faxInfoDao);
            } else {
                allFaxinfoList.add(faxInfoDao);
            }

        }

        if (faxInfoadapter == null) {
            faxInfoadapter = new faxInfoAdapter(activity_Main, allFaxinfoList, faxhistory_listview, mapp, mCache);
            faxhistory_listview.setAdapter(faxInfoadapter);
        } else {
            faxInfoadapter.notifyDataSetChanged();
        }
        // The tip replaces the list only when there are no rows, no folders and fewer than 10
        // credits.
        if (allFaxinfoList.size() <= 0 && folderList.size() <= 0 && preferences.getInt("currnetCredits_page", 0) < 10) {
            main_free_tips_textview.setVisibility(View.VISIBLE);
            faxhistory_listview.setVisibility(View.GONE);
        } else {
            main_free_tips_textview.setVisibility(View.GONE);
            faxhistory_listview.setVisibility(View.VISIBLE);
        }
        // Polling starts only when online, when some fax is in status 1, and when isClose is
        // false, so a running chain is not doubled. Message 4 shows the sent-to-server notice once
        // and clears mapp's send-success flag; message 0 starts the poll thread.
        boolean sendfornet = false;
        for (int i = 0; i < allFaxinfoList.size(); i++) {
            if (allFaxinfoList.get(i).getFax_item_OR_folder_item() == null || "1".equals(allFaxinfoList.get(i).getFax_item_OR_folder_item())) {
                if (allFaxinfoList.get(i).getStatus() == 1) {
                    sendfornet = true;
                }
            }
        }
        if (Utils.isConnectedInternet(activity_Main)) {
            if (!isClose) {
                if (sendfornet) {
                    if (mapp.getIsSend_success()) {
                        mapp.setIsSend_success(false);
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                    Message mMessage = new Message();
                    mMessage.what = 0;
                    handler.sendMessage(mMessage);
                }
            }
        } else {
            Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts the faxes in allFaxinfoList2 whose folder id equals uuid. Null ids are skipped before
     * unboxing.
     */
    private int getFaxFileCount(int uuid) {
        int countpage = 0;
        for (int i = 0; i < allFaxinfoList2.size(); i++) {
            if (allFaxinfoList2.get(i).getFolderID() != null) {
                if (uuid == allFaxinfoList2.get(i).getFolderID()) {
                    countpage++;
                }
            }
        }
        return countpage;
    }

    /**
     * Shows the fax-success dialog. Any earlier warnDialog11 is dismissed first, exceptions from
     * that dismiss are ignored, and the field is cleared either way. Pressing OK after the first
     * success sets isSend_first and calls showRate, which can then show the rating dialog.
     */
    private void showresult1(Activity mcontext, String title, String message) {
        warnDialog = new android.app.AlertDialog.Builder(mcontext);
        warnDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(mcontext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (!preferences.getBoolean("isSend_first", false)) {
                                    editor.putBoolean("isSend_first", true);
                                    editor.commit();
                                    showRate();
                                }
                            }
                        });
        try {
            if ((warnDialog11 != null) && warnDialog11.isShowing()) {
                if (!mcontext.isFinishing()) {
                    warnDialog11.dismiss();
                }
            }
        } catch (Exception ex) {

        } finally {
            warnDialog11 = null;
        }
        warnDialog11 = warnDialog.create();
        warnDialog11.setCanceledOnTouchOutside(false);
        if (!mcontext.isFinishing()) {
            warnDialog11.show();
        }
    }

    /**
     * Created on the main thread, so its messages run there; worker threads post here to touch
     * views, dialogs and allFaxinfoList. The codes are: 0 start a poll, 1 success dialog, 2 reload
     * list, 3 failure dialog, 4 sent notice, 5 credits text, 11 mark success, 33 mark failure and
     * refund. Codes 100 to 103 and 1000 to 1002 drive the progress dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // isClose is cleared before the thread starts, so run() passes its guard.
                    // Nothing starts once the activity is destroyed.
                    isClose = false;
                    if (!isDestroyed()) {
                        new Thread(run).start();
                    }
                    break;
                case 1:
                    showresult1(activity_Main, activity_Main.getResources().getString(R.string.successful), (String) msg.obj + "\n" + activity_Main.getResources().getString(R.string.faxreceptionissuccessful));
                    break;
                case 2:
                    // initlist restarts polling through message 0 if any fax is still in status 1.
                    isClose = false;
                    initlist();
                    break;
                case 3:
                    Utils.showresult(activity_Main,
                            activity_Main.getResources().getString(R.string.failed),
                            (String) msg.obj, 2);
                    break;
                case 4:
                    if (!activity_Main.isFinishing()) {
                        Utils.showresult(activity_Main,
                                "",
                                activity_Main.getResources().getString(R.string.thefaxwassenttotheserver), 2);
                    }
                    break;
                case 5:
                    int credits = (int) msg.obj;
                    main_credits_textview.setText(credits + " ");
                    break;
                case 11:
                    // msg.obj is the index the poll thread saw. The row is set to status 4 with no
                    // error, saved to the database and redrawn.
                    int updatePosition = (int) msg.obj;
                    FaxInfoDao updateInfo = allFaxinfoList.get(updatePosition);
                    updateInfo.setStatus(4);
                    updateInfo.setErrormessage(null);
                    allFaxinfoList.set(updatePosition, updateInfo);
                    mapp.getDateBaseUtil().updateFaxInfoData(updateInfo);
                    if (faxInfoadapter != null) {
                        faxInfoadapter.notifyDataSetChanged();
                    }
                    break;
                case 33:
                    // Before the row is overwritten, the database copies are checked. If a fax
                    // with the same uuid is already stored with status 2, failed becomes true and
                    // no refund is made, so repeated failure reports refund only once.
                    boolean failed = false;
                    int failedPosition = msg.arg1;
                    FaxInfoDao failedInfo = allFaxinfoList.get(failedPosition);
                    allFaxinfoList1.clear();
                    allFaxinfoList1.addAll(mapp.getDateBaseUtil().getAllFaxInfoData());
                    for (int i = 0; i < allFaxinfoList1.size(); i++) {
                        if (failedInfo.getUuid().equals(allFaxinfoList1.get(i).getUuid())) {
                            if (allFaxinfoList1.get(i).getStatus() == 2) {
                                failed = true;
                            }
                        }
                    }
                    failedInfo.setStatus(2);
                    failedInfo.setErrormessage((String) msg.obj);
                    allFaxinfoList.set(failedPosition, failedInfo);
                    mapp.getDateBaseUtil().updateFaxInfoData(failedInfo);
                    if (faxInfoadapter != null) {
                        faxInfoadapter.notifyDataSetChanged();
                    }
                    // refund the cost only if the fax was not already recorded as failed
                    if (!failed) {
                        Log.i("TAG", "==========CREDITS=" + preferences.getInt("currnetCredits_page", 0));
                        // A cost above 15 per page, or above 750, writes 2 to user_enable for this
                        // uid. For example, 3 pages at cost 50 exceed 45 and trigger it. The
                        // refund below is made in either case.
                        if (allFaxinfoList.get(failedPosition).getCost() > allFaxinfoList.get(failedPosition).getPages() * 15 || allFaxinfoList.get(failedPosition).getCost() > 750) {
                            myRef1.child(preferences.getString("currentuseruid", "")).setValue(2);
                        }
                        // The cost is added back to the local credits. A rebate line then replaces
                        // the Rebate_history value for this uid, and the new total is pushed to
                        // the credits node and shown on screen.
                        editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0) + allFaxinfoList.get(failedPosition).getCost());
                        editor.commit();
                        myRef2.child(preferences.getString("currentuseruid", "")).setValue(Utils.getstring1() + " Rebate ====" + allFaxinfoList.get(failedPosition).getCost());
                        myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetCredits_page", 0));
                        main_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " ");
                    }
                    break;
                case 100:
                    hideProgressDialog();
                    break;
                case 101:
                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.loadingfaxreceiptfailed), Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    break;
                case 102:
                    hideProgressDialog();
                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.currentnetworkerror), Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    hideProgressDialog();
                    Toast.makeText(activity_Main, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    hideProgressDialog();
                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    hideProgressDialog();
                    startActivity(new Intent(activity_Main, Activity_Sendto.class));
                    break;
                case 1002:
                    // Shows how many bytes have been copied so far during a PDF import; msg.obj is
                    // already formatted as a size.
                    showProgressDialog("", activity_Main.getResources().getString(R.string.processin) + "...(" + (String) msg.obj + ")");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * True while a poll pass is running. run() sets it, and only messages 0 and 2 clear it, so
     * initlist does not start a second chain while one is active.
     */
    private boolean isClose = false;
    /**
     * One poll pass over allFaxinfoList on a worker thread. Each fax in status 1 is fetched from
     * the fax service by id. A success or failure is reported with 11 or 33 to update the row and
     * 1 or 3 for a dialog, and a receipt image is built; any other status leaves the row for a
     * later pass. Afterwards, message 2 (reload) follows in 2 s if anything finished, otherwise
     * message 0 (poll again) in 5 s.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            if (!isClose) {
                isClose = true;
                boolean anyFinished = false;
                try {
                    int i = 0;
                    while (i < allFaxinfoList.size()) {
                        if (allFaxinfoList.get(i).getFax_item_OR_folder_item() == null || "1".equals(allFaxinfoList.get(i).getFax_item_OR_folder_item())) {
                            if (allFaxinfoList.get(i).getStatus() == 1) {
                                Fax response = mapp.getPhaxio().fax.retrieve(Integer.valueOf(allFaxinfoList.get(i).getFaxid()));
                                // The status strings are compared exactly. Any value other than
                                // success or failure leaves the row in status 1.
                                if (response.status.equals("success")) {
                                    anyFinished = true;
                                    error_message = null;
                                    Message message2 = new Message();
                                    message2.what = 11;
                                    message2.obj = i;
                                    handler.sendMessage(message2);
                                    Message msgsuccess = new Message();
                                    msgsuccess.what = 1;
                                    msgsuccess.obj = "+"
                                            + allFaxinfoList.get(i).getTittle()
                                            + " "
                                            + allFaxinfoList.get(i).getNumber()
                                            + "\n"
                                            + allFaxinfoList.get(i).getRecipient();
                                    handler.sendMessage(msgsuccess);
                                    editor.putInt("sendfax_successful_times", preferences.getInt("sendfax_successful_times", 0) + 1);
                                    editor.commit();
                                    if (preferences.getBoolean("setting_notifications", true)) {
                                        // System notifications are raised only while
                                        // isRunNotifacition is true, which holds from onPause
                                        // until the next onResume.
                                        if (isRunNotifacition) {
                                            pendingIntentButton(activity_Main.getResources().getString(
                                                    R.string.successful),
                                                    allFaxinfoList.get(i).getRecipient() + "  +" + allFaxinfoList.get(i).getTittle() + " " + allFaxinfoList.get(i).getNumber());
                                        }
                                    }
                                    createFaxReceipt(response, allFaxinfoList.get(i), 4, "");
                                } else if (response.status.equals("failure")) {
                                    anyFinished = true;
                                    // Only the first recipient's error type and message are
                                    // reported.
                                    error_message = response.recipients.get(0).errorType + " :  " + response.recipients.get(0).errorMessage;
                                    Message message2 = new Message();
                                    message2.what = 33;
                                    message2.arg1 = i;
                                    message2.obj = error_message;
                                    handler.sendMessage(message2);
                                    Message msgfailed = new Message();
                                    msgfailed.what = 3;
                                    msgfailed.obj = "+"
                                            + allFaxinfoList.get(i).getTittle()
                                            + " "
                                            + allFaxinfoList.get(i).getNumber()
                                            + "\n"
                                            + allFaxinfoList.get(i).getRecipient()
                                            + "\n\n" + error_message;
                                    handler.sendMessage(msgfailed);
                                    if (preferences.getBoolean("setting_notifications", true)) {
                                        if (isRunNotifacition) {
                                            pendingIntentButton(activity_Main.getResources().getString(
                                                    R.string.failed) + "  +" + allFaxinfoList.get(i).getTittle() + " " + allFaxinfoList.get(i).getNumber(), error_message);
                                        }
                                    }
                                    createFaxReceipt(response, allFaxinfoList.get(i), 2, error_message);
                                }
                            }
                        }
                        i++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message100 = new Message();
                    message100.what = 100;
                    handler.sendMessage(message100);
                }
                if (anyFinished) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessageDelayed(msg, 2000);
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessageDelayed(msg, 5000);
                }
            }
        }
    };
    /**
     * Written by the poll thread for each outcome. createFaxReceipt has its own parameter of the
     * same name.
     */
    private String error_message = "";

    /**
     * Builds and saves a receipt image for a finished fax, as the long-press receipt path does,
     * but with the status supplied by the caller (2 failed, 4 successful). Any other status leaves
     * status and cost empty, and the returned path is not used.
     */
    private void createFaxReceipt(Fax response, FaxInfoDao faxInfoDao, int status, String error_message) {
        FaxReceiptDao faxReceiptDao = new FaxReceiptDao();
        faxReceiptDao.setFaxID(faxInfoDao.getFaxid());
        faxReceiptDao.setCompletedTimer(Utils.dateToString_faxreceipt(response.completedAt));
        faxReceiptDao.setFaxErrorMsg(error_message);
        faxReceiptDao.setFaxnumber(faxInfoDao.getTittle() + faxInfoDao.getNumber());
        if (response.pageCount <= 1) {
            faxReceiptDao.setFaxPages(response.pageCount + " " + context.getResources().getString(R.string.page));
        } else {
            faxReceiptDao.setFaxPages(response.pageCount + " " + context.getResources().getString(R.string.pages));
        }
        if (status == 2) {
            faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.failed));
            faxReceiptDao.setFaxCost("0" + " " + context.getResources().getString(R.string.credits));
        } else if (status == 4) {
            faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.successful));
            faxReceiptDao.setFaxCost(faxInfoDao.getCost() + " " + context.getResources().getString(R.string.credits));
        }
        faxReceiptDao.setRequestTimer(Utils.dateToString_faxreceipt(response.createdAt));
        faxReceiptDao.setDurationTime(Utils.getTotalTime((response.completedAt.getTime() - response.createdAt.getTime()) / 1000, context));
        Utils.initFaxReceiptImage(faxReceiptDao, activity_Main, preferences.getBoolean("setting_showfaxreceipt_bysimplefax", true));

    }

    /**
     * Request code 10: a picked image is resolved to a file path and handed to Activity_Detect
     * through mapp. Code 13 does the same with the URI's raw path. Code 0 is the camera result,
     * where result code 1 means the camera was not ready. Code 11 treats the returned URI as a
     * PDF. Other codes, including 3 from the mail share, go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = "";
        switch (requestCode) {
            case 10:
                try {
                    // Exceptions while resolving the image are only logged, and the detect screen
                    // is not opened.
                    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                        imagePath = getRealFilePath(activity_Main, data.getData());
                        mapp.setPhotoUri(data.getData());
                        mapp.setPhotopath(imagePath);
                        editor.putBoolean("where", false);
                        editor.commit();
                        mapp.setPhotofrom(false);
                        startActivity(new Intent(context, Activity_Detect.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    imagePath = selectedImage.getPath();
                    mapp.setPhotoUri(selectedImage);
                    mapp.setPhotopath(imagePath);
                    editor.putBoolean("where", false);
                    editor.commit();
                    mapp.setPhotofrom(false);
                    startActivity(new Intent(context, Activity_Detect.class));
                }
                break;
            case 0:
                switch (resultCode) {
                    case 0:
                        break;
                    case 1:
                        Toast.makeText(context, getResources().getString(R.string.cameranotready), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                if (data != null && data.getData() != null) {
                    String filepath = getRealFilePath(activity_Main, data.getData());
                    // A null path means the content has no file path in MediaStore. The content is
                    // then copied through the content resolver into SimpleFax as a .pdf named by a
                    // 14-digit yyyyMMddHHmmss timestamp, on a worker thread.
                    if (filepath == null) {
                        showProgressDialog("", activity_Main.getResources().getString(R.string.processin)+"...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OutputStream out = null;
                                InputStream is = null;
                                File pdffile = null;
                                try {
                                    is = context.getContentResolver().openInputStream(data.getData());
                                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                                    String tss = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)).format(timestamp);
                                    pdffile = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/" + tss + ".pdf");
                                    out = new FileOutputStream(pdffile);
                                    // Copies in 8 KB chunks and posts message 1002 after each
                                    // chunk, so a 1 MB file posts 128 progress updates.
                                    byte[] buffer = new byte[8192];
                                    int bytes = 0;
                                    int total = 0;
                                    Log.i("TAG", "============download22==");
                                    while ((bytes = is.read(buffer)) != -1) {
                                        out.write(buffer, 0, bytes);
                                        total += bytes;
                                        Log.i("TAG", "============download==" + total);
                                        Message message = new Message();
                                        message.what = 1002;
                                        message.obj = Util.FormetFileSize(total);
                                        handler.sendMessage(message);
                                    }
                                    out.flush();
                                    out.close();
                                    is.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure clears pdffile, which leads to message 1000
                                    // below.
                                    pdffile = null;
                                    try {
                                        if (out != null) {
                                            out.close();
                                        }
                                        if (is != null) {
                                            is.close();
                                        }
                                        Message message100 = new Message();
                                        message100.what = 100;
                                        handler.sendMessage(message100);
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // mapp.filePathList is cleared to hold just this one file for
                                // Activity_Sendto, which message 1001 opens.
                                if (pdffile != null) {
                                    String pdfpath = pdffile.getPath();
                                    mapp.filePathList.clear();
                                    mapp.filePathList.add(pdfpath);
                                    Message message1001 = new Message();
                                    message1001.what = 1001;
                                    handler.sendMessage(message1001);
                                } else {
                                    Message message1000 = new Message();
                                    message1000.what = 1000;
                                    handler.sendMessage(message1000);
                                }
                            }
                        }).start();
                    } else {
                        // With a real path the PDF is used where it lies, and Activity_Sendto
                        // opens at once.
                        String pdfpath = getRealFilePath(activity_Main, data.getData());
                        mapp.filePathList.clear();
                        mapp.filePathList.add(pdfpath);
                        startActivity(new Intent(activity_Main, Activity_Sendto.class));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Maps a URI to a file path. No scheme, or the file scheme, returns the URI path; content URIs
     * are queried for the MediaStore DATA column. Returns null when the column is missing, for any
     * other scheme, or when the lookup throws.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        try {
            if (scheme == null)
                data = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return data;
    }


    /**
     * Sorts newest first. The parser is chosen by preference flags: new_user_2.3.1 (set on a first
     * launch), else new_user_1.2.9, else the oldest format. Both items in every comparison use the
     * same parser.
     */
    private void sortDate(ArrayList<FaxInfoDao> list) {
        Collections.sort(list, new Comparator<FaxInfoDao>() {
            @Override
            public int compare(FaxInfoDao o1, FaxInfoDao o2) {
                long date1;
                long date2;
                if (preferences.getBoolean("new_user_2.3.1", false)) {
                    date1 = Utils.getStringToDate_new231(o1.getDate()).getTime();
                    date2 = Utils.getStringToDate_new231(o2.getDate()).getTime();
                } else {
                    if (preferences.getBoolean("new_user_1.2.9", false)) {
                        date1 = Utils.getStringToDate_new129(o1.getDate()).getTime();
                        date2 = Utils.getStringToDate_new129(o2.getDate()).getTime();
                    } else {
                        date1 = Utils.getStringToDate(o1.getDate()).getTime();
                        date2 = Utils.getStringToDate(o2.getDate()).getTime();
                    }
                }
                return Long.compare(date2, date1);
            }
        });
    }

    /**
     * Folders are sorted newest first by creation date.
     */
    private void sortDate_folderList(ArrayList<FolderDao> list) {
        Collections.sort(list, new Comparator<FolderDao>() {
            @Override
            public int compare(FolderDao o1, FolderDao o2) {
                long date1 = Utils.getStringToDate1(o1.getCredteDate()).getTime();
                long date2 = Utils.getStringToDate1(o2.getCredteDate()).getTime();
                return Long.compare(date2, date1);
            }
        });
    }

    /**
     * True from onPause until onResume; the poll thread raises notifications only while it is
     * true.
     */
    private boolean isRunNotifacition = false;

    @Override
    protected void onPause() {
        super.onPause();
        isRunNotifacition = true;
        // Removes the exact listener objects that onResume attached, using the same uid-keyed
        // child paths.
        myRef3.child(preferences.getString("currentuseruid", "")).removeEventListener(listener3);
        myRef.child(preferences.getString("currentuseruid", "")).removeEventListener(listener);
        myRef1.child(preferences.getString("currentuseruid", "")).removeEventListener(listener1);
        myRef4.child(preferences.getString("currentuseruid", "")).removeEventListener(listener4);
        myRef6.child(preferences.getString("currentuseruid", "")).removeEventListener(listener6);
        myRef7.child(preferences.getString("currentuseruid", "")).removeEventListener(listener7);
    }

    private boolean isRunInitfaxList = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the app: folder_id is reset, an ExitLogin broadcast is sent, then
        // mapp.exit() and finish run. Returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            editor.putInt("folder_id", 0);
            editor.commit();
            final Intent intentf = new Intent();
            intentf.setAction("ExitLogin");
            sendBroadcast(intentf);
            mapp.exit();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Large and extra-large screen layouts count as tablets here.
     */
    private boolean isPad() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Each notification gets a new id, which is also the PendingIntent request code, so earlier
     * notifications stay and tapping any of them opens this activity. They are posted on the
     * simplefax_id channel created in onCreate.
     */
    public void pendingIntentButton(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, Activity_Main.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this,"simplefax_id").setTicker(getResources().getString(R.string.app_name))
                .setContentTitle(title).setContentText(message).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.fax_notifaction_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                .setAutoCancel(true).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL).build();
        notificationManager.notify(notificationId, notification);
        notificationId++;
    }

    private int notificationId = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing messages 0 and 2 stops the poll chain from being rescheduled; a pass that is
        // already running can still post.
        handler.removeMessages(0);
        handler.removeMessages(2);
    }

    /**
     * One dialog is reused. It is created on first use, and its title and message change only
     * while it is showing; a dialog that exists but is hidden is shown again with its old text.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            if (!activity_Main.isFinishing()) {
                progressDialog = ProgressDialog.show(activity_Main, title, message, true, false);
            }
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

    /**
     * Dismisses the dialog without clearing the field, so the next showProgressDialog reuses the
     * same instance.
     */
    public void hideProgressDialog() {
        if (!activity_Main.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
