/*
 * Picks the title from an int preference. It then loads the file named by the IMAGEPATH extra in
 * two decoding passes, one for the size and one for the pixels at a power-of-two reduction, and
 * hands the result to a pinch-zoom view. The back arrow only finishes the screen.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.fax.R;

import java.io.FileInputStream;
import java.io.IOException;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Shows the image at the extra "IMAGEPATH", zoomable. The preference "ShowImage_Activity" says what
 * it is: 2 a fax receipt (from the fax lists), 1 a page of the fax being composed.
 */
public class ShowImage_Activity extends BaseActivity {
    private ImageView showimage_back;
    private TextView showimage_title;
    private ImageViewTouch showimage_image;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.screen_showimage);

        showimage_back = (ImageView) findViewById(R.id.showimage_back);
        showimage_title = (TextView) findViewById(R.id.showimage_title);
        showimage_image = (ImageViewTouch) findViewById(R.id.showimage_image);
        // FIT_IF_BIGGER shrinks a large image to fit the view but leaves a small one at its own
        // size.
        showimage_image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

        // An unset key counts as 1, and any value other than 2 gets the plain image title.
        if (preferences.getInt("ShowImage_Activity", 1) == 2) {
            showimage_title.setText(getResources().getString(R.string.faxreceipt));
        } else {
            showimage_title.setText(getResources().getString(R.string.image));
        }
        showimage_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showimage_image.setImageBitmap(decode(getIntent().getStringExtra("IMAGEPATH")));
    }

    /**
     * Decodes the file, halving its size until the longer side is at most 2048 pixels. Streams are
     * used rather than BitmapFactory.decodeFile, which fails under Robolectric on newer JDKs.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        int sample = 1;
        // For a 5000 x 3000 image, 5000/1 and 5000/2 are above 2048 but 5000/4 = 1250 is not, so
        // sample is 4 and the bitmap comes out about 1250 x 750. When the first pass could not
        // read the file, the sizes are not positive and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The sample always arrives here as a power of two.
        options.inSampleSize = sample;
        return decodeStream(path, options);
    }

    private Bitmap decodeStream(String path, BitmapFactory.Options options) {
        try {
            // A missing or unreadable file raises an IOException that is caught below, so decode
            // returns null rather than throwing.
            FileInputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                // Closed in finally so the stream is released whether decoding returns or throws.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
