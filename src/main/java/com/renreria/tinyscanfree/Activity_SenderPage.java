/*
 * Loads the four sender fields from the shared preferences into the edit boxes when the screen is
 * created. On save it writes the trimmed text of each box back under the same key before
 * finishing. The back arrow finishes without touching the preferences, so edits made since opening
 * are dropped.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.renreria.fax.R;

/**
 * The sender's details (name, phone, email, fax number), kept in the preferences under
 * "sender_name", "sender_phone", "sender_email" and "sender_faxnumber". Activity_AddCoverPage
 * starts its sender fields from them. Save stores them and closes; back closes without storing.
 */
public class Activity_SenderPage extends BaseActivity implements View.OnClickListener {
    private ImageView senderpage_back;
    private ImageView senderpage_save;
    private EditText senderpage_name;
    private EditText senderpage_phone;
    private EditText senderpage_email;
    private EditText senderpage_faxnumber;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        // This is the same SimpleScannerPro file the other screens read, which is how the saved
        // values reach them.
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        // Kept as a field and used only by the save branch.
        editor = preferences.edit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.page_sender);

        senderpage_back = (ImageView) findViewById(R.id.senderpage_back);
        senderpage_save = (ImageView) findViewById(R.id.senderpage_save);
        senderpage_name = (EditText) findViewById(R.id.senderpage_name);
        senderpage_phone = (EditText) findViewById(R.id.senderpage_phone);
        senderpage_email = (EditText) findViewById(R.id.senderpage_email);
        senderpage_faxnumber = (EditText) findViewById(R.id.senderpage_faxnumber);

        // Unset keys show as empty fields on first open.
        senderpage_name.setText(preferences.getString("sender_name", ""));
        senderpage_phone.setText(preferences.getString("sender_phone", ""));
        senderpage_email.setText(preferences.getString("sender_email", ""));
        senderpage_faxnumber.setText(preferences.getString("sender_faxnumber", ""));

        senderpage_back.setOnClickListener(this);
        senderpage_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.senderpage_back:
                finish();
                break;
            case R.id.senderpage_save:
                // Each value is trimmed before storing, so " 555 0100 " is saved as "555 0100" and
                // a field of only spaces is saved as empty.
                editor.putString("sender_name", senderpage_name.getText().toString().trim());
                editor.putString("sender_phone", senderpage_phone.getText().toString().trim());
                editor.putString("sender_email", senderpage_email.getText().toString().trim());
                editor.putString("sender_faxnumber", senderpage_faxnumber.getText().toString().trim());
                // commit writes synchronously, so the values are stored before finish closes the
                // screen and the next reader sees them.
                editor.commit();
                finish();
                break;
            default:
                break;
        }
    }
}
