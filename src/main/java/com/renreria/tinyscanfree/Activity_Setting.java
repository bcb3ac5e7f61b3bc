/*
 * A settings screen with a custom title bar whose back arrow closes it, and a PrefFragment placed
 * in R.id.linearlayout_fragment. The back arrow and the hardware back key run the same steps: if
 * the screen was opened with the "shownotification_setting" action, Activity_Main is started
 * first, then the screen finishes. Activity results are passed on to the fragment through its
 * setData method.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.renreria.fax.R;

public class Activity_Setting extends BaseActivity {

	private MyApplication mapp;
	private ImageView settings_back;
	private Context context;
	private PrefFragment prefFragment ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		MyApplication.activityList.add(this);
		mapp = MyApplication.getApplication(context);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_setting_title);
		settings_back = (ImageView)findViewById(R.id.settings_back);
		settings_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opened with the "shownotification_setting" action, the main screen is
				// started before finishing, so closing the settings lands on Activity_Main.
				if (getIntent()!= null && "shownotification_setting".equals(getIntent().getAction())){
					startActivity(new Intent(context, Activity_Main.class));
				}
				finish();
			}
		});
		 // A new fragment is created on every onCreate, but after recreation it is replaced below
		 // by the restored one.
		 prefFragment = new PrefFragment();
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it, and adding it again would stack a second copy, so the restored one is kept.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.linearlayout_fragment, prefFragment)
					.commit();
		} else {
			// The restored fragment is looked up again so that onActivityResult forwards to the
			// fragment actually on screen, not to the unattached instance made above.
			prefFragment = (PrefFragment) getFragmentManager().findFragmentById(R.id.linearlayout_fragment);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and repeats the back arrow's logic, so the default back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent()!= null && "shownotification_setting".equals(getIntent().getAction())){
				startActivity(new Intent(context, Activity_Main.class));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request and result codes are forwarded; the result Intent is not passed to the
		// fragment.
		if (prefFragment != null){
			prefFragment.setData(requestCode, resultCode);
		}
	}
}
