/*
 * A file picker with two tabs, image albums and PDF files, and the tab last chosen is restored
 * from the "TinyFax" preference "pdf". Image folders come from an asynchronous MediaReadTask scan
 * whose results arrive in onScanCallback, are stored on MyApplication and shown largest first.
 * Tapping a folder opens LocalAlbumDetailActivity. The PDF tab browses external storage from
 * rootPath with getFileDir, listing readable folders and ".pdf" files. canfinish and parent decide
 * whether back goes up a level or closes the screen. Picking a PDF puts its path in the
 * application's filePathList and, unless pages are being added, opens Activity_Sendto.
 */
package com.renreria.tinyscanfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renreria.data.AlbumFile;
import com.renreria.data.AlbumFolder;
import com.renreria.data.MediaReadTask;
import com.renreria.data.MediaReader;
import com.renreria.fax.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocalAlbumActivity extends BaseActivity implements MediaReadTask.Callback {

    /**
     * The outer instance, used from anonymous listeners and adapters, where this would refer to
     * the listener.
     */
    private LocalAlbumActivity mActivity;
    private MyApplication mApp;
    private ProgressBar local_album_progreebar;
    private ArrayList<AlbumFolder> mAlbumFolders;
    private ListAdapter adapter;
    ListView listView;
    ImageView imgbg,pdfbg;
    ListView pdflist;
    private TextView pdf_or_image;
    ImageView progress;
    /**
     * The top of the PDF browser; getFileDir compares paths against this exact string to decide
     * whether a "Back to ../" entry is needed.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * The parent path of the directory shown, set only when the directory is not rootPath; back
     * navigation reloads it.
     */
    String parent ;
    /**
     * The listing shown in pdflist; the click handler indexes it by position, so getFileDir
     * replaces this list and the adapter together.
     */
    private ArrayList<FileIterm> items = null;
    TextView imgtxt,pdftxt;
    private MediaReadTask mMediaReadTask;
    /**
     * Any "ExitApp" broadcast closes this screen.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private SharedPreferences preferences;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);

        MyApplication.activityList.add(this);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        listView = findViewById(R.id.local_album_list);
        pdflist = findViewById(R.id.local_pdf_list);

        mApp = (MyApplication) getApplication();
        mActivity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        local_album_progreebar = findViewById(R.id.local_album_progreebar);
        imgbg = findViewById(R.id.localimagedr);
        pdfbg = findViewById(R.id.localpdfdr);
        imgtxt = findViewById(R.id.localimage);
        pdftxt = findViewById(R.id.localpdf);
        pdf_or_image = findViewById(R.id.pdf_or_image);
        pdf_or_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggle only swaps which list is visible; it leaves the tab highlights, the
                // title and the saved "pdf" preference as they are.
                if ( listView.getVisibility() == View.VISIBLE){
                    pdf_or_image.setText(mActivity.getResources().getString(R.string.image));
                    listView.setVisibility(View.GONE);
                    pdflist.setVisibility(View.VISIBLE);
                }else {
                    pdf_or_image.setText(mActivity.getResources().getString(R.string.pdf));
                    listView.setVisibility(View.VISIBLE);
                    pdflist.setVisibility(View.GONE);
                }
            }
        });
        title = findViewById(R.id.album_title);
        imgtxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                imgtxt.setTextColor(Color.WHITE);
                // 0x99ffffff is white with alpha 0x99 (153 of 255, about 60%), so the inactive tab
                // label shows dimmed.
                pdftxt.setTextColor(0x99ffffff);
                imgbg.setVisibility(View.VISIBLE);
                pdfbg.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                pdflist.setVisibility(View.GONE);
                // In the image tab back always closes the screen, even if the PDF browser was left
                // inside a subfolder.
                canfinish = true;
                title.setText(R.string.photo);
                // The choice is saved so the next launch reopens the image tab.
                getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit()
                        .putBoolean("pdf", false).commit();
            }
        });

        pdftxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                imgtxt.setTextColor(0x99ffffff);
                pdftxt.setTextColor(Color.WHITE);
                imgbg.setVisibility(View.INVISIBLE);
                pdfbg.setVisibility(View.VISIBLE);
                pdflist.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit()
                        .putBoolean("pdf", true).commit();
                // Selecting the PDF tab always restarts browsing at rootPath, which also resets
                // canfinish to true.
                getFileDir(rootPath);
            }
        });
        // The root listing is built on every create, whichever tab is active; title must be found
        // before this because getFileDir sets its text.
        getFileDir(rootPath);
        progress = findViewById(R.id.progress_bar);
        findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canfinish is false only inside a subfolder, where back reloads the parent
                // instead of closing.
                if (canfinish){
                    finish();}
                else getFileDir(parent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the position is passed; because FolderAdapter sorts mAlbumFolders in place,
                // the position refers to the largest-first order.
                Intent intent = new Intent(LocalAlbumActivity.this, LocalAlbumDetailActivity.class);
                intent.putExtra("local_folder_position", position);
                // FORWARD_RESULT hands this activity's result target to the detail screen, so the
                // detail screen replies to whoever started this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
        });
        // The saved tab defaults to false, the image tab. In the PDF branch, title and canfinish
        // keep the values set by getFileDir(rootPath) above.
        if (getSharedPreferences("TinyFax", Context.MODE_PRIVATE).getBoolean("pdf", false)) {
            imgtxt.setTextColor(0x99ffffff);
            pdftxt.setTextColor(Color.WHITE);
            imgbg.setVisibility(View.INVISIBLE);
            pdfbg.setVisibility(View.VISIBLE);
            pdflist.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            imgtxt.setTextColor(Color.WHITE);
            pdftxt.setTextColor(0x99ffffff);
            imgbg.setVisibility(View.VISIBLE);
            pdfbg.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            pdflist.setVisibility(View.GONE);
            canfinish = true;
            title.setText(R.string.photo);
        }
        // The spinner stays visible until onScanCallback hides it once the scan has delivered its
        // folders.
        local_album_progreebar.setVisibility(View.VISIBLE);
        MediaReader mediaReader = new MediaReader(this, null, null,
                null, true);
        // The scan reports back through onScanCallback, which this activity implements; the album
        // list is empty until then.
        mMediaReadTask = new MediaReadTask(0, null, mediaReader, this);
        mMediaReadTask.execute();
    }

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> albumFiles) {
        // The folders are kept on MyApplication so the detail screen started from the list can
        // reach them, and the adapter is built only now that data exists.
        mAlbumFolders = albumFolders;
        mApp.setmAlbumFolders(mAlbumFolders);
       local_album_progreebar.setVisibility(View.GONE);

        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitApp");
        this.registerReceiver(this.broadcastReceiver, intentFilter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            this.unregisterReceiver(this.broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True at rootPath of the PDF browser or in the image tab, and false inside a PDF subfolder.
     */
    boolean canfinish = true;
    // "Back to ../" always first, then visible entries before hidden ones, each group by name ignoring case
    Comparator<FileIterm> comparator2 = new Comparator<LocalAlbumActivity.FileIterm>() {
        @Override
        public int compare(FileIterm lhs, FileIterm rhs) {
            if (lhs.getName().equals("Back to ../"))
                return -1;
            else if (rhs.getName().equals("Back to ../"))
                return 1;
            if (lhs.getName().startsWith(".") && rhs.getName().startsWith("."))
                return lhs.getName().toLowerCase()
                        .compareTo(rhs.getName().toLowerCase());
            else if (!lhs.getName().startsWith(".")
                    && !rhs.getName().startsWith("."))
                return lhs.getName().toLowerCase()
                        .compareTo(rhs.getName().toLowerCase());
            else {
                if (lhs.getName().startsWith("."))
                    return 1;
                else
                    return -1;
            }
        }
    };

    /**
     * Builds the listing for filePath, updates the back state and title, and then replaces the
     * adapter and click handler. Example with rootPath "/sdcard": getFileDir("/sdcard/Docs") adds
     * "Back to ../" with path "/sdcard", sets parent to "/sdcard", canfinish to false and the
     * title to "Docs".
     */
    private void getFileDir(String filePath) {
        items = new ArrayList<FileIterm>();
        File f = new File(filePath);
        File[] files = f.listFiles();
        // The comparison is on the exact string, so the same root written with a trailing slash
        // counts as a subfolder.
        if (!filePath.equals(rootPath)) {
            FileIterm item = new FileIterm();
            item.setName("Back to ../");
            parent = f.getParent();
            item.setIspdf(false);
            item.setPath(f.getParent());
            items.add(item);
            canfinish = false;
            title.setText(f.getName());
        } else {
            canfinish = true;
            title.setText(R.string.photo);
        }
        // listFiles returns null for a path that is not a listable directory; then only the back
        // entry, if any, is shown.
        if (files != null) {
            for (File file : files) {
                // Only readable directories and files whose names end in ".pdf" are kept. Names
                // containing "stiderc" are always skipped.
                if (file.canRead()
                        && (file.isDirectory() ||
                        (file.isFile() && ispdf(file)))
                        && !file.getName().contains("stiderc")) {
                    FileIterm item = new FileIterm();
                    item.setName(file.getName());
                    item.setPath(file.getPath());
                    if (file.isFile() && ispdf(file))
                        item.setIspdf(true);
                    else
                        item.setIspdf(false);
                    items.add(item);
                }
            }
        }
        Collections.sort(items, comparator2);
        adapter = new ListAdapter(LocalAlbumActivity.this, items);
        pdflist.setAdapter(adapter);
        // The handler is set again for each listing and reads items, which by then is the new
        // list.
        pdflist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                File file = new File(items.get(position).getPath());
                // Unreadable entries are ignored without feedback.
                if (file.canRead())
                    if (file.isDirectory()) {
                        getFileDir(file.getPath());
                    } else {
                        Log.e("path", file.getPath());
                        mApp.setPhotopath(file.getPath());
                        // With "addfaxpage" false the picked PDF replaces the path list and
                        // Activity_Sendto opens. With it true the path is appended and the screen
                        // only finishes, returning to its caller.
                        if (!(preferences.getBoolean("addfaxpage", false))) {
                            mApp.filePathList.clear();
                        }
                        mApp.filePathList.add(file.getPath());
                        if (!(preferences.getBoolean("addfaxpage", false))) {
                            startActivity(new Intent(mActivity, Activity_Sendto.class));
                        }
                        finish();
                    }

            }
        });
    }

    /**
     * One row of the PDF browser; for the "Back to ../" row, path is the parent directory and
     * ispdf is false.
     */
    public class FileIterm {

        String name;
        String path;
        String modifyTime;
        boolean ispdf = false;

        public boolean isIspdf() {
            return ispdf;
        }

        public void setIspdf(boolean ispdf) {
            this.ispdf = ispdf;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

    }

    /**
     * Rows show the name and a PDF icon when ispdf is true, otherwise a folder icon, which the
     * back entry also gets.
     */
    private class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private View mView;
        private ArrayList<FileIterm> Objs;

        public ListAdapter(Context context, ArrayList<FileIterm> Objs) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.Objs = Objs;
        }

        @Override
        public int getCount() {
            return Objs.size();
        }

        @Override
        public FileIterm getItem(int position) {
            return Objs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            FileIterm fi = getItem(position);
            mView = mInflater.inflate(R.layout.pdflist_item,
                    null, false);

            ImageView image = mView
                    .findViewById(R.id.pdflist_image);
            TextView txt = mView
                    .findViewById(R.id.pdflist_name);

            txt.setText(fi.getName());
            if (fi.isIspdf()) {
                image.setImageResource(R.drawable.dialog_share_pdf);
            } else {
                image.setImageResource(R.drawable.movein_wenjianjia);
            }

            return mView;
        }

    }

     public void initAdapter() {
        FolderAdapter folderAdapter=new FolderAdapter(this,mAlbumFolders);
        listView.setAdapter(folderAdapter);
    }

     /**
      * Sorts the passed list in place by file count, largest first; for example counts 3, 10 and 0
      * become 10, 3 and 0. Collections.sort is stable, so folders with equal counts keep their
      * scan order.
      */
     public class FolderAdapter extends BaseAdapter {
        ArrayList<AlbumFolder> folders;
        Context context;
    
        FolderAdapter(Context context,ArrayList<AlbumFolder> folders) {
            this.folders = folders;
            this.context=context;
            folderNames = new ArrayList<>();
             // largest folders first
             Collections.sort(folders, new Comparator<AlbumFolder>() {

                 @Override
                 public int compare(AlbumFolder o1, AlbumFolder o2) {
                     Integer integer1=o1.getAlbumFiles().size();
                     Integer integer2=o2.getAlbumFiles().size();
                     return integer2.compareTo(integer1);
                 }
             });
        }
    

        @Override
        public int getCount() {
            return folders.size();
        }
    
        @Override
        public Object getItem(int position) {
            // The list's click listener works from the position alone, so null items and zero ids
            // are not read there.
            return null;
        }
    
        @Override
        public long getItemId(int position) {
            return 0;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is reused only if it carries this adapter's ViewHolder tag.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_albumfoler, null);
                viewHolder.imageView =convertView.findViewById(R.id.imageView);
                viewHolder.textView_title = convertView.findViewById(R.id.textview_title);
                viewHolder.textView_count = convertView.findViewById(R.id.textview_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String foldername = folders.get(position).getName();
            viewHolder.textView_title.setText(foldername);
            viewHolder.textView_count.setText(folders.get(position).getAlbumFiles().size() + "");
            // The first file's path serves as the cover image; empty folders load no image.
            if (folders.get(position).getAlbumFiles().size() > 0) {
                Glide.with(mActivity).load(folders.get(position).getAlbumFiles().get(0).getPath()).into(viewHolder.imageView);
            }
            return convertView;
        }
    
        private class ViewHolder {
            ImageView imageView;
            TextView textView_title;
            TextView textView_count;
        }
    }

    List<String> folderNames ;
    /**
     * Used both to filter the listing and to mark rows as PDFs.
     */
    public boolean ispdf(File file) {

        // The name must end in ".pdf", in any case: "a.pdf" and "A.PDF" match, "x.pdf.bak" does not.
        return file.getName().toLowerCase(Locale.US).endsWith(".pdf");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
      }

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (canfinish){
            finish();
        }
        else getFileDir(parent);
        return true;
    }
    return super.onKeyDown(keyCode, event);
}
}
