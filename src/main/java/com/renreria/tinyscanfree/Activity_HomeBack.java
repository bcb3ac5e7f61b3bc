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
import android.widget.Toast;

import com.renreria.fax.R;

/**
 * Passcode lock that BaseActivity opens when the app comes back from home. The right passcode
 * closes it and shows the screen under it; back sends the app to the background instead.
 */
public class Activity_HomeBack extends BaseActivity {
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
                    finish();
                } else {
                    Toast.makeText(Activity_HomeBack.this, getResources().getString(R.string.wrongpasscode_tip), Toast.LENGTH_SHORT).show();
                    passcode_edittext.setText("");
                }
            }
        });
    }

    // Back must not reveal the screen under the lock: the whole task goes to the background.
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
