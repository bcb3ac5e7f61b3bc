package com.renreria.tinyscanfree;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the device's camera app into a new file in SimpleFax/picture/ and hands it
 * to Activity_Detect the way the gallery does (photopath, photofrom false). With no camera app
 * the result is 1 (the callers then say the camera isn't ready); a cancelled shot gives result 0.
 */
public class Activity_CameraPreview extends BaseActivity {
    private static final int REQUEST_TAKE_PHOTO = 1;

    private MyApplication mapp;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Recreated while the camera app was open: its result is still on the way.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            setResult(1);
            finish();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/picture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File file = new File(dir, time + ".jpg");
        photoPath = file.getPath();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        File file = new File(photoPath);
        if (resultCode == RESULT_OK) {
            mapp.setPhotoUri(Uri.fromFile(file));
            mapp.setPhotopath(photoPath);
            mapp.setPhotofrom(false);
            startActivity(new Intent(this, Activity_Detect.class));
            setResult(RESULT_OK);
        } else {
            // The camera app may have left an empty file behind.
            file.delete();
            setResult(0);
        }
        finish();
    }
}
