/*
 * Shows the faxes stored in one folder, picked by the "folder_uuid" preference. From here the user
 * can share, move, delete or view receipts for those faxes, rename the folder, or start a camera
 * scan, an image pick or a PDF import. initlist reloads faxes, cover pages and folders from the
 * database helper held by MyApplication and refreshes the list adapter. While any fax has status
 * 1, a background Runnable asks Phaxio for its state and posts the results to the main-thread
 * handler, which updates rows, refunds credits on failure and reloads the list. onResume attaches
 * Firebase listeners that copy the user's values into SharedPreferences, and onPause detaches
 * them.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.appxy.tools.ACache;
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

public class Activity_Folder extends BaseActivity {
    /**
     * False between onResume and onPause and true after onPause, so the poller posts system
     * notifications only while this screen is not in the foreground.
     */
    private boolean isRunNotifacition = false;
    private Context context;
    /**
     * Static handle on the current instance, used by the anonymous listeners, dialogs and
     * background threads below as their Activity and Context.
     */
    public static Activity_Folder activity_folder;
    private LinearLayout linearlayout123;
    private ListView faxhistory_listview;
    private ImageView camera;
    private ImageView more;
    private ImageView gallery;
    private PopupWindow popupWindow;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TextView main_credits_textview;
    private MyApplication mapp;
    private FirebaseDatabase database;
    private DatabaseReference myRef;
    private DatabaseReference myRef1;
    private DatabaseReference myRef2;
    private DatabaseReference myRef3;
    private DatabaseReference myRef4;
    private ValueEventListener listener;
    private ValueEventListener listener1;
    private ValueEventListener listener3;
    private ValueEventListener listener4;
    private ProgressDialog progressDialog;
    private FirebaseAuth mAuth;
    private ACache mCache;
    private LinearLayout main_credits_linearlayout;
    private ImageView folder_title_back;
    private ArrayList<FolderDao> folderList = new ArrayList<>();
    private FolderDao folderDao;
    private TextView main_appname_textview;
    /**
     * Scratch copy of folderList without the current folder, rebuilt each time the move dialog
     * opens; the dialog's click position indexes into this list, not folderList.
     */
    private ArrayList<FolderDao> folderList11 = new ArrayList<>();
    /**
     * Holds the current folder's name while the rename dialog is open, so the save button can tell
     * an unchanged name from a new one.
     */
    private String folderName = "";
    private String root_Path3;
    private faxInfoAdapter faxInfoadapter;

    /**
     * Builds the screen in portrait with no title bar, opens the "SimpleScannerPro" preference
     * file and wires the list and buttons. The fax data itself is not loaded here; onResume calls
     * initlist after the Firebase listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        context = this;
        mapp = MyApplication.getApplication(context);
        activity_folder = this;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_folder);
        mCache = ACache.get(Activity_Folder.this);
        mAuth = FirebaseAuth.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        preferences = getSharedPreferences("SimpleScannerPro", MODE_PRIVATE);
        editor = preferences.edit();

        folder_title_back = (ImageView) findViewById(R.id.folder_title_back);
        folder_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        main_credits_linearlayout = (LinearLayout) findViewById(R.id.main_credits_linearlayout);
        main_credits_textview = (TextView) findViewById(R.id.main_credits_textview);
        main_appname_textview = (TextView) findViewById(R.id.main_appname_textview);
        main_credits_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A signed-out user gets the login prompt instead of the credits purchase screen;
                // the same check guards the credits entry in the popup menu.
                if (mAuth!=null && mAuth.getCurrentUser() == null) {
                    Utils.showdengluDialogTip(activity_folder,
                            activity_folder.getResources().getString(R.string.tips),
                            activity_folder.getResources().getString(R.string.tipszhuceanddengluaccount));
                } else {
                    Intent intent = new Intent(activity_folder, Activity_IapCredits.class);
                    startActivity(intent);
                }
            }
        });

        linearlayout123 = (LinearLayout) findViewById(R.id.linearlayout123);
        faxhistory_listview = (ListView) findViewById(R.id.faxhistory_listview);
        // Long-pressing a row opens an action menu for that fax. A row with status 1 is treated as
        // still sending, so it only gets a wait toast and no menu.
        faxhistory_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if (allFaxinfoList.get(position).getStatus() == 1) {
                    Toast.makeText(activity_folder, activity_folder.getResources().getString(R.string.sendingpleaselater), Toast.LENGTH_SHORT).show();
                } else {
                    String[] name;
                    // Only faxes with status 4 or 2 get the sixth "fax receipt" entry, because the
                    // receipt needs a finished fax. The switch below maps the tapped index to the
                    // same order as this array, so the two must be changed together.
                    if (allFaxinfoList.get(position).getStatus() == 4 || allFaxinfoList.get(position).getStatus() == 2) {
                        name = new String[]{activity_folder.getResources().getString(R.string.share), activity_folder.getResources().getString(R.string.moveout),
                                activity_folder.getResources().getString(R.string.moveto), activity_folder.getResources().getString(R.string.delete),
                                activity_folder.getResources().getString(R.string.deleteallfile), activity_folder.getResources().getString(R.string.faxreceipt)};
                    } else {
                        name = new String[]{activity_folder.getResources().getString(R.string.share), activity_folder.getResources().getString(R.string.moveout),
                                activity_folder.getResources().getString(R.string.moveto), activity_folder.getResources().getString(R.string.delete),
                                activity_folder.getResources().getString(R.string.deleteallfile)};
                    }

                    Dialog ChooseDia = new AlertDialog.Builder(activity_folder).setItems(name, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            switch (which) {
                                case 0:
                                    dialog.dismiss();
                                    shareFile(position, 0);
                                    break;
                                case 1:
                                    dialog.dismiss();
                                    // Sets the folder id to 0, saves the row, and drops it from
                                    // the visible list, because this screen only lists faxes whose
                                    // folder id matches folder_uuid.
                                    allFaxinfoList.get(position).setFolderID(0);
                                    mapp.getDateBaseUtil().updateFaxInfoData(allFaxinfoList.get(position));
                                    allFaxinfoList.remove(position);
                                    faxInfoadapter.notifyDataSetChanged();
                                    break;
                                case 2:
                                    dialog.dismiss();
                                    movetoFolder(position);
                                    break;
                                case 3:
                                    dialog.dismiss();
                                    deleteFileorDocument(activity_folder, activity_folder.getResources().getString(R.string.areyousureyouwanttodeletedocument), position);
                                    break;
                                case 4:
                                    dialog.dismiss();
                                    deleteAllFolderDocument(activity_folder, activity_folder.getResources().getString(R.string.areyousuredeleteallfaxfile), position);
                                    break;
                                case 5:
                                    FlurryAgent.logEvent("6_faxreceipt");
                                    // A receipt needs a fax id from the server. A null, empty or
                                    // "0" id falls through to the "loading receipt failed" toast
                                    // instead of a Phaxio lookup.
                                    if (allFaxinfoList.get(position).getFaxid() != null && !"".equals(allFaxinfoList.get(position).getFaxid()) && !"0".equals(allFaxinfoList.get(position).getFaxid())) {
                                            // Receipt images are cached as
                                            // SimpleFax/receipt/<faxid>_<tittle><number>.jpg on
                                            // external storage. If that file exists it is shown
                                            // directly without a network call, and
                                            // deleteFileorDocument removes the same name.
                                            File files = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/" + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".jpg");
                                            if (files.exists()) {
                                                editor.putInt("ShowImage_Activity", 2);
                                                editor.commit();
                                                Intent intent = new Intent(activity_folder, ShowImage_Activity.class);
                                                intent.putExtra("IMAGEPATH", files.getPath());
                                                startActivity(intent);
                                            } else {
                                                if (Utils.isConnectedInternet(activity_folder)) {
                                                    showProgressDialog(
                                                            "",
                                                            activity_folder.getResources()
                                                                    .getString(R.string.processin)
                                                                    + "...");
                                                    // The Phaxio retrieve call does network I/O, so it
                                                    // runs on a plain thread. Results come back to the
                                                    // UI as handler codes 100 to 103, which also close
                                                    // the progress dialog opened just above.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                Fax fax = mapp.getPhaxio().fax.retrieve(Integer.valueOf(allFaxinfoList.get(position).getFaxid()));
                                                                FaxReceiptDao faxReceiptDao = new FaxReceiptDao();
                                                                faxReceiptDao.setFaxID(allFaxinfoList.get(position).getFaxid());
                                                                faxReceiptDao.setCompletedTimer(Utils.dateToString_faxreceipt(fax.completedAt));
                                                                if (allFaxinfoList.get(position).getErrormessage() != null) {
                                                                    faxReceiptDao.setFaxErrorMsg(allFaxinfoList.get(position).getErrormessage());
                                                                } else {
                                                                    faxReceiptDao.setFaxErrorMsg("");
                                                                }
                                                                faxReceiptDao.setFaxnumber(allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber());
                                                                // Picks the plural label only above one page: 3
                                                                // pages gives "3 pages", while 1 gives "1 page".
                                                                if (fax.pageCount > 1) {
                                                                    faxReceiptDao.setFaxPages(fax.pageCount + " " + context.getResources().getString(R.string.pages));
                                                                } else {
                                                                    faxReceiptDao.setFaxPages(fax.pageCount + " " + context.getResources().getString(R.string.page));
                                                                }
                                                                // A failed fax (status 2) shows a cost of "0
                                                                // credits", and a successful one (status 4) shows
                                                                // its stored cost. For any other status, both fields
                                                                // are left unset.
                                                                if (allFaxinfoList.get(position).getStatus() == 2) {
                                                                    faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.failed));
                                                                    faxReceiptDao.setFaxCost("0" + " " + context.getResources().getString(R.string.credits));
                                                                } else if (allFaxinfoList.get(position).getStatus() == 4) {
                                                                    faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.successful));
                                                                    faxReceiptDao.setFaxCost(allFaxinfoList.get(position).getCost() + " " + context.getResources().getString(R.string.credits));

                                                                }
                                                                faxReceiptDao.setRequestTimer(Utils.dateToString_faxreceipt(fax.createdAt));
                                                                // Duration in whole seconds from the server's
                                                                // created and completed times; for example, 90,500
                                                                // ms apart gives 90.
                                                                long totaltime = (fax.completedAt.getTime() - fax.createdAt.getTime()) / 1000;

                                                                faxReceiptDao.setDurationTime(Utils.getTotalTime(totaltime, context));
                                                                // initFaxReceiptImage renders the receipt and
                                                                // returns its file path. A null or empty result is
                                                                // reported as code 101, a load failure.
                                                                String filepath = Utils.initFaxReceiptImage(faxReceiptDao, activity_folder, preferences.getBoolean("setting_showfaxreceipt_bysimplefax",
                                                                        true));
                                                                if (filepath != null && !"".equals(filepath)) {
                                                                    editor.putInt("ShowImage_Activity", 2);
                                                                    editor.commit();
                                                                    Intent intent = new Intent(activity_folder, ShowImage_Activity.class);
                                                                    intent.putExtra("IMAGEPATH", filepath);
                                                                    startActivity(intent);
                                                                    Message message = new Message();
                                                                    message.what = 100;
                                                                    handler.sendMessage(message);
                                                                } else {
                                                                    Message message = new Message();
                                                                    message.what = 101;
                                                                    handler.sendMessage(message);
                                                                }

                                                            } catch (ApiConnectionException e) {
                                                                e.printStackTrace();
                                                                Message message = new Message();
                                                                message.what = 102;
                                                                handler.sendMessage(message);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Message message = new Message();
                                                                message.what = 103;
                                                                message.obj = e.getMessage();
                                                                handler.sendMessage(message);
                                                            }
                                                        }
                                                    }).start();

                                                } else {
                                                    Toast.makeText(
                                                            activity_folder,
                                                            activity_folder.getResources()
                                                                    .getString(
                                                                            R.string.networknotavailable),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                    } else {
                                        Toast.makeText(
                                                activity_folder,
                                                activity_folder.getResources()
                                                        .getString(
                                                                R.string.loadingfaxreceiptfailed),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    break;
                            }
                        }
                    }).create();
                    ChooseDia.setCanceledOnTouchOutside(true);
                    ChooseDia.show();
                }
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the send screen.
                return true;
            }
        });
        // Tapping a finished fax opens Activity_Sendto with that FaxInfoDao as the "POSITION"
        // extra. A fax with status 1 only gets the wait toast.
        faxhistory_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (allFaxinfoList.get(position).getStatus() == 1) {
                    Toast.makeText(activity_folder, activity_folder.getResources().getString(R.string.sendingpleaselater), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity_folder, Activity_Sendto.class);
                    intent.putExtra("POSITION", allFaxinfoList.get(position));
                    startActivity(intent);
                }
            }
        });
        camera = (ImageView) findViewById(R.id.main_camera);
        camera.setOnClickListener(myOnClickListener);
        more = (ImageView) findViewById(R.id.main_more);
        more.setOnClickListener(myOnClickListener);
        gallery = (ImageView) findViewById(R.id.main_gallery);
        gallery.setOnClickListener(myOnClickListener);

    }

    /**
     * Shares every existing file of one fax as PDF attachments. The path field can hold several
     * files joined by '*'. type 0 offers every app that accepts ACTION_SEND_MULTIPLE of
     * application/pdf, and type 1 narrows the choice to mail-like apps; this file only calls it
     * with type 0.
     */
    private void shareFile(int position, int type) {
        FlurryAgent.logEvent("6_share_faxfile");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        FaxInfoDao faxInfoDao = allFaxinfoList.get(position);
        if (faxInfoDao.getPath() != null) {
            // The regex "[*]" matches a literal asterisk, so "a.pdf*b.pdf" yields two paths. A
            // path with no '*' yields a single entry.
            String[] strings = faxInfoDao.getPath().split("[*]");
            if (strings.length > 0) {
                for (int i = 0; i < strings.length; i++) {
                    File file = new File(strings[i]);
                    // File.length() is 0 for an empty or missing file, so such entries are skipped
                    // rather than shared. If all are skipped, the share intent carries an empty
                    // URI list.
                    if (file.length() > 0) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri uri = FileProvider.getUriForFile(context, (getPackageName() + ".fileprovider"), file);
                            uris.add(uri);
                        } else {
                            uris.add(Uri.fromFile(file));
                        }
                    }
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("application/pdf");
                switch (type) {
                    case 0:
                        Intent shareIntent2 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent2.setType("application/pdf");
                        List<android.content.Intent> targetShareIntents2 = new ArrayList<android.content.Intent>();
                        // Each resolving activity gets its own explicit intent carrying the URI
                        // list. If no activity resolves, nothing is shown and no toast appears,
                        // because the else branch only covers the inner size check.
                        List<ResolveInfo> resInfos2 = getPackageManager().queryIntentActivities(shareIntent2, 0);
                        if (!resInfos2.isEmpty()) {
                            for (android.content.pm.ResolveInfo info : resInfos2) {
                                android.content.Intent targetShare = new android.content.Intent(Intent.ACTION_SEND_MULTIPLE);
                                targetShare.setType("application/pdf");
                                targetShare.putExtra(android.content.Intent.EXTRA_SUBJECT, "SimpleFax_file");
                                targetShare.putExtra(android.content.Intent.EXTRA_STREAM, uris);
                                targetShare.setPackage(info.activityInfo.packageName);
                                targetShare.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                targetShareIntents2.add(targetShare);
                            }
                            if (targetShareIntents2.size() > 0) {
                                // The first explicit intent becomes the chooser's main target, and
                                // the rest are passed as EXTRA_INITIAL_INTENTS so they appear in
                                // the same chooser.
                                Intent chooserIntent = android.content.Intent.createChooser(targetShareIntents2.remove(0), "Share PDF file");
                                chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS,
                                        targetShareIntents2.toArray(new Parcelable[]{}));
                                startActivity(chooserIntent);
                            } else {
                                Toast.makeText(
                                        activity_folder,
                                        "Error: Cannot open or share created PDF report.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 1:
                        List<Intent> targetShareIntents = new ArrayList<Intent>();
                        List<android.content.pm.ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                        if (!resInfos.isEmpty()) {
                            for (android.content.pm.ResolveInfo info : resInfos) {
                                android.content.Intent targetShare = new android.content.Intent(Intent.ACTION_SEND_MULTIPLE);
                                targetShare.setType("application/pdf");
                                targetShare.putExtra(android.content.Intent.EXTRA_SUBJECT, "simplefax_file");
                                // Keeps an app only when its package or activity name contains one
                                // of these substrings, compared in lower case. For example, a
                                // package containing "outlook" is kept, while a plain messaging
                                // app is dropped.
                                if (info.activityInfo.packageName.toLowerCase().contains("mail")
                                        || info.activityInfo.name.toLowerCase().contains("mail")
                                        || info.activityInfo.packageName.toLowerCase().contains("inbox")
                                        || info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                                        || info.activityInfo.name.toLowerCase().contains("blue")
                                        || info.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                    targetShare.putExtra(android.content.Intent.EXTRA_STREAM, uris);
                                    targetShare.setPackage(info.activityInfo.packageName);
                                    targetShareIntents.add(targetShare);
                                }
                            }
                            if (targetShareIntents.size() > 0) {
                                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Email");
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                                // Request code 3 has no case in onActivityResult, so its result
                                // goes to the default branch and on to the superclass.
                                startActivityForResult(chooserIntent,3);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Offers every folder except the current one as a move target. Picking one reassigns the fax,
     * saves it and removes it from this folder's list.
     */
    private void movetoFolder(final int position) {
        View contentView = getLayoutInflater().inflate(R.layout.copy_dialog, null);
        folderList11.clear();
        folderList11.addAll(folderList);
        if (folderDao != null) {
            // folderDao is the instance initlist took from folderList, so remove(Object) finds it
            // in the copy. If no folder is current, all folders are offered.
            folderList11.remove(folderDao);
        }
        if (folderList11.size() <= 0) {
            Toast.makeText(activity_folder, activity_folder.getResources().getString(R.string.notfindfolder), Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialog mDialog = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.moveto))
                    .setView(contentView)
                    .setNegativeButton(getResources().getString(R.string.cancel), null).create();
            mDialog.show();
            ListView mList = (ListView) contentView.findViewById(R.id.copy_list);
            mList.setAdapter(new CopyAdapter(context, folderList11, true));
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    mDialog.dismiss();
                    // arg2 indexes folderList11, the filtered copy, so it must not be used against
                    // folderList, whose order includes the current folder.
                    allFaxinfoList.get(position).setFolderID(folderList11.get(arg2).getUuid());
                    mapp.getDateBaseUtil().updateFaxInfoData(allFaxinfoList.get(position));
                    allFaxinfoList.remove(position);
                    faxInfoadapter.notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * Renames the folder whose uuid matches folder_uuid. The dialog starts with the current name
     * selected, and a valid new name is saved through the database helper and shown in the title.
     */
    private void renameDialog(int folder_uuid) {
        View view = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);
        final EditText et = (EditText) view.findViewById(R.id.rename_edittext);
        et.setSelectAllOnFocus(true);
        // Without a break, the last folder with a matching uuid wins. If none matches, folderName
        // keeps its previous value, which starts as "".
        for (int i = 0; i < folderList.size(); i++) {
            if (folderList.get(i).getUuid() == folder_uuid) {
                folderName = folderList.get(i).getName();
            }
        }
        et.setText(folderName);
        new android.app.AlertDialog.Builder(context).setTitle(getResources().getString(R.string.rename)).setView(view)
                .setPositiveButton(getResources().getString(R.string.sav), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order of checks: an unchanged name just closes the dialog; a blank name
                        // shows a toast; a name used by any folder shows a warning dialog; only
                        // then is the change saved. Names are compared after trim, so "Work "
                        // equals "Work".
                        if (et.getText().toString().trim().equals(folderName)) {
                            dialog.dismiss();
                        } else if ("".equals(et.getText().toString().trim())) {
                            showToast(getResources().getString(R.string.filemamecouldbeempty));
                        } else {
                            boolean isExsist = false;
                            for (int i = 0; i < folderList.size(); i++) {
                                if (et.getText().toString().trim().equals(folderList.get(i).getName())) {
                                    isExsist = true;
                                }
                            }
                            if (isExsist) {
                                new AlertDialog.Builder(context)
                                        .setTitle(getResources().getString(R.string.warning))
                                        .setMessage(getResources().getString(R.string.documentfolderalreadlyexists))
                                        .setPositiveButton(getResources().getString(R.string.ok), null).create().show();
                            } else {
                                // Updates the matching entry in place, so folderList, the database
                                // row and folderDao all hold the new name afterwards.
                                for (int i = 0; i < folderList.size(); i++) {
                                    if (folderList.get(i).getUuid() == folder_uuid) {
                                        folderList.get(i).setName(et.getText().toString().trim());
                                        mapp.getDateBaseUtil().updateNewFolderData(folderList.get(i));
                                        folderDao = folderList.get(i);
                                    }
                                }
                                if (folderDao != null) {
                                    main_appname_textview.setText(folderDao.getName());
                                    main_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " ");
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
        // After 100 ms the soft keyboard is toggled so it opens over the rename field. This runs
        // only on devices the application reports as phones, and the toggle goes through the input
        // manager from the Timer's own thread.
        if (!mapp.isPad()) {
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        }
    }

    /**
     * Asks for confirmation, then deletes one fax: any cover page rows whose uuid equals its cover
     * page id, the cached receipt .jpg and .pdf, and the database row (passing the ACache).
     * Finally it removes the row from the list.
     */
    private void deleteFileorDocument(Activity acti, String text, final int position) {
        new AlertDialog.Builder(acti)
                .setMessage(text)
                .setPositiveButton(acti.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // A cover page id of 0 means no cover page is attached, so no
                                // cover page rows are searched or deleted.
                                if (allFaxinfoList.get(position).getCoverpageID() != 0) {
                                    for (int i = 0; i < allCoverPageList.size(); i++) {
                                        if (allCoverPageList.get(i).getUuid() == allFaxinfoList.get(position).getCoverpageID()) {
                                            mapp.getDateBaseUtil().deleteCoverPageData(allCoverPageList.get(i));
                                        }
                                    }
                                }
                                File receiptfile = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/" + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".jpg");
                                if (receiptfile.exists()) {
                                    receiptfile.delete();
                                }
                                File receiptfile2 = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/" + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".pdf");
                                if (receiptfile2.exists()) {
                                    receiptfile2.delete();
                                }
                                mapp.getDateBaseUtil().deleteFaxInfoData(allFaxinfoList.get(position),mCache);
                                allFaxinfoList.remove(position);
                                faxInfoadapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(acti.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }

    /**
     * Asks for confirmation, then deletes every fax currently listed in this folder, together with
     * their cover page rows, and empties the list. Unlike the single delete, it does not remove
     * the cached receipt image or PDF files.
     */
    private void deleteAllFolderDocument(Activity acti, String text, final int position) {
        new AlertDialog.Builder(acti)
                .setMessage(text)
                .setPositiveButton(acti.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                for (int j = 0; j < allFaxinfoList.size(); j++) {
                                    if (allFaxinfoList.get(j).getCoverpageID() != 0) {
                                        for (int i = 0; i < allCoverPageList.size(); i++) {
                                            if (allCoverPageList.get(i).getUuid() == allFaxinfoList.get(j).getCoverpageID()) {
                                                mapp.getDateBaseUtil().deleteCoverPageData(allCoverPageList.get(i));
                                            }
                                        }
                                    }
                                    mapp.getDateBaseUtil().deleteFaxInfoData(allFaxinfoList.get(j),mCache);
                                }
                                allFaxinfoList.clear();
                                faxInfoadapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(acti.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }

    /**
     * Converts dp to pixels, rounding to the nearest integer: 48 dp at density 2.0 is 96.0 + 0.5,
     * which gives 96.
     */
    private int dip2px(float dpValue) {
        return (int) ((dpValue * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Builds a fresh "more" popup each time, dismissing any previous one first. The popup's menu
     * entries open credits purchase, image picking, PDF picking and folder renaming.
     */
    private void initPopuptWindow2() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        View customView = activity_folder.getLayoutInflater().inflate(R.layout.more_pop2_folder, null, false);

        popupWindow = new PopupWindow(activity_folder);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is a fraction of the screen: 6/10 on phones, 2/5 on a tablet in portrait and 2/7
        // in landscape. For example, a 1080 px phone gives 648, and a 1600 px landscape tablet
        // gives 457.
        if (Utils.isPad(activity_folder)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                popupWindow.setWidth(screenWidth * 2 / 5);
            } else {
                popupWindow.setWidth(screenWidth * 2 / 7);
            }
        } else {
            popupWindow.setWidth(screenWidth * 6 / 10);
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 这样设置才能点击屏幕外dismiss窗口
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(customView);// 设置PopupWindow显示的内容
        // Any touch on the popup content dismisses it and clears the field. Returning false lets
        // the touch continue to the item views, so their click listeners still fire.
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
                return false;
            }
        });

        TextView iapcredits = (TextView) customView.findViewById(R.id.more_folder_iapcredits);
        iapcredits.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (mAuth!=null && mAuth.getCurrentUser() == null) {
                    Utils.showdengluDialogTip(activity_folder,
                            activity_folder.getResources().getString(R.string.tips),
                            activity_folder.getResources().getString(R.string.tipszhuceanddengluaccount));
                } else {
                    Intent intent = new Intent(activity_folder, Activity_IapCredits.class);
                    startActivity(intent);
                }
            }
        });
        TextView selectfileimage = (TextView) customView.findViewById(R.id.more_folder_selectfileimage);
        selectfileimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                editor.commit();
                Utils.launchPickerImage(activity_folder);
            }
        });
        TextView selectfilepdf = (TextView) customView.findViewById(R.id.more_folder_selectfilepdf);
        selectfilepdf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Utils.launchPickerPDF(activity_folder);

            }
        });

        TextView rename = (TextView) customView.findViewById(R.id.more_folder_rename);
        rename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The folder to rename is the one recorded in the folder_uuid preference, the same
                // key initlist uses to choose which faxes to list.
                renameDialog(preferences.getInt("folder_uuid", 0));
            }
        });
        LinearLayout ll = (LinearLayout) customView.findViewById(R.id.more_pop2_ll);
        // The back key pressed inside the popup closes it. Returning false leaves the key
        // unconsumed, so other handlers can still see it.
        ll.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                popupWindow = null;
                return false;
            }
        });

    }

    /**
     * Shared click handler for the camera, gallery and more buttons, dispatched on the view id.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_camera:
                    takePicture(true);
                    break;
                case R.id.main_gallery:
                    takePicture(false);
                    break;
                case R.id.main_more:
                    initPopuptWindow2();
                    // The popup must be built before it is shown. The negative y offset pulls it
                    // up by 48 dp, e.g. 96 px at density 2.0, so it overlaps the anchor button.
                    popupWindow.showAsDropDown(v, 0, -dip2px(48));
                    break;
            }
        }
    };

    /**
     * Prompts for a new folder name, rejects blank or duplicate names, then inserts the folder
     * with the current date and reloads everything through initlist.
     */
    private void showFolderDialog() {
        folderList.clear();
        folderList.addAll(mapp.getDateBaseUtil().getAllFolderDataList());
        String name = context.getResources().getString(R.string.newfolder);
        // The default name is numbered after the existing folders: with 3 folders it suggests the
        // new-folder label followed by "(4)", and with none it uses the bare label.
        if (folderList.size() > 0) {
            name = context.getResources().getString(R.string.newfolder) + "("
                    + (folderList.size() + 1) + ")";
        }
        View view = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);
        final EditText et = (EditText) view.findViewById(R.id.rename_edittext);
        et.setSelectAllOnFocus(true);
        et.setText(name);
        new android.app.AlertDialog.Builder(context).setTitle(getString(R.string.newfolder)).setView(view)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        EditText et = (EditText) view.findViewById(R.id.rename_edittext);
                        if (et.getText().toString().trim().equals("")) {
                            showToast(getResources().getString(R.string.filemamecouldbeempty));
                        } else {
                            arg0.dismiss();
                            boolean isExsist = false;
                            // Duplicate check is an exact match against every stored folder name
                            // after trim, so names differing only in case are allowed.
                            for (int i = 0; i < folderList.size(); i++) {
                                if (et.getText().toString().trim().equals(folderList.get(i).getName())) {
                                    isExsist = true;
                                }
                            }
                            if (isExsist) {
                                new AlertDialog.Builder(context)
                                        .setTitle(getResources().getString(R.string.warning))
                                        .setMessage(getResources().getString(R.string.documentfolderalreadlyexists))
                                        .setPositiveButton(getResources().getString(R.string.ok), null).create().show();
                            } else {
                                FolderDao folderDao = new FolderDao();
                                folderDao.setName(et.getText().toString().trim());
                                folderDao.setCredteDate(Utils.getDatetoString1(new Date()));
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

        // The keyboard toggle here runs on all devices, unlike the rename dialog, which skips it
        // on tablets.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Posts the toast through runOnUiThread, so callers on any thread can use it.
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves the folder root path and capture flags to preferences before leaving. Then it opens
     * the tablet or phone camera screen (request code 0), or the local album screen for gallery
     * picks after clearing the application's checked-image state.
     */
    public void takePicture(boolean iscamera) {
        editor.putString("folder_root_path", root_Path3);
        editor.putBoolean("isCliek_takecamera", true);
        editor.commit();
        if (iscamera) {
            editor.putBoolean("where", false);
            editor.commit();
            Intent intent;
            if (isPad()) {
                intent = new Intent(context, Activity_PadCamera.class);
            } else {
                intent = new Intent(context, Activity_CameraPreview.class);
            }
            // A camera screen result of 1 under request code 0 is reported in onActivityResult as
            // a "camera not ready" toast.
            activity_folder.startActivityForResult(intent, 0);
        } else {

            editor.putBoolean("where", false);
            editor.commit();
            mapp.setPhotofrom(false);
            mapp.clearCheckeditems();
            Intent intent = new Intent(this, LocalAlbumActivity.class);
            activity_folder.startActivity(intent);
        }
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Runs on every return to the screen. It registers the close receiver and attaches four
     * Firebase value listeners keyed by the "currentuseruid" preference, then reloads the list.
     * Each listener is kept in a field so onPause can remove exactly that instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        editor.putBoolean("addfaxpage", false);
        editor.commit();
        IntentFilter intenfilter = new IntentFilter();
        intenfilter.addAction("colse_folderactivity");
        // Any broadcast with action "colse_folderactivity" finishes this screen through
        // broadcastReceiver.
        registerReceiver(broadcastReceiver, intenfilter);
        isRunNotifacition = false;
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("user");
        myRef3 = database.getReference("user_isfirstcheckin");
        // Copies the user's check-in value into "isfirst_checkin" whenever it changes. A null
        // value, such as a missing node, leaves the preference as it was.
        myRef3.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener3 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again whenever data at this location is updated.
                if (dataSnapshot.getValue(Integer.class) != null) {
                    int value = dataSnapshot.getValue(Integer.class);
                    editor.putInt("isfirst_checkin", value);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.i("TAG", "Failed to read value.", error.toException());
            }
        });
        myRef2 = database.getReference("Rebate_history");
        // The user's credit balance is copied into "currnetCredits_page", and handler code 5
        // redraws the credits label from that preference.
        myRef.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again whenever data at this location is updated.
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
        // Mirrors the "user_enable" value into "currnetuser_isable". The refund path in handler
        // case 33 writes to the same node.
        myRef1.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener1 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again whenever data at this location is updated.
                if (dataSnapshot.getValue(Integer.class) != null) {
                    int value = dataSnapshot.getValue(Integer.class);
                    editor.putInt("currnetuser_isable", value);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.i("TAG", "Failed to read value.", error.toException());
            }
        });
        myRef4 = database.getReference("user_checkinAndWatchVideoEarncredit");
        // This node holds a String, unlike the other three, which hold Integers.
        myRef4.child(preferences.getString("currentuseruid", "")).addValueEventListener(listener4 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again whenever data at this location is updated.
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
        // writeSDcardFile only delegates to initlist, so each resume rebuilds the list from the
        // database.
        writeSDcardFile();
    }

    /**
     * Removes the listeners using the same child keys as onResume. If "currentuseruid" changed in
     * between, the lookup would target a different child.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // From here on, the polling thread may post system notifications for finished faxes.
        isRunNotifacition = true;
        myRef3.child(preferences.getString("currentuseruid", "")).removeEventListener(listener3);
        myRef.child(preferences.getString("currentuseruid", "")).removeEventListener(listener);
        myRef1.child(preferences.getString("currentuseruid", "")).removeEventListener(listener1);
        myRef4.child(preferences.getString("currentuseruid", "")).removeEventListener(listener4);
    }

    private void writeSDcardFile() {
        initlist();
    }

    /**
     * Reloads all data for the current folder, sorts faxes newest first and refreshes the adapter.
     * While any fax is still sending, the device is online and no poll is running, it starts the
     * polling loop.
     */
    public void initlist() {
        allFaxinfoList.clear();
        allFaxinfoList.addAll(mapp.getDateBaseUtil().getAllFaxInfoData(preferences.getInt("folder_uuid", 0)));
        allCoverPageList.clear();
        allCoverPageList.addAll(mapp.getDateBaseUtil().getAllSenderCoverPage());
        folderList.clear();
        folderList.addAll(mapp.getDateBaseUtil().getAllFolderDataList());
        // Finds the current folder by the folder_uuid preference. If none matches, folderDao keeps
        // its old value and the title is not changed.
        for (int x = 0; x < folderList.size(); x++) {
            if (preferences.getInt("folder_uuid", 0) == folderList.get(x).getUuid()) {
                folderDao = folderList.get(x);
            }
        }
        if (folderDao != null) {
            main_appname_textview.setText(folderDao.getName());
            main_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " ");
        }
        // Only ever sets "fax_file_count" to true; an empty folder does not reset it.
        if (allFaxinfoList.size() > 0) {
            editor.putBoolean("fax_file_count", true);
            editor.commit();
        }

        // Sorting happens in place before the adapter is created or notified, so the adapter
        // always sees the list newest first.
        sortDate(allFaxinfoList);
        if (faxInfoadapter == null) {
            // The adapter is created once and bound to allFaxinfoList. Later reloads refill that
            // same list object and only notify, so the list must never be replaced.
            faxInfoadapter = new faxInfoAdapter(this, allFaxinfoList, faxhistory_listview, mapp,    mCache);
            faxhistory_listview.setAdapter(faxInfoadapter);
        } else {
            faxInfoadapter.notifyDataSetChanged();
        }

        // Polling is needed only if at least one fax has status 1, the in-progress state.
        boolean isrun = false;
        for (int j = 0; j < allFaxinfoList.size(); j++) {
            if (allFaxinfoList.get(j).getStatus() == 1) {
                isrun = true;
            }
        }

        if (Utils.isConnectedInternet(activity_folder)) {
            // isClose is true while a poll pass is running. This check keeps each reload from
            // starting a second polling thread.
            if (!isClose) {
                if (isrun) {
                    // The application's send-success flag is consumed here, so the "sent to the
                    // server" dialog (handler code 4) shows once per sent fax.
                    if (mapp.getIsSend_success()) {
                        mapp.setIsSend_success(false);
                        Message message1 = new Message();
                        message1.what = 4;
                        handler.sendMessage(message1);
                    }
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        } else {
            Toast.makeText(activity_folder, activity_folder.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so the last result dialog is shared across instances. showresult1 dismisses the
     * previous one before showing a new one, so only one result dialog is on screen at a time.
     */
    private static AlertDialog.Builder warnDialog;
    private static Dialog warnDialog11;

    /**
     * Finishes the enclosing activity on any broadcast it receives. Within this file, registration
     * goes through the broadcastReceiver field instead.
     */
    public class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity_Folder.this.finish();
        }
    }

    /**
     * Removes pending poll (0) and reload (2) messages, so no new polling pass or reload starts
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        handler.removeMessages(0);
        handler.removeMessages(2);
    }

    /**
     * The receiver that onResume registers for the close action; it finishes the activity for any
     * matching broadcast.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            super.onManagerConnected(status);
        }
    };

    private ArrayList<FaxInfoDao> allFaxinfoList = new ArrayList<FaxInfoDao>();
    /**
     * Scratch list filled from all folders in handler case 33 to check a fax's stored status
     * before refunding.
     */
    private ArrayList<FaxInfoDao> allFaxinfoList1 = new ArrayList<FaxInfoDao>();
    private ArrayList<CoverPageDao> allCoverPageList = new ArrayList<>();
    /**
     * Poll guard: set to true when a pass in run starts, and back to false by handler codes 0 and
     * 2 before the next pass or reload.
     */
    private boolean isClose = false;
    /**
     * Created while the activity is constructed on the main thread, so messages from the polling
     * and receipt threads are handled there. The codes are: 0 starts a poll pass, 1 and 3 show
     * result dialogs, 2 reloads, 5 redraws credits, 11 and 33 mark success and failure, and 100 to
     * 103 end the receipt progress.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clears the guard first so run will execute, and skips starting the thread once
                // the activity is destroyed.
                case 0:
                    isClose = false;
                    if (!isDestroyed()) {
                        new Thread(run).start();
                    }
                    break;
                case 1:
                    showresult1(activity_folder, activity_folder.getResources().getString(R.string.successful), (String) msg.obj + "\n" + activity_folder.getResources().getString(R.string.faxreceptionissuccessful));
                    break;
                // Reload after a fax finished. initlist restarts polling if other faxes still have
                // status 1.
                case 2:
                    isClose = false;
                    initlist();
                    break;
                case 3:
                    Utils.showresult(activity_folder, activity_folder.getResources().getString(R.string.failed), (String) msg.obj, 2);
                    break;
                case 4:
                    Utils.showresult(activity_folder, "", activity_folder.getResources().getString(R.string.thefaxwassenttotheserver), 2);
                    break;
                case 5:
                    main_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " ");
                    break;
                // msg.obj carries the list index as a boxed Integer. The fax becomes status 4 with
                // no error message, and it is saved and redrawn.
                case 11:
                    FaxInfoDao faxInfoDao2 = allFaxinfoList.get((int)msg.obj);
                    faxInfoDao2.setStatus(4);
                    faxInfoDao2.setErrormessage(null);
                    allFaxinfoList.set( (int)msg.obj, faxInfoDao2);
                    mapp.getDateBaseUtil().updateFaxInfoData(faxInfoDao2);
                    if (faxInfoadapter != null) {
                        faxInfoadapter.notifyDataSetChanged();
                    }
                    break;
                // A fax failed: msg.arg1 is its list index and msg.obj the error text. It is
                // marked status 2 and saved, and its cost is returned to the user's credits unless
                // the stored row already had status 2.
                case 33:
                    int postion = msg.arg1;
                    FaxInfoDao faxInfoDao = allFaxinfoList.get(postion);
                    allFaxinfoList1.clear();
                    allFaxinfoList1.addAll(mapp.getDateBaseUtil().getAllFaxInfoData());
                    boolean isRefunded = false;
                    // The database is read before the update below, so a fax that was already
                    // marked failed on an earlier pass is not refunded twice.
                    for (int i = 0; i < allFaxinfoList1.size(); i++) {
                        if (faxInfoDao.getUuid().equals(allFaxinfoList1.get(i).getUuid())) {
                            if (allFaxinfoList1.get(i).getStatus() == 2) {
                                isRefunded = true;
                            }
                        }
                    }
                    faxInfoDao.setStatus(2);
                    faxInfoDao.setErrormessage((String) msg.obj);
                    allFaxinfoList.set(postion, faxInfoDao);
                    mapp.getDateBaseUtil().updateFaxInfoData(faxInfoDao);
                    if (faxInfoadapter != null) {
                        faxInfoadapter.notifyDataSetChanged();
                    }
                    if (!isRefunded) {
                        Log.i("TAG", "==========CREDITS=" + preferences.getInt("currnetCredits_page", 0));

                        // If the cost is above 15 per page or above 750, the user_enable node is
                        // set to 2 before refunding. For example, 3 pages at a cost of 50 triggers
                        // it (50 > 45), while a cost of 45 does not.
                        if ((allFaxinfoList.get(postion).getCost() > (allFaxinfoList.get(postion).getPages() * 15)) || (allFaxinfoList.get(postion).getCost() > 750)) {
                            myRef1.child(preferences.getString("currentuseruid", "")).setValue(2);
                        }
                        // Adds the cost back to the locally stored balance, then pushes that total
                        // to the user's Firebase credit node. For example, a balance of 100 and a
                        // cost of 20 gives 120, both in preferences and on the server.
                        editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0) + allFaxinfoList.get(postion).getCost());
                        editor.commit();
                        // Records the refund under Rebate_history for this user. setValue replaces
                        // the node, so only the latest refund text is kept.
                        myRef2.child(preferences.getString("currentuseruid", "")).setValue(Utils.getstring1() + " Rebate ====" + allFaxinfoList.get(postion).getCost());
                        myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetCredits_page", 0));
                        main_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " ");
                    }
                    break;
                // 100 also arrives from the polling thread on any exception, where it only hides a
                // progress dialog if one is showing.
                case 100:
                    hideProgressDialog();
                    break;
                case 101:
                    Toast.makeText(
                            activity_folder,
                            activity_folder.getResources().getString(
                                    R.string.loadingfaxreceiptfailed),
                            Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    break;
                case 102:
                    hideProgressDialog();
                    Toast.makeText(
                            activity_folder,
                            activity_folder.getResources().getString(
                                    R.string.currentnetworkerror),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    hideProgressDialog();
                    Toast.makeText(activity_folder, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private String error_message = "";
    /**
     * One poll pass over the list, run on a worker thread. Each status-1 fax is retrieved from
     * Phaxio; success or failure is posted to the handler and written as a receipt. The pass then
     * schedules either a reload or the next pass.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            if (!isClose) {
                // Marks the pass as running so initlist does not start another thread until the
                // handler clears the flag.
                isClose = true;
                // set once a sending fax has finished, so the list is reloaded instead of polled again
                boolean isFinished = false;
                for (int j = 0; j < allFaxinfoList.size(); j++) {
                    try {
                        if (allFaxinfoList.get(j).getStatus() == 1) {
                            Fax fax = mapp.getPhaxio().fax.retrieve(Integer.valueOf(allFaxinfoList.get(j).getFaxid()));
                            // On "success", code 11 marks the row, code 1 shows the success dialog
                            // with number and recipient, and the success counter in preferences
                            // goes up by one.
                            if (fax.status.equals("success")) {
                                isFinished = true;
                                error_message = null;
                                Message message = new Message();
                                message.what = 11;
                                message.obj = j;
                                handler.sendMessage(message);
                                Message message3 = new Message();
                                message3.what = 1;
                                message3.obj = "+" + allFaxinfoList.get(j).getTittle() + " " + allFaxinfoList.get(j).getNumber() + "\n" + allFaxinfoList.get(j).getRecipient();
                                handler.sendMessage(message3);
                                editor.putInt("sendfax_successful_times", preferences.getInt("sendfax_successful_times", 0) + 1);
                                editor.commit();
                                if (preferences.getBoolean("setting_notifications", true)) {
                                    // Notifications need both the "setting_notifications"
                                    // preference (default true) and the activity to be paused.
                                    if (isRunNotifacition) {
                                        pendingIntentButton(
                                                activity_folder
                                                        .getResources()
                                                        .getString(
                                                                R.string.successful),
                                                allFaxinfoList.get(j)
                                                        .getRecipient()
                                                        + "  +"
                                                        + allFaxinfoList.get(j)
                                                        .getTittle()
                                                        + " "
                                                        + allFaxinfoList.get(j)
                                                        .getNumber());
                                    }
                                }

                                createFaxReceipt(fax, allFaxinfoList.get(j), 4, "");
                            } else if (fax.status.equals("failure")) {
                                isFinished = true;
                                error_message = fax.recipients.get(0).errorType
                                        + " :  " + fax.recipients.get(0).errorMessage;
                                Message message = new Message();
                                message.what = 33;
                                message.arg1 = j;
                                message.obj = error_message;
                                handler.sendMessage(message);
                                Message message2 = new Message();
                                message2.what = 3;
                                message2.obj = "+"
                                        + allFaxinfoList.get(j).getTittle()
                                        + " "
                                        + allFaxinfoList.get(j).getNumber()
                                        + "\n"
                                        + allFaxinfoList.get(j).getRecipient()
                                        + "\n\n" + error_message;
                                handler.sendMessage(message2);
                                if (preferences.getBoolean("setting_notifications", true)) {
                                    if (isRunNotifacition) {
                                        pendingIntentButton(
                                                activity_folder
                                                        .getResources()
                                                        .getString(
                                                                R.string.failed)
                                                        + "  +"
                                                        + allFaxinfoList.get(j)
                                                        .getTittle()
                                                        + " "
                                                        + allFaxinfoList.get(j)
                                                        .getNumber(),
                                                error_message);
                                    }
                                }

                                createFaxReceipt(fax, allFaxinfoList.get(j), 2, error_message);
                            }
                        }
                    } catch (Exception e) {
                        Log.i("TAG", "EEEEEEEEEEEEEERRRRRRRR=====" + e.getMessage());
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 100;
                        handler.sendMessage(message);
                        break;
                    }
                }
                // A finished fax triggers a full reload after 2 s, which re-polls through initlist
                // if needed. Otherwise the next pass is scheduled 5 s later through code 0.
                if (isFinished) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessageDelayed(message, 2000);
                } else {
                    Message message2 = new Message();
                    message2.what = 0;
                    handler.sendMessageDelayed(message2, 5000);
                }

            }
        }
    };

    /**
     * Shows a non-cancelable-by-outside-touch result dialog with an OK button, replacing any
     * earlier one held in the static field. Nothing is shown if the activity is finishing.
     */
    private void showresult1(Activity acti, String title, String content) {
        warnDialog = new AlertDialog.Builder(acti);
        warnDialog.setTitle(title).setMessage(content).setPositiveButton(acti.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (warnDialog11 != null && !acti.isFinishing()) {
            warnDialog11.dismiss();
        }
        warnDialog11 = warnDialog.create();
        warnDialog11.setCanceledOnTouchOutside(false);
        if (!acti.isFinishing()) {
            warnDialog11.show();
        }
    }

    /**
     * Builds the same receipt as the manual receipt path, but from the poll thread. status 2 or 4
     * picks the failed or successful wording and cost, and the rendered file's path is not used.
     */
    private void createFaxReceipt(Fax fax, FaxInfoDao faxInfoDao, int status, String erromesage) {
        FaxReceiptDao faxReceiptDao = new FaxReceiptDao();
        faxReceiptDao.setFaxID(faxInfoDao.getFaxid());
        faxReceiptDao.setCompletedTimer(Utils.dateToString_faxreceipt(fax.completedAt));
        faxReceiptDao.setFaxErrorMsg(erromesage);
        faxReceiptDao.setFaxnumber(faxInfoDao.getTittle() + faxInfoDao.getNumber());
        if (fax.pageCount > 1) {
            faxReceiptDao.setFaxPages(fax.pageCount + " " + context.getResources().getString(R.string.pages));
        } else {
            faxReceiptDao.setFaxPages(fax.pageCount + " " + context.getResources().getString(R.string.page));
        }

        if (status == 2) {
            faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.failed));
            faxReceiptDao.setFaxCost("0" + " " + context.getResources().getString(R.string.credits));
        } else if (status == 4) {
            faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.successful));
            faxReceiptDao.setFaxCost(faxInfoDao.getCost() + " " + context.getResources().getString(R.string.credits));

        }
        faxReceiptDao.setRequestTimer(Utils.dateToString_faxreceipt(fax.createdAt));
        long totaltime = (fax.completedAt.getTime() - fax.createdAt.getTime()) / 1000;

        faxReceiptDao.setDurationTime(Utils.getTotalTime(totaltime, context));
        Utils.initFaxReceiptImage(faxReceiptDao, activity_folder, preferences.getBoolean("setting_showfaxreceipt_bysimplefax",
                true));
    }

    /**
     * Routes results: 0 from the camera screen, 10 and 13 with a picked image, and 11 with a
     * picked PDF. Every other code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    Toast.makeText(context, getResources().getString(R.string.cameranotready), Toast.LENGTH_SHORT).show();
                }
                break;
            // Uses the URI's raw path without resolving it, unlike code 10. It stores both URI and
            // path in the application and opens detection.
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    String filepath = data.getData().getPath();
                    mapp.setPhotoUri(data.getData());
                    mapp.setPhotopath(filepath);
                    editor.putBoolean("where", false);
                    editor.commit();
                    mapp.setPhotofrom(false);
                    startActivity(new Intent(context, Activity_Detect.class));
                }
                break;
            // Resolves the image URI to a file path first; getRealFilePath may return null for
            // some content URIs, and the detection screen still receives the URI itself.
            // Exceptions are only printed.
            case 10:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            if (data.getData() != null) {
                                String filepath = getRealFilePath(
                                        activity_folder, data.getData());
                                mapp.setPhotoUri(data.getData());
                                mapp.setPhotopath(filepath);
                                editor.putBoolean("where", false);
                                editor.commit();
                                mapp.setPhotofrom(false);
                                startActivity(new Intent(context, Activity_Detect.class));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A picked PDF is sent straight to Activity_Sendto as the only entry of the
            // application's file path list. When no file path can be resolved, the content is
            // first copied to local storage.
            case 11:
                if (data != null && data.getData() != null) {
                    if(getRealFilePath(Activity_Folder.activity_folder,data.getData())==null){
                        File files = null;
                        FileOutputStream out = null;
                        InputStream is = null;
                        try {

                            is = context.getContentResolver().openInputStream(data.getData());
                            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                            // The copy is named from the current time as yyyyMMddHHmmss with
                            // Locale.US digits, under SimpleFax/ on external storage, so two picks
                            // in the same second would share a name.
                            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            String filename = s.format(timestamp);
                            files = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/" + filename + ".pdf");

                            out = new FileOutputStream(files);
                            byte[] buffer = new byte[8192];
                            int count = 0;
                            // Copies in 8 KB chunks until read returns -1. Any exception sets
                            // files to null, which leads to the "data error" toast below.
                            while ((count = is.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            files = null;
                        }finally {
                            if(out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(files != null){
                            mapp.filePathList.clear();
                            mapp.filePathList.add(files.getPath());
                            startActivity(new Intent(activity_folder, Activity_Sendto.class));
                        }else{
                            Toast.makeText(Activity_Folder.activity_folder, Activity_Folder.activity_folder.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        String filepath = getRealFilePath(activity_folder, data.getData());
                        mapp.filePathList.clear();
                        mapp.filePathList.add(filepath);
                        startActivity(new Intent(activity_folder, Activity_Sendto.class));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Turns a URI into a file system path: a URI with no scheme or a file scheme gives its path,
     * and a content URI gives the media DATA column of its first row. It returns null for a null
     * URI, other schemes, an empty cursor or a missing column.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Sorts newest first. Two preference flags choose which of three Utils parsers reads the
     * stored date strings, so all dates in the list must use the format that matches the flags.
     */
    private void sortDate(ArrayList<FaxInfoDao> allFaxinfoList) {
        Collections.sort(allFaxinfoList, new Comparator<FaxInfoDao>() {

            @Override
            public int compare(FaxInfoDao o1, FaxInfoDao o2) {
                long d1 = 0, d2 = 0;
                if (preferences.getBoolean("new_user_2.3.1", false)) {
                    d1 = Utils.getStringToDate_new231(o1.getDate()).getTime();
                    d2 = Utils.getStringToDate_new231(o2.getDate()).getTime();
                } else if (preferences.getBoolean("new_user_1.2.9", false)) {
                    d1 = Utils.getStringToDate_new129(o1.getDate()).getTime();
                    d2 = Utils.getStringToDate_new129(o2.getDate()).getTime();
                } else {
                    d1 = Utils.getStringToDate(o1.getDate()).getTime();
                    d2 = Utils.getStringToDate(o2.getDate()).getTime();
                }

                // Reversed order: with d1 = 1000 and d2 = 2000, compare returns positive, so o1
                // (older) moves after o2.
                return Long.compare(d2, d1);
            }

        });
    }

    /**
     * Counts large and xlarge screen layouts as a tablet; that decides which camera screen
     * takePicture opens.
     */
    private boolean isPad() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Back always finishes this screen instead of using the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int notificationId = 0;

    /**
     * Posts a notification on channel "simplefax_id" that opens Activity_Main when tapped. The
     * channel itself is not created here.
     */
    public void pendingIntentButton(String title, String text) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, Activity_Main.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, "simplefax_id")
                .setTicker(getResources().getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.fax_notifaction_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build();
        notificationManager.notify(notificationId, notification);
        // Each call uses a new id and PendingIntent request code, so later notifications do not
        // replace earlier ones.
        notificationId++;
    }

    /**
     * Creates an indeterminate, non-cancelable progress dialog once and reuses it later, only
     * updating the title and message while it is showing.
     */
    public void showProgressDialog(String title, String msg) {
        if (progressDialog == null) {
            if (!activity_folder.isFinishing()) {
                progressDialog = ProgressDialog.show(activity_folder, title,
                        msg, true, false);
            }
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
        }

        progressDialog.show();

    }

    /**
     * hide ProgressDialog
     */
    public void hideProgressDialog() {
        // Skips dismissing while the activity is finishing; otherwise it closes the dialog only if
        // it exists and is showing.
        if (!activity_folder.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
