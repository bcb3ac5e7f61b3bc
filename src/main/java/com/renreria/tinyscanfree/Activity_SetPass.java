package com.renreria.tinyscanfree;

import android.app.Activity;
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
 * Sets the passcode, typed twice. Started by settings for request 2: matching entries are stored
 * under "passcode" in "SimpleScannerPro" and give result 1 (settings then turns "isSetPass" on);
 * leaving without one gives result 0.
 */
public class Activity_SetPass extends BaseActivity {
    private ImageView setpass_back;
    private EditText setpass_first;
    private EditText setpass_second;
    private Button setpass_ok;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.screen_setpass);
        setResult(0);

        setpass_back = (ImageView) findViewById(R.id.setpass_back);
        setpass_first = (EditText) findViewById(R.id.setpass_first);
        setpass_second = (EditText) findViewById(R.id.setpass_second);
        setpass_ok = (Button) findViewById(R.id.setpass_ok);

        setpass_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setpass_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storePasscode(Activity_SetPass.this, preferences, setpass_first, setpass_second)) {
                    setResult(1);
                    finish();
                }
            }
        });
    }

    /**
     * Stores the passcode typed twice under "passcode". An empty entry or a mismatch is refused
     * with a message (a mismatch clears the second field) and nothing is stored.
     */
    static boolean storePasscode(Activity activity, SharedPreferences preferences, EditText first, EditText second) {
        String passcode = first.getText().toString();
        if ("".equals(passcode)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.enterpasscode_hint), Toast.LENGTH_SHORT).show();
        } else if (passcode.equals(second.getText().toString())) {
            preferences.edit().putString("passcode", passcode).commit();
            return true;
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.passcodesdonotmatch_tip), Toast.LENGTH_SHORT).show();
            second.setText("");
        }
        return false;
    }
}
