package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renreria.fax.R;

/**
 * Passcode lock shown at start when "isSetPass" is on. The passcode stored under "passcode" in
 * "SimpleScannerPro" opens Activity_Main; back leaves the app.
 */
public class Activity_Login extends BaseActivity {
    private ImageView passcode_back;
    private EditText passcode_edittext;
    private Button passcode_ok;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.screen_passcode_lock);

        passcode_back = (ImageView) findViewById(R.id.passcode_back);
        passcode_edittext = (EditText) findViewById(R.id.passcode_edittext);
        passcode_ok = (Button) findViewById(R.id.passcode_ok);

        passcode_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        passcode_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passcode_edittext.getText().toString().equals(preferences.getString("passcode", ""))) {
                    unlocked();
                } else {
                    Toast.makeText(Activity_Login.this, getResources().getString(R.string.wrongpasscode_tip), Toast.LENGTH_SHORT).show();
                    passcode_edittext.setText("");
                }
            }
        });
    }

    /** The right passcode opens Activity_Main. */
    protected void unlocked() {
        startActivity(new Intent(this, Activity_Main.class));
        finish();
    }

    // The lock is the only screen of the task here (its openers finish), so closing it leaves the app.
    @Override
    public void onBackPressed() {
        finish();
    }
}
