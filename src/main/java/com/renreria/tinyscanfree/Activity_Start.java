/*
 * The launch step of the app: it counts launches, starts the ads SDK and crash reporting, and then
 * routes to one of three screens, finishing itself in every branch. The routing reads two flags
 * from the "SimpleScannerPro" preferences.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import io.fabric.sdk.android.Fabric;

public class Activity_Start extends BaseActivity {

	private MyApplication mapp;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
		MyApplication.activityList.add(this);
		mapp = MyApplication.getApplication(this);
		preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The launch counter starts at 0 when absent, so the first launch stores 1, the second 2,
		// and so on; commit writes synchronously before routing.
		editor.putInt("login", preferences.getInt("login", 0)+1);
		editor.commit();
		mapp.setPad(false);
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Log.i("TAG","====22====="+initializationStatus.toString());
			}
		});
		// "isLogin" is checked before "isSetPass", so if both are true LoginActivity wins; with
		// neither set the user goes straight to Activity_Main.
		if (preferences.getBoolean("isLogin",false)) {
			startActivity(new Intent(Activity_Start.this, LoginActivity.class));
			// Finishing right after starting the next screen keeps this routing screen out of the
			// back stack.
			this.finish();
		}else{
			if (preferences.getBoolean("isSetPass", false)) {
				startActivity(new Intent(Activity_Start.this, Activity_Login.class));
				this.finish();
			} else {
				startActivity(new Intent(Activity_Start.this, Activity_Main.class));
				this.finish();
			}
		}
	}

	/**
	 * The masked size buckets are ordered small < normal < large < xlarge, so this is true for
	 * large and xlarge screens.
	 */
	private boolean isPad() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
