/*
 * Displays the outcome of a check-in that other code stored in the shared preferences, without
 * writing anything: a message chosen by "earnedcredit_page" and the running total.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.fax.R;

/**
 * Shown after a daily check-in. "earnedcredit_page" tells which one it was (1 the first check-in,
 * 5 credits; 2 and 3 a later one, 1 credit); "checkinandwatchvideo_total" is the check-in and video
 * credit total. OK closes.
 */
public class Activity_EarnedCreditPage extends BaseActivity {
    private ImageView earnedcredit_back;
    private TextView earnedcredit_message;
    private TextView earnedcredit_total;
    private Button earnedcredit_ok;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.screen_earnedcredit);

        earnedcredit_back = (ImageView) findViewById(R.id.earnedcredit_back);
        earnedcredit_message = (TextView) findViewById(R.id.earnedcredit_message);
        earnedcredit_total = (TextView) findViewById(R.id.earnedcredit_total);
        earnedcredit_ok = (Button) findViewById(R.id.earnedcredit_ok);

        // A missing key counts as the first check-in, and any value other than 1, not only 2 and
        // 3, shows the later message. The credit amounts are fixed here as format arguments rather
        // than read from preferences.
        if (preferences.getInt("earnedcredit_page", 1) == 1) {
            earnedcredit_message.setText(getResources().getString(R.string.earnedcredit_first, 5));
        } else {
            earnedcredit_message.setText(getResources().getString(R.string.earnedcredit_later, 1));
        }
        // The total is stored as a String and passed through as is, so it shows exactly as saved,
        // for example "0.0" when nothing is stored.
        earnedcredit_total.setText(getResources().getString(R.string.earnedcredit_totaltext, preferences.getString("checkinandwatchvideo_total", "0.0")));

        // Back and OK share this one listener, so both simply close the screen.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        earnedcredit_back.setOnClickListener(close);
        earnedcredit_ok.setOnClickListener(close);
    }
}
