/*
 * A login screen that signs the user in to Firebase Auth with an email and password, creates a new
 * account, or signs in with a Google account whose ID token is exchanged for a Firebase
 * credential. The request callbacks only hide the progress dialog and show a toast. Navigation
 * happens in the auth state listener, which is registered in onStart and removed in onStop. When a
 * user is present, that listener updates the "SimpleScannerPro" preferences and either returns
 * result 999 to the caller or opens the next screen. Each request shows the progress dialog first,
 * and every completion path posts message 1 to mHandler to hide it.
 */
package com.renreria.tinyscanfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.appxy.tools.Utils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renreria.fax.R;

public class LoginActivity extends BaseActivity {

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private Context context;
    private ProgressDialog progressDialog;
    private LoginActivity mActivity;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference myRef;
    private DatabaseReference myRef3;
    private MyApplication mapp;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private GoogleSignInClient googleSignInClient;
    private TextView resetpassword_textview;
    /**
     * Message 1 is the only message handled, and it hides the progress dialog. The auth callbacks
     * and the Google sign-in failure path post it instead of calling hideProgressDialog directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                hideProgressDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        context = this;
        mapp = MyApplication.getApplication(context);
        mActivity = this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);
        // This is the same preferences file name that LocalAlbumDetailActivity opens.
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();

        resetpassword_textview = (TextView) findViewById(R.id.resetpassword_textview);
        resetpassword_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,ResetPasswordActivity.class));
            }
        });

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        myRef = database.getReference("credits");
        // Values under this reference are keyed by the Firebase user uid.
        myRef3 = database.getReference("user_isfirstcheckin");

        mAuth = FirebaseAuth.getInstance();
        // Runs when the listener is added in onStart and whenever the signed-in user changes. It
        // can therefore fire right away for a user who is already signed in, before any button is
        // pressed.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                //checking if user login or not
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // Every sign-in clears this flag, whichever branch follows.
                    editor.putBoolean("is_download_text_123456",false);
                    editor.commit();
                    // When isLogin is not yet set, the stored isfirst_checkin value is uploaded
                    // under the uid, but only if it differs from its default of 1. The user is
                    // then marked as logged in, the uid is saved, and the screen returns result
                    // code 999 to the activity that started it.
                    if (!preferences.getBoolean("isLogin",false)){
                        int isfirst_checkin_temp = preferences.getInt("isfirst_checkin",1);
                        if (isfirst_checkin_temp != 1){
                            myRef3.child(user.getUid()).setValue(preferences.getInt("isfirst_checkin",1));
                        }
                        editor.putBoolean("isLogin",true);
                        editor.putString("currentuseruid",user.getUid());
                        editor.commit();
                        setResult(999);
                        finish();
                    }else {
                        // If the saved uid belongs to a different user, currnetCredits_page and
                        // Total_buy_credits are reset to 0. For example, a saved uid A followed by
                        // a sign-in as B zeroes both counters, while signing in as A again leaves
                        // them unchanged.
                        if (!preferences.getString("currentuseruid","").equals(user.getUid())){
                            editor.putInt("currnetCredits_page",0);
                            editor.putInt("Total_buy_credits",0);
                        }
                        editor.putString("currentuseruid",user.getUid());
                        editor.commit();
                        // The isSetPass preference decides the next screen: Activity_Login when it
                        // is true, otherwise Activity_Main.
                        if (preferences.getBoolean("isSetPass",false)){
                            Intent intent = new Intent(LoginActivity.this, Activity_Login.class);
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent = new Intent(LoginActivity.this, Activity_Main.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                } else {
                    // User is signed out
                    Log.i("TAGGG", "onAuthStateChanged:signed_out");
                }
            }
        };
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);

        Button loginButton = (Button) findViewById(R.id.loginbutton1);
        Button signUpButton = (Button) findViewById(R.id.loginbutton2);
        // Login is attempted only when a network is present, the trimmed email passes
        // Utils.isEmail_new, and the trimmed password is not blank. Each failed check shows its
        // own toast and sends no request.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.closeKeyBoard(mActivity, mEmailView);

                if(Utils.isConnectedInternet(mActivity)) {

                    if (!Utils.isEmail_new(mEmailView.getText().toString().trim())){
                        Toast.makeText(mActivity,getResources().getText(R.string.email1invalid),Toast.LENGTH_SHORT).show();
                    }else {
                        if (mPasswordView.getText().toString().trim() == null || "".equals(mPasswordView.getText().toString().trim())){
                            Toast.makeText(context,getResources().getText(R.string.password1),Toast.LENGTH_SHORT).show();
                        }else {
                            showProgressDialog("", mActivity.getResources().getString(R.string.login));
                            // Both fields are trimmed again here, so surrounding spaces in the
                            // password are never sent.
                            mAuth.signInWithEmailAndPassword(mEmailView.getText().toString().trim(), mPasswordView.getText().toString().trim())
                                    .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            // The dialog is hidden on both outcomes. A successful
                                            // sign-in only shows a toast here, because the auth
                                            // listener handles navigation.
                                            Message message = new Message();
                                            message.what = 1;
                                            mHandler.sendMessage(message);
                                            if (task.isSuccessful()) {
                                                Toast.makeText(LoginActivity.this,mActivity.getResources().getString(R.string.loginsuccess),Toast.LENGTH_SHORT).show();
                                            } else {

                                                Toast.makeText(LoginActivity.this, mActivity.getResources().getString(R.string.invalidloginparameters),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                        }
                    }
                }else {
                    Toast.makeText(mActivity,getResources().getText(R.string.notinternet),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Uses the same checks as the login button. On success, Firebase signs the new account in,
        // so the auth listener then runs for it just as after a login.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.closeKeyBoard(mActivity, mEmailView);

                if(Utils.isConnectedInternet(mActivity)) {

                    if (!Utils.isEmail_new(mEmailView.getText().toString().trim())){
                        Toast.makeText(mActivity,getResources().getText(R.string.email1invalid),Toast.LENGTH_SHORT).show();
                    }else {
                        if (mPasswordView.getText().toString().trim() == null || "".equals(mPasswordView.getText().toString().trim())){
                            Toast.makeText(context,getResources().getText(R.string.password1),Toast.LENGTH_SHORT).show();
                        }else {
                            Log.i("TAG","=============11111==");
                            showProgressDialog("", mActivity.getResources().getString(R.string.signup)+"...");
                            Log.i("TAG","=============0000==");
                            mAuth.createUserWithEmailAndPassword(mEmailView.getText().toString().trim(), mPasswordView.getText().toString().trim())
                                    .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            Message message = new Message();
                                            message.what = 1;
                                            mHandler.sendMessage(message);
                                            if (task.isSuccessful()) {
                                                Toast.makeText(LoginActivity.this,mActivity.getResources().getString(R.string.registrationaccountissuccessful),Toast.LENGTH_SHORT).show();
                                            } else {

                                                Toast.makeText(LoginActivity.this, mActivity.getResources().getString(R.string.invalidloginparameters),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                        }
                    }

                }else {
                    Toast.makeText(mActivity,getResources().getText(R.string.notinternet),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase
        // credential, and the web client ID passed must match the one configured for the Firebase
        // project.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        final Button signInButton = (Button) findViewById(R.id.loginbutton_googleaccount);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

    }

    /**
     * Any cached Google account is signed out first so that getSignInIntent shows the account
     * chooser rather than reusing the last account. Request code 10000 is the value
     * onActivityResult checks.
     */
    private void signIn() {
        if (Utils.isConnectedInternet(mActivity)) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) {
                googleSignInClient.signOut();
            }
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 10000);
        }else {
            Toast.makeText(mActivity,getResources().getText(R.string.notinternet),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 10000 ) {
            // A missing or failed result posts message 1 to hide any dialog and shows the Google
            // login failure toast. Only a successful account goes on to Firebase.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()){
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            }else {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
                Toast.makeText(LoginActivity.this, mActivity.getResources().getString(R.string.googleaccountloginfailed), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The account's ID token is wrapped in a Google credential with a null access token. A failure
     * toast shows the exception's text rather than a fixed string.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        showProgressDialog("", mActivity.getResources().getString(R.string.title_activity_login)+"...");

        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);

                        if (task.isSuccessful()) {
                            Toast.makeText(LoginActivity.this,mActivity.getResources().getString(R.string.googleaccountloginsuccessful),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, task.getException().toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and removing in onStop means the listener, and so its navigation, runs
        // only while the screen is started.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Reuses a single dialog, which is indeterminate and not cancelable. A reused dialog gets the
     * new title and message. A new one is created only while the activity is not finishing.
     */
    public void showProgressDialog(String title, String message) {

        if (progressDialog == null) {
            if (!mActivity.isFinishing()) {
                progressDialog = ProgressDialog.show(mActivity, title, message, true, false);
            }
        } else {

            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
        }

    }

    /**
     * Skipped once the activity is destroyed. The dialog object is kept so showProgressDialog can
     * reuse it.
     */
    public void hideProgressDialog() {

        if (!mActivity.isDestroyed()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }
}
