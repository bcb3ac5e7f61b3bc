/*
 * Exercises the settings screen through its PrefFragment. open() builds Activity_Setting and
 * returns the fragment, and click() taps a preference by key. Each test then checks the stored
 * preference, the preference summary, or the dialog, alarm, notification or started activity that
 * follows. open() sets the activity field that later asserts read, so a test that uses activity
 * must call open() first. Two tests leave the settings screen: one runs the polling service
 * directly to count reminders, and one starts the main screen to answer its rating prompt.
 */
package com.renreria.tinyscanfree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.appxy.tools.PollingService;
import com.renreria.fax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static com.renreria.tinyscanfree.TestSupport.click;
import static com.renreria.tinyscanfree.TestSupport.context;
import static com.renreria.tinyscanfree.TestSupport.idle;
import static com.renreria.tinyscanfree.TestSupport.mainScreen;
import static com.renreria.tinyscanfree.TestSupport.mountStorage;
import static com.renreria.tinyscanfree.TestSupport.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Activity_Setting activity;

	private PrefFragment open() {
		// setup() takes the activity through resume. idle() then runs the work the fragment posts
		// before it is looked up.
		activity = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		idle();
		// The fragment is found in its container by id; the cast fails if anything but a
		// PrefFragment sits there.
		return (PrefFragment) activity.getFragmentManager().findFragmentById(R.id.linearlayout_fragment);
	}

	private int remindersPosted() {
		// The stored notification time is reset to "0" before each run, so a run does not depend
		// on an earlier one.
		prefs().edit().putString("enrncredits_notification_time", "0").commit();
		// A fresh service receives one start command, then the notifications it posted are
		// counted.
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		NotificationManager manager = context().getSystemService(NotificationManager.class);
		int count = shadowOf(manager).getAllNotifications().size();
		// Cancelling afterwards makes the next call count only its own notifications.
		manager.cancelAll();
		return count;
	}

	@Test
	public void checkInReminderToggleIsStoredAndObeyed() {
		PrefFragment fragment = open();
		// The first click turns the check-in reminder off.
		click(fragment, "setting_notifications_checkin");
		assertFalse(((CheckBoxPreference) fragment.findPreference("setting_notifications_checkin")).isChecked());
		// The default of true means only a stored false passes.
		assertFalse(prefs().getBoolean("setting_notifications_checkin", true));
		// When the toggle is off the service posts no reminder, and once it is back on it posts
		// exactly one.
		assertEquals(0, remindersPosted());
		click(fragment, "setting_notifications_checkin");
		assertTrue(prefs().getBoolean("setting_notifications_checkin", false));
		assertEquals(1, remindersPosted());
	}

	@Test
	public void passcodeResultReachesTheRestoredFragment() {
		ActivityController<Activity_Setting> controller = Robolectric.buildActivity(Activity_Setting.class).setup();
		idle();
		click((PrefFragment) controller.get().getFragmentManager().findFragmentById(R.id.linearlayout_fragment), "setting_passcode");
		// The request is captured before recreate, because that destroys the activity that started
		// it.
		ShadowActivity.IntentForResult setPass = shadowOf(controller.get()).getNextStartedActivityForResult();
		// recreate builds a new activity whose fragment is restored by the fragment manager. The
		// result with code 1 must reach that restored fragment to set isSetPass.
		controller.recreate();
		idle();
		shadowOf(controller.get()).receiveResult(setPass.intent, 1, null);
		assertTrue(prefs().getBoolean("isSetPass", false));
	}

	@Test
	public void defaultProcessIsChosen() {
		PrefFragment fragment = open();
		click(fragment, "setting_defaultprocess");
		// Choosing the second entry stores processid 1 and shows the photo label as the summary.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(1, prefs().getInt("processid", 0));
		assertEquals(activity.getString(R.string.photo), fragment.findPreference("setting_defaultprocess").getSummary());
	}

	@Test
	public void pageOrderIsChosen() {
		PrefFragment fragment = open();
		click(fragment, "setting_faxmachinepage");
		// Choosing the second entry stores 1 under the preference's own key and shows the reverse
		// label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(1, prefs().getInt("setting_faxmachinepage", 0));
		assertEquals(activity.getString(R.string.reverse), fragment.findPreference("setting_faxmachinepage").getSummary());
	}

	@Test
	public void reminderTimeIsStoredAndScheduled() {
		PrefFragment fragment = open();
		click(fragment, "setting_remindtime");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = dialog.findViewById(R.id.remindtime_timepicker);
		// 7:05 is stored as the zero-padded strings "07" and "05" and shown as "<everyday> 07:05".
		picker.setHour(7);
		picker.setMinute(5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("07", prefs().getString("remind_hours", ""));
		assertEquals("05", prefs().getString("remind_minutes", ""));
		assertEquals(activity.getString(R.string.everyday) + " 07:05", fragment.findPreference("setting_remindtime").getSummary());
		// The new alarm must fire at 07:05 local time and repeat every day. Its pending intent
		// must start PollingService.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(PollingService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void temporaryFilesAreCleared() throws Exception {
		File temporary = new File(mountStorage(), "SimpleFax/temporary");
		temporary.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(temporary, "page.jpg"))) {
			// 2048 bytes is 2048 / 1024 = 2.0 KB, the summary expected once the screen opens.
			out.write(new byte[2048]);
		}
		PrefFragment fragment = open();
		String sizeTitle = activity.getString(R.string.temporaryfilesize);
		assertEquals(sizeTitle + ": 2.0KB", fragment.findPreference("setting_cleartemporaryfiles").getSummary());
		click(fragment, "setting_cleartemporaryfiles");
		// Clearing finishes asynchronously, so the loop waits up to 200 rounds for the summary to
		// read 0B.
		for (int i = 0; i < 200 && !(sizeTitle + ": 0B").equals(fragment.findPreference("setting_cleartemporaryfiles").getSummary()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(sizeTitle + ": 0B", fragment.findPreference("setting_cleartemporaryfiles").getSummary());
		// The folder itself is removed, not just its file.
		assertFalse(temporary.exists());
	}

	@Test
	public void feedbackOpensMailApp() {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new android.content.pm.ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Compose";
		// A mail app registered for ACTION_SEND with type "plain/text" gives the feedback action a
		// target to pin the intent to.
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);
		PrefFragment fragment = open();
		click(fragment, "setting_feedback");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, which carries the target package, the recipient list
		// and a body containing "App : ".
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("org.example.mail", send.getPackage());
		assertArrayEquals(new String[]{"feedback@vendor.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("App : "));
	}

	@Test
	public void privacyPolicyOpensBrowser() {
		PrefFragment fragment = open();
		click(fragment, "setting_privacypolicy");
		Intent view = shadowOf(activity).getNextStartedActivity();
		// The privacy entry starts a plain view intent for the policy page, with no chooser.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://policy.example/privacy", view.getDataString());
	}

	@Test
	public void faqShowsAnswer() {
		PrefFragment fragment = open();
		click(fragment, "setting_faq");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_FaqTitle.class.getName(), next.getComponent().getClassName());
		Activity_FaqTitle faq = Robolectric.buildActivity(Activity_FaqTitle.class, next).setup().get();
		View row = ((ViewGroup) faq.findViewById(R.id.faq_list)).getChildAt(0);
		TextView answer = row.findViewById(R.id.faq_answer);
		assertEquals(View.GONE, answer.getVisibility());
		row.findViewById(R.id.faq_question).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(faq.getResources().getStringArray(R.array.faq_answers)[0], answer.getText().toString());
	}

	@Test
	public void rateDialogOpensStorePage() {
		mountStorage();
		// With isSend_first set, the main screen opens with the rating prompt.
		prefs().edit().putBoolean("isSend_first", true).commit();
		// mainScreen(null) grants permissions, sets up Activity_Main with no intent and runs its
		// posted work.
		Activity_Main main = mainScreen(null).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.reatescanocr), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.renreria.fax", store.getDataString());
		// The counter is read with a default of 1, and answering the prompt must leave 2 stored.
		assertEquals(2, prefs().getInt("ISSHOWRATE_NUMBER", 1));
	}
}
