/*
 * Shows the images of one album folder in a grid, lets the user tick images, and hands the ticked
 * ones to the next processing screen. The folder is picked by a position passed in the launching
 * intent, which indexes the folder list held by the application object. The ticked files are kept
 * in the list returned by mapp.getCheckditems(), not in the activity, so a count already there
 * when the screen opens is shown at once. Tapping a thumbnail flips its checkbox, the checkbox
 * change runs checkChange, and checkChange updates that list and the import button. The import
 * button then opens Activity_Detect for one file or Activity_MoreProcess for several.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.renreria.data.AlbumFile;
import com.renreria.data.AlbumFolder;
import com.renreria.fax.R;

import java.util.ArrayList;

public class LocalAlbumDetailActivity extends BaseActivity implements
        View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private TextView title;
    private RadioButton albumsave_button;
    private GridView gridView;
    private String folder;
    private ArrayList<AlbumFile> currentFolder;
    private Context context;
    private int index;
    private View titleBar;
    private MyApplication mapp;
    private View pagerContainer;
    private SharedPreferences preferences;

    /**
     * Column count rule: tablets get 3 columns in portrait and 5 in landscape, and any other
     * device always gets 3. An orientation that is neither portrait nor landscape leaves a
     * tablet's current count unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mapp.isPad()){
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                gridView.setNumColumns(3);
            }
            else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    gridView.setNumColumns(5);
                }
            }
        }
        else {
            gridView.setNumColumns(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album_detail);
        context = this;
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(context);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);

        // The screen is locked to portrait here, but the orientation is still read below because
        // the column rule is written for both orientations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        title = (TextView) findViewById(R.id.album_title);
        albumsave_button = (RadioButton) findViewById(R.id.albumsave_button);
        albumsave_button.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        titleBar = findViewById(R.id.album_title_bar);
        // Applies the same column rule as onConfigurationChanged once at creation, so the grid
        // starts with the right count before any configuration change arrives.
        if (mapp.isPad()){
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                gridView.setNumColumns(3);
            }
            else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    gridView.setNumColumns(5);
                }
            }
        }
        else {
            gridView.setNumColumns(3);
        }

        findViewById(R.id.album_back).setOnClickListener(this);

        // The launching intent must carry extras, and getExtras() returning null would throw here.
        // Bundle.getInt gives 0 when the key is absent, which would select the first folder.
        index = getIntent().getExtras().getInt("local_folder_position");
        currentFolder =  mapp.getmAlbumFolders().get(index).getAlbumFiles();

        // With a null file list the grid gets no adapter and the title is not set, so the screen
        // shows an empty grid.
        if (currentFolder != null){
            MyAdapter adapter = new MyAdapter(LocalAlbumDetailActivity.this, currentFolder);
            title.setText(mapp.getmAlbumFolders().get(index).getName());
            gridView.setAdapter(adapter);
            // The button shows the import label followed by the count in parentheses, for example
            // "(2)" for two ticked files. It is enabled and coloured with dragclick only while the
            // count is above zero, and disabled and light at zero.
            if (mapp.getCheckditems().size()>0){
                albumsave_button.setText(getResources().getString(R.string.import1)+"("+mapp.getCheckditems().size()+")");
                albumsave_button.setTextColor(ContextCompat.getColor(context,R.color.dragclick));
                albumsave_button.setEnabled(true);
            }
            else {
                albumsave_button.setText(getResources().getString(R.string.import1)+"(0)");
                albumsave_button.setTextColor(ContextCompat.getColor(context,R.color.light));
                albumsave_button.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_back:
                finish();
                break;
            case R.id.albumsave_button:
                ArrayList<AlbumFile> checkditems = mapp.getCheckditems();
                if (checkditems != null && checkditems.size()>0) {
                    Intent intent = new Intent();
                    intent.setAction("ExitApp");
                    // The ExitApp broadcast is sent before the next screen starts, in either
                    // branch below.
                    sendBroadcast(intent);

                    // One file goes to Activity_Detect through the application object as both a
                    // Uri parsed from its path and a raw path, with photofrom set to false.
                    // Several files go to Activity_MoreProcess as a list of paths.
                    if (checkditems.size() == 1) {
                        String photopath1 = checkditems.get(0).getPath();
                        Log.e("path",photopath1);
                        mapp.setPhotoUri(Uri.parse(checkditems.get(0).getPath()));
                        mapp.setPhotopath(photopath1);
                        mapp.setPhotofrom(false);
                        startActivity(new Intent(this, Activity_Detect.class));
                        this.finish();

                    } else {
                        // Paths are copied in the order the files were ticked, because checkChange
                        // appends to the end of the shared list.
                        ArrayList<String> paths = new ArrayList<String>();
                        for (int i = 0; i < checkditems.size(); i++) {
                            paths.add(checkditems.get(i).getPath());
                        }
                        mapp.setPicturepath(paths);
                        Intent intent3 = new Intent();
                        intent3.setClass(context, Activity_MoreProcess.class);
                        startActivity(intent3);
                        this.finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Binds each AlbumFile to a thumbnail loaded by Glide and to a checkbox. Each checkbox's tag
     * holds its file, so the single activity-wide listener knows which file changed.
     */
    public class MyAdapter extends BaseAdapter {
        ArrayList<AlbumFile> files;

        public MyAdapter(Context c,ArrayList<AlbumFile> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public AlbumFile getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled view without a ViewHolder tag is treated like a missing one and inflated
            // again, so the cast below only ever sees a ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.simple_list_item, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                // The listener is attached only when the row is inflated. Recycled rows keep it
                // and only get a new tag and state.
                viewHolder.checkBox.setOnCheckedChangeListener(LocalAlbumDetailActivity.this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AlbumFile file = files.get(position);
            Glide.with(context)
                    .load(file.getPath())
                    .into(viewHolder.imageView);
            // The tag must be set before setChecked. On a recycled row, setChecked can fire
            // onCheckedChanged, and checkChange must then see the new file. Because the state
            // matches membership in the list, the contains checks make that call add or remove
            // nothing.
            viewHolder.checkBox.setTag(file);
            viewHolder.checkBox.setChecked(mapp.getCheckditems().contains(file));
            // The checkbox cannot be clicked directly, so the image click below is the only way
            // the user toggles it.
            viewHolder.checkBox.setClickable(false);
            // Flipping the checkbox fires onCheckedChanged, which does the actual list update.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.checkBox.isChecked()){
                        viewHolder.checkBox.setChecked(false);
                    }else {
                        viewHolder.checkBox.setChecked(true);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
            CheckBox checkBox;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        checkChange(compoundButton, isChecked);
    }

    /**
     * Unchecking removes the tagged file and checking appends it. The contains guards keep the
     * list free of duplicates and stop removal of absent files, using AlbumFile equality. For
     * example, ticking two images and then unticking one leaves the button at "(1)" and enabled,
     * and unticking the last one sets it to "(0)" and disabled.
     */
    public void checkChange(CompoundButton compoundButton, boolean isChecked){
        if (!isChecked) {
            if (mapp.getCheckditems().contains(compoundButton.getTag())) {
                mapp.getCheckditems().remove(compoundButton.getTag());
            }
        } else{
            if (!mapp.getCheckditems().contains(compoundButton.getTag())) {
                mapp.getCheckditems().add((AlbumFile) compoundButton.getTag());
            }
        }
        if (mapp.getCheckditems().size()>0){
            albumsave_button.setText(getResources().getString(R.string.import1)+"("+mapp.getCheckditems().size()+")");
            albumsave_button.setTextColor(ContextCompat.getColor(context,R.color.dragclick));
            albumsave_button.setEnabled(true);
        }
        else {
            albumsave_button.setText(getResources().getString(R.string.import1)+"(0)");
            albumsave_button.setTextColor(ContextCompat.getColor(context,R.color.light));
            albumsave_button.setEnabled(false);
        }
    }
}
