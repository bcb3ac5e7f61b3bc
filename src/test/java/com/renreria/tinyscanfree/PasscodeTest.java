/*
 * Robolectric tests drive the passcode screens the way a user would. A click on the settings
 * screen's passcode preference starts the set screen or the change screen. The test builds that
 * screen from the captured intent, types into its fields and clicks, then checks the preference
 * keys "isSetPass" and "passcode" and the preference summary. Tests that need a passcode write
 * both keys with commit() before building any screen. The lock tests send the close-system-dialogs
 * broadcast with a reason and check which screen the main screen starts when it resumes.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.renreria.fax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.renreria.tinyscanfree.TestSupport.clickPreference;
import static com.renreria.tinyscanfree.TestSupport.context;
import static com.renreria.tinyscanfree.TestSupport.idle;
import static com.renreria.tinyscanfree.TestSupport.prefs;
import static com.renreria.tinyscanfree.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set, change and turn off the passcode; the lock on start and on return from home. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

	@Test
	public void setPasscodeFromSettings() {
		ActivityController<Activity_Setting> settings = Robolectric.buildActivity(Activity_Setting.class).setup();
		idle();
		// With no passcode stored, this click starts Activity_SetPass for a result with request
		// code 2. The captured request is used below both to build that screen and to hand its
		// result back.
		clickPreference(settings.get(), "setting_passcode");
		ShadowActivity.IntentForResult request = shadowOf(settings.get()).getNextStartedActivityForResult();
		assertEquals(Activity_SetPass.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(2, request.requestCode);

		// Settings is paused while the set screen is in front and resumed after the result
		// arrives, which is the order a real return goes through, so the summary is read after
		// settings has refreshed.
		settings.pause();
		Activity_SetPass setPass = Robolectric.buildActivity(Activity_SetPass.class, request.intent).setup().get();
		type(setPass, R.id.setpass_first, "2468");
		type(setPass, R.id.setpass_second, "2468");
		setPass.findViewById(R.id.setpass_ok).performClick();
		assertTrue(setPass.isFinishing());
		// Robolectric does not pass results between separately built activities, so the code the
		// set screen finished with is delivered to settings by hand.
		shadowOf(settings.get()).receiveResult(request.intent, shadowOf(setPass).getResultCode(), null);
		settings.resume();
		idle();

		assertTrue(prefs().getBoolean("isSetPass", false));
		assertEquals("2468", prefs().getString("passcode", null));
		assertEquals(context().getString(R.string.on), passcodeSummary(settings.get()));
	}

	@Test
	public void changeThenTurnOffPasscode() {
		// With a passcode already stored, the same preference starts Activity_ChangePass instead,
		// as openChangePass asserts.
		prefs().edit().putBoolean("isSetPass", true).putString("passcode", "1111").commit();
		ActivityController<Activity_Setting> settings = Robolectric.buildActivity(Activity_Setting.class).setup();
		idle();

		Activity_ChangePass change = openChangePass(settings.get(), "1111");
		type(change, R.id.changepass_first, "2222");
		type(change, R.id.changepass_second, "2222");
		change.findViewById(R.id.changepass_save).performClick();
		assertTrue(change.isFinishing());
		assertEquals(context().getString(R.string.passcodechanged_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("2222", prefs().getString("passcode", null));

		// Verifying with "2222" on a fresh change screen shows that the saved code took effect;
		// this second screen then turns the passcode off.
		Activity_ChangePass off = openChangePass(settings.get(), "2222");
		settings.pause();
		off.findViewById(R.id.changepass_turnoff).performClick();
		assertTrue(off.isFinishing());
		settings.resume();
		idle();
		assertFalse(prefs().getBoolean("isSetPass", true));
		// Turning off removes the passcode key itself, not just the flag.
		assertFalse(prefs().contains("passcode"));
		assertEquals(context().getString(R.string.off), passcodeSummary(settings.get()));
	}

	@Test
	public void lockOnStartOpensMainWithRightCode() {
		prefs().edit().putBoolean("isSetPass", true).putString("passcode", "1357").commit();
		Activity_Start start = Robolectric.buildActivity(Activity_Start.class).setup().get();
		// With a passcode stored, the entry screen starts Activity_Login and finishes itself, so
		// leaving the login screen cannot fall back to it.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		Activity_Login login = Robolectric.buildActivity(Activity_Login.class, next).setup().get();
		type(login, R.id.passcode_edittext, "1357");
		login.findViewById(R.id.passcode_ok).performClick();
		assertEquals(Activity_Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void lockOnReturnFromHome() {
		prefs().edit().putBoolean("isSetPass", true).putString("passcode", "8642").commit();
		ActivityController<Activity_Main> main = mainScreen();
		// Pause and stop come before the broadcast, and restart and resume come after it, matching
		// what the app goes through when the user presses home and comes back.
		main.pause().stop();
		closeSystemDialogs("homekey");
		main.restart().resume();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Activity_HomeBack.class.getName(), next.getComponent().getClassName());

		// Entering the stored code closes the lock screen and uncovers main.
		Activity_HomeBack lock = Robolectric.buildActivity(Activity_HomeBack.class, next).setup().get();
		type(lock, R.id.passcode_edittext, "8642");
		lock.findViewById(R.id.passcode_ok).performClick();
		assertTrue(lock.isFinishing());
	}

	@Test
	public void wrongPasscodesAndBackAreRefused() {
		prefs().edit().putBoolean("isSetPass", true).putString("passcode", "1234").commit();
		String wrong = context().getString(R.string.wrongpasscode_tip);

		// With mismatched entries, the toast shows, only the second field is cleared, the screen
		// stays open and the stored "1234" is untouched.
		Activity_SetPass setPass = Robolectric.buildActivity(Activity_SetPass.class).setup().get();
		type(setPass, R.id.setpass_first, "5555");
		type(setPass, R.id.setpass_second, "5556");
		setPass.findViewById(R.id.setpass_ok).performClick();
		assertEquals(context().getString(R.string.passcodesdonotmatch_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(setPass, R.id.setpass_second));
		assertFalse(setPass.isFinishing());
		assertEquals("1234", prefs().getString("passcode", null));

		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.passcode_edittext, "4321");
		login.findViewById(R.id.passcode_ok).performClick();
		assertEquals(wrong, ShadowToast.getTextOfLatestToast());
		assertEquals("", text(login, R.id.passcode_edittext));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		// A wrong current code keeps the new-passcode fields hidden and clears the entry.
		Activity_ChangePass change = Robolectric.buildActivity(Activity_ChangePass.class).setup().get();
		type(change, R.id.changepass_current, "0000");
		change.findViewById(R.id.changepass_verify).performClick();
		assertEquals(View.GONE, change.findViewById(R.id.changepass_newlayout).getVisibility());
		assertEquals("", text(change, R.id.changepass_current));
		// Three toasts so far: the mismatch, the login refusal and this screen's refusal.
		assertEquals(3, ShadowToast.shownToastCount());

		Activity_HomeBack lock = Robolectric.buildActivity(Activity_HomeBack.class).setup().get();
		// Both down and up are sent, as a real key press does; the lock screen ignores back, so it
		// cannot be skipped.
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(lock.isFinishing());
	}

	@Test
	public void onlyHomeAndRecentAppsSetTheHomeFlag() {
		prefs().edit().putBoolean("isSetPass", true).putString("passcode", "1234").commit();
		MyApplication app = MyApplication.getApplication(context());
		ActivityController<Activity_Main> main = mainScreen();
		String[] reasons = {"homekey", "recentapps", "globalactions", null};
		for (String reason : reasons) {
			// Only "homekey" and "recentapps" should lock; "globalactions" and a null extra must
			// not. For "homekey", locks is true, the flag reads true after the broadcast, resume
			// starts Activity_HomeBack, and the flag is false again afterwards.
			boolean locks = reason != null && !reason.equals("globalactions");
			// Each round pauses before the broadcast and resumes after it, so the flag the
			// broadcast sets is consumed by that same resume.
			main.pause();
			closeSystemDialogs(reason);
			assertEquals(reason, locks, app.isHomePress());
			main.resume();
			Intent next = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(reason, locks, next != null && next.getComponent().getClassName().equals(Activity_HomeBack.class.getName()));
			// The flag is cleared on resume whether or not a lock was started, so every round
			// begins from false.
			assertFalse(app.isHomePress());
		}
	}

	private ActivityController<Activity_Main> mainScreen() {
		// Opening main must start nothing, so any activity started later can only come from the
		// lock on resume.
		ActivityController<Activity_Main> main = TestSupport.mainScreen(null);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		return main;
	}

	private void closeSystemDialogs(String reason) {
		// idle() runs pending work so the app has handled the broadcast before the caller checks
		// the flag.
		context().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
		idle();
	}

	private Activity_ChangePass openChangePass(Activity settings, String current) {
		// This works only with a passcode already stored. A visible new-passcode layout after
		// verify shows the current code was accepted, and the screen is returned ready for new
		// entries or turn-off.
		clickPreference(settings, "setting_passcode");
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(Activity_ChangePass.class.getName(), next.getComponent().getClassName());
		Activity_ChangePass change = Robolectric.buildActivity(Activity_ChangePass.class, next).setup().get();
		type(change, R.id.changepass_current, current);
		change.findViewById(R.id.changepass_verify).performClick();
		assertEquals(View.VISIBLE, change.findViewById(R.id.changepass_newlayout).getVisibility());
		return change;
	}

	private CharSequence passcodeSummary(Activity settings) {
		// The settings screen hosts its PreferenceFragment in linearlayout_fragment; the tests
		// compare this summary with the "on" and "off" strings.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.linearlayout_fragment);
		return fragment.findPreference("setting_passcode").getSummary();
	}

	/**
	 * Sets the text directly, so the field's text watchers run but no key events are sent.
	 */
	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
