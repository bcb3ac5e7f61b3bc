/*
 * start drives the whole run. launch builds and idles one activity per intent, and the loop in
 * start replaces the current activity for as long as it starts another. printTexts then walks the
 * final view tree depth first, and the same tree is drawn into a bitmap and written out as a PNG.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric plays the phone. Grants the manifest's permissions,
 * launches the launcher activity, follows the screens it starts until one stays, prints its texts
 * and saves target/screen.png, drawn at xxhdpi so that small words stay readable. Not part of the
 * normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Every permission the manifest requests is granted up front, so permission prompts do not
		// stop the walk through the screens.
		String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		Activity activity = launch(intent);
		Intent next;
		// getNextStartedActivity removes each intent it returns, so the loop ends at the first
		// screen that starts nothing more.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = launch(next);
		}
		System.out.println("Screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap matches the decor view's size after setup's layout, so the picture covers the
		// whole window.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private Activity launch(Intent intent) throws Exception {
		// The activity class is resolved by reflection from the intent's component. asSubclass
		// throws if that class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Running posted work lets an activity start its next screen before the caller checks for
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void printTexts(View view) {
		// A view that is not VISIBLE returns early, so its whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, leaving only words a user would see.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
