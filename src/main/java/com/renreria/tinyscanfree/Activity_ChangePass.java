/*
 * Runs a two-step screen. Typing the stored "passcode" correctly swaps the current-passcode layout
 * for the new-passcode one. From there the user can save a new passcode through
 * Activity_SetPass.storePasscode or turn the passcode off. Every exit path ends the activity with
 * finish.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renreria.fax.R;

/**
 * Opened from settings while a passcode is set. After the current passcode it either stores a new
 * one (typed twice) or turns the passcode off ("isSetPass" false, "passcode" removed). Settings
 * reads "isSetPass" again when it resumes.
 */
public class Activity_ChangePass extends BaseActivity {
    private ImageView changepass_back;
    private LinearLayout changepass_currentlayout;
    private EditText changepass_current;
    private Button changepass_verify;
    private LinearLayout changepass_newlayout;
    private EditText changepass_first;
    private EditText changepass_second;
    private Button changepass_save;
    private Button changepass_turnoff;
    private SharedPreferences preferences;
    /**
     * One editor from the same preferences, used only by the turn-off button.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.screen_changepass);

        changepass_back = (ImageView) findViewById(R.id.changepass_back);
        changepass_currentlayout = (LinearLayout) findViewById(R.id.changepass_currentlayout);
        changepass_current = (EditText) findViewById(R.id.changepass_current);
        changepass_verify = (Button) findViewById(R.id.changepass_verify);
        changepass_newlayout = (LinearLayout) findViewById(R.id.changepass_newlayout);
        changepass_first = (EditText) findViewById(R.id.changepass_first);
        changepass_second = (EditText) findViewById(R.id.changepass_second);
        changepass_save = (Button) findViewById(R.id.changepass_save);
        changepass_turnoff = (Button) findViewById(R.id.changepass_turnoff);

        changepass_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without touching the stored passcode.
                finish();
            }
        });
        // The new-passcode part stays hidden until the current passcode is right.
        changepass_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is compared exactly, untrimmed, with the stored string.
                if (changepass_current.getText().toString().equals(preferences.getString("passcode", ""))) {
                    changepass_currentlayout.setVisibility(View.GONE);
                    changepass_newlayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(Activity_ChangePass.this, getResources().getString(R.string.wrongpasscode_tip), Toast.LENGTH_SHORT).show();
                    // Clears the field so the next attempt starts empty; the new-passcode layout
                    // stays hidden.
                    changepass_current.setText("");
                }
            }
        });
        changepass_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // storePasscode decides whether the two entries are accepted. On false the screen
                // stays open, and no toast is shown from here.
                if (Activity_SetPass.storePasscode(Activity_ChangePass.this, preferences, changepass_first, changepass_second)) {
                    Toast.makeText(Activity_ChangePass.this, getResources().getString(R.string.passcodechanged_tip), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        changepass_turnoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the stored passcode are cleared together, so no passcode is left
                // behind a disabled lock.
                editor.putBoolean("isSetPass", false);
                editor.remove("passcode");
                // commit writes synchronously before finish, so settings sees the change when it
                // resumes.
                editor.commit();
                finish();
            }
        });
    }
}
