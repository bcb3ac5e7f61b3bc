/*
 * A base activity that locks the app again after it returns from the background. Each instance
 * registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS. A home or recent-apps press sets a flag on
 * the shared MyApplication. The next onResume of any subclass consumes that flag and, when a
 * password is set, opens Activity_HomeBack. The class also passes request ids and the current user
 * through to the application object, so the values outlive any one screen.
 */
package com.renreria.tinyscanfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	private Context context;
	private MyApplication mapp;
	private HomeKeyEventBroadCastReceiver receiver;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MyApplication.activityList.add(this);
		mapp = MyApplication.getApplication(context);
		// Clearing the flag on creation means a screen opened normally does not trigger the lock.
		mapp.setHomePress(false);
		preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
		// 注册广播
		receiver = new HomeKeyEventBroadCastReceiver();
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag lives on the application object, so whichever activity resumes first after a
		// home press consumes it.
		if (mapp.isHomePress()) {
			mapp.setHomePress(false);
			// Without "isSetPass" a home press only clears the flag and shows nothing.
			if (preferences.getBoolean("isSetPass", false)) {
				Intent intent = new Intent(BaseActivity.this, Activity_HomeBack.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		// The flag is cleared on every resume, so a press seen while no password was set does not
		// fire later.
		mapp.setHomePress(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	
	/**
	 * The pair is stored on MyApplication keyed by requestId, so it stays available after this
	 * activity is gone.
	 */
	public void storeRequestId(String requestId, String productCode) {
		mapp.getRequestIds().put(requestId, productCode);
	}

	public void update(){
	
	} 
	public void update2(){}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	public String getCurrentUser(){
		return mapp.getCurrentUser();
	}
	
	public void setCurrentUser(String code){
		mapp.setCurrentUser(code);
	}
	

	/**
	 * Both reasons handled, a home press and the recent-apps list, set the same flag; any other
	 * reason, or a missing one, leaves it unchanged.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						// 表示按了home键,程序到了后台
						mapp.setHomePress(true);
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						// 表示长按home键,显示最近使用的程序列表
						mapp.setHomePress(true);
					}
				}
			}
		}
	}

}
