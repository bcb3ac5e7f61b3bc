/*
 * Drives the account screens under Robolectric. Each test starts real activities, clicks their
 * buttons or preferences, and runs queued work with idle(). It then checks toasts, dialogs, shared
 * preferences, database values fetched through read(), and which activity is started next. Every
 * test begins signed out, and each activity opened through start is closed after the test, so no
 * signed-in user or live screen carries into the next test. The helpers hold the shared steps:
 * start builds a screen and keeps its controller, account leaves an existing account behind with
 * no one signed in, and type fills and submits the login form from a clean toast state.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.renreria.fax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.renreria.tinyscanfree.TestSupport.clickPreference;
import static com.renreria.tinyscanfree.TestSupport.context;
import static com.renreria.tinyscanfree.TestSupport.idle;
import static com.renreria.tinyscanfree.TestSupport.prefs;
import static com.renreria.tinyscanfree.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, sign in, Google sign-in, reset password and sign out, and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Controllers of every activity opened through start, kept so close can shut each one down
	 * after the test.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void signedOut() {
		// Signing out before each test stops a user left by an earlier test from making a sign-in
		// or sign-up look already done; idle then runs whatever the sign-out queued.
		FirebaseAuth.getInstance().signOut();
		idle();
	}

	@After
	public void close() {
		// Closing a controller takes its activity through pause, stop and destroy, so no screen
		// from this test stays alive into the next one.
		for (ActivityController<?> controller : controllers) {
			controller.close();
		}
	}

	/**
	 * Sign-up from settings. Settings opens the login screen for result with code 888. The
	 * register button (loginbutton2) must create the user, set isLogin, store the uid, copy the
	 * local check-in flag to the database, and finish with result 999.
	 */
	@Test
	public void signUpFromSettingsRecordsTheUser() {
		// The local check-in flag is set to 2 up front so the test can see that same value copied
		// under user_isfirstcheckin for the new uid.
		prefs().edit().putInt("isfirst_checkin", 2).commit();
		Activity settings = start(Activity_Setting.class, null);
		clickPreference(settings, "setting_signinregister");
		idle();
		// Robolectric records the intent that settings passed to startActivityForResult but does
		// not launch it, so the test builds LoginActivity from that intent itself.
		ShadowActivity.IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(888, forResult.requestCode);
		Activity login = start(LoginActivity.class, forResult.intent);

		type(login, "tacct.new@example.com", "secret1", R.id.loginbutton2);

		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		assertEquals(login.getString(R.string.registrationaccountissuccessful), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getBoolean("isLogin", false));
		assertEquals(uid, prefs().getString("currentuseruid", ""));
		assertEquals(2, read("user_isfirstcheckin", uid, Object.class));
		assertTrue(login.isFinishing());
		assertEquals(999, shadowOf(login).getResultCode());

		// The 999 result is fed back to settings by hand. Settings must show a credit-sync
		// progress dialog, close it once idle runs, and show the success toast.
		shadowOf(settings).receiveResult(forResult.intent, 999, null);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.synchcreditspleasewait), shadowOf((ProgressDialog) wait).getMessage().toString());
		idle();
		assertFalse(wait.isShowing());
		assertEquals(settings.getString(R.string.creditssyncsuccess), ShadowToast.getTextOfLatestToast());

		// After the sync, a later write of 30 under user/<uid> must raise no toast, so the sync
		// reacts once and not to later changes.
		ShadowToast.reset();
		FirebaseDatabase.getInstance().getReference("user").child(uid).setValue(30);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/**
	 * Sign-in from the start screen. Prefs claim another uid that holds 40 page credits and 50
	 * bought credits. After the sign-in, both counters must read 0 and currentuseruid must hold
	 * the new user's uid.
	 */
	@Test
	public void signInFromStartGoesToMainAndResetsOtherAccountsCredits() {
		account("tacct.in@example.com", "secret2");
		prefs().edit().putBoolean("isLogin", true).putString("currentuseruid", "someone-else")
				.putInt("currnetCredits_page", 40).putInt("Total_buy_credits", 50).commit();
		Activity startScreen = start(Activity_Start.class, null);
		Activity login = start(LoginActivity.class, shadowOf(startScreen).getNextStartedActivity());

		// The spaces around the email check that it is trimmed before sign-in. The -1 defaults in
		// the getInt checks below tell a missing key apart from a stored 0.
		type(login, " tacct.in@example.com ", "secret2", R.id.loginbutton1);

		assertEquals(login.getString(R.string.loginsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), prefs().getString("currentuseruid", ""));
		assertEquals(0, prefs().getInt("currnetCredits_page", -1));
		assertEquals(0, prefs().getInt("Total_buy_credits", -1));
		assertEquals(Activity_Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/**
	 * Google sign-in. The button starts the account chooser with request code 10000. A
	 * RESULT_CANCELED reply with no data must end in the failure toast, with no current user and
	 * the login screen still open.
	 */
	@Test
	public void googleSignInWithoutAccountFails() {
		Activity login = start(LoginActivity.class, null);
		login.findViewById(R.id.loginbutton_googleaccount).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(10000, chooser.requestCode);

		shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		idle();

		assertEquals(login.getString(R.string.googleaccountloginfailed), ShadowToast.getTextOfLatestToast());
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertFalse(login.isFinishing());
	}

	/**
	 * Reset password. The email is typed with a trailing space, and the dialog message is expected
	 * to carry it untrimmed between resetlink and the comma before pleasepaycheck.
	 */
	@Test
	public void resetPasswordFromLoginSaysTheMailWasSent() {
		account("tacct.reset@example.com", "secret3");
		Activity login = start(LoginActivity.class, null);
		login.findViewById(R.id.resetpassword_textview).performClick();
		Activity reset = start(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity());

		((EditText) reset.findViewById(R.id.resetpassword_email_edittexte)).setText("tacct.reset@example.com ");
		reset.findViewById(R.id.resetpassword_button).performClick();
		idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reset.getString(R.string.resetpassword), shadowOf(dialog).getTitle().toString());
		assertEquals(reset.getString(R.string.resetlink) + " tacct.reset@example.com , " + reset.getString(R.string.pleasepaycheck),
				shadowOf(dialog).getMessage().toString());
		// Pressing the dialog's positive button must close the reset screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(reset.isFinishing());
	}

	/**
	 * Sign-out from settings. The account is signed in so the sign-out preference shows its email
	 * as the summary. Confirming the dialog must sign out, zero the page credits, start
	 * LoginActivity and finish settings.
	 */
	@Test
	public void signOutFromSettingsClearsTheUser() {
		account("tacct.out@example.com", "secret4");
		// No idle follows this sign-in call; the test relies on the idle calls before the summary
		// is read.
		FirebaseAuth.getInstance().signInWithEmailAndPassword("tacct.out@example.com", "secret4");
		prefs().edit().putBoolean("isLogin", true).putInt("currnetCredits_page", 25).commit();
		Activity settings = start(Activity_Setting.class, null);
		Preference signOut = clickPreference(settings, "setting_signout");
		idle();
		assertEquals("tacct.out@example.com", signOut.getSummary().toString());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.areyouexitaccount), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertEquals(0, prefs().getInt("currnetCredits_page", -1));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	/**
	 * Login checks run in a fixed order. With no network, the no-internet toast wins even over a
	 * malformed email. Once online, a malformed email is refused before the password, and a
	 * password of only spaces is refused. A wrong password, registering an email that already
	 * exists, and registering with a three-letter password all give the same
	 * invalidloginparameters toast.
	 */
	@Test
	public void signInChecksRunInOrderAndBadCredentialsAreRefused() {
		account("tacct.rules@example.com", "secret5");
		Activity login = start(LoginActivity.class, null);
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network info is saved so it can be put back after the offline step.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A DISCONNECTED wifi NetworkInfo makes the activity see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		type(login, "not an email", "", R.id.loginbutton1);
		assertEquals(login.getString(R.string.notinternet), ShadowToast.getTextOfLatestToast());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		type(login, "not an email", "", R.id.loginbutton1);
		assertEquals(login.getString(R.string.email1invalid), ShadowToast.getTextOfLatestToast());
		type(login, "tacct.rules@example.com", "   ", R.id.loginbutton1);
		assertEquals(login.getString(R.string.password1), ShadowToast.getTextOfLatestToast());

		String refused = login.getString(R.string.invalidloginparameters);
		type(login, "tacct.rules@example.com", "wrong5", R.id.loginbutton1);
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		type(login, "tacct.rules@example.com", "other5", R.id.loginbutton2);
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		type(login, "tacct.short@example.com", "abc", R.id.loginbutton2);
		assertEquals(refused, ShadowToast.getTextOfLatestToast());

		// None of the refused attempts may leave a user signed in, set isLogin, or close the login
		// screen.
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertFalse(prefs().getBoolean("isLogin", false));
		assertFalse(login.isFinishing());
	}

	/**
	 * Runs setup (create, start, resume) on the activity with the given intent, which may be null.
	 * It keeps the controller for close and runs queued work before handing back the activity.
	 */
	private Activity start(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** An existing account, signed out again. */
	private void account(String email, String password) {
		// Creating a user also signs it in, so signOut follows to leave only the account behind;
		// idle runs both queued steps.
		FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
		FirebaseAuth.getInstance().signOut();
		idle();
	}

	private void type(Activity login, String email, String password, int button) {
		// Earlier toasts are cleared first, so getTextOfLatestToast afterwards shows only what
		// this click produced, or null if it showed nothing.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(button).performClick();
		idle();
	}
}
