/*
 * Lets the user ask Firebase to send a password reset email. onCreate registers the activity in
 * MyApplication.activityList, locks portrait orientation, gets the FirebaseAuth instance and wires
 * the back icon to finish. The button runs the checks in a fixed order: connectivity first, then
 * the trimmed email format together with a non-null mAuth. Only when both pass does it send the
 * reset request and show a confirmation naming the address. Each failed check shows its own toast
 * instead.
 */
package com.renreria.tinyscanfree;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.appxy.tools.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.renreria.fax.R;

public class ResetPasswordActivity extends BaseActivity {
    private ResetPasswordActivity mActivity;
    private ImageView resetpassword_back;
    private EditText resetpassword_email_edittexte;
    private Button resetpassword_button;
    private FirebaseAuth mAuth;
    private MyApplication mapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(this);
        mActivity = this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_resetpassword);
        mAuth = FirebaseAuth.getInstance();

        resetpassword_back = (ImageView) findViewById(R.id.resetpassword_back);
        resetpassword_email_edittexte = (EditText) findViewById(R.id.resetpassword_email_edittexte);
        resetpassword_button = (Button) findViewById(R.id.resetpassword_button);

        resetpassword_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resetpassword_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so a user who is offline sees the network message
                // even when the email is also invalid.
                if (Utils.isConnectedInternet(mActivity)) {
                    if (Utils.isEmail_new(resetpassword_email_edittexte.getText().toString().trim()) && mAuth != null) {
                        // The task that sendPasswordResetEmail returns is not observed here, so
                        // the confirmation appears as soon as the request is issued, whatever
                        // Firebase later reports.
                        mAuth.sendPasswordResetEmail(resetpassword_email_edittexte.getText().toString().trim());
                        // The message joins the resetlink text, a space, the trimmed email, " , "
                        // and the pleasepaycheck text.
                        Utils.resetPassword(mActivity, mActivity.getResources().getString(R.string.resetpassword), mActivity.getResources().getString(R.string.resetlink) + " " + resetpassword_email_edittexte.getText().toString().trim() + " , " + mActivity.getResources().getString(R.string.pleasepaycheck));
                    } else {
                        Toast.makeText(mActivity, getResources().getText(R.string.email1invalid), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
