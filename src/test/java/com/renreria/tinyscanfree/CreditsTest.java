/*
 * Tests earning, exchanging and buying fax credits through the settings screen and the credit shop
 * under Robolectric. Each test signs in a fresh random account, stores its uid in currentuseruid,
 * and compares local preferences with the values read back from the database under that uid.
 * Check-in does not finish within a single idle, so checkIn polls until a next screen or a toast
 * appears. Purchases depend on the static PurchasingService.paid flag, which the shop test sets
 * and always resets.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.renreria.fax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import billing.PurchasingService;

import static com.renreria.tinyscanfree.TestSupport.click;
import static com.renreria.tinyscanfree.TestSupport.idle;
import static com.renreria.tinyscanfree.TestSupport.mountStorage;
import static com.renreria.tinyscanfree.TestSupport.prefs;
import static com.renreria.tinyscanfree.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

	/**
	 * Settings activity from the latest open call; checkIn and the assertions use it for strings
	 * and started intents.
	 */
	private Activity_Setting activity;

	/**
	 * A random address on each call keeps tests from colliding with an existing account. Creating
	 * the user also signs it in, so its uid can be read right away.
	 */
	private String signIn() {
		FirebaseAuth.getInstance().createUserWithEmailAndPassword("tset-" + UUID.randomUUID() + "@example.com", "secret1");
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		prefs().edit().putString("currentuseruid", uid).commit();
		return uid;
	}

	/**
	 * Builds a new Activity_Setting on each call and returns the preference fragment held in
	 * linearlayout_fragment.
	 */
	private PrefFragment open() {
		activity = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		idle();
		return (PrefFragment) activity.getFragmentManager().findFragmentById(R.id.linearlayout_fragment);
	}

	/**
	 * Polls at most 200 times, 50 ms apart (about 10 seconds), running queued work each round,
	 * until settings starts an activity or a toast shows. It returns null when only a toast
	 * appeared or time ran out. The toast reset first keeps an older toast from ending the wait
	 * early.
	 */
	private Intent checkIn(PrefFragment fragment) throws InterruptedException {
		ShadowToast.reset();
		click(fragment, "setting_checkinearncredit");
		Intent next = null;
		for (int i = 0; i < 200 && next == null && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/**
	 * Today's date in yyyy-MM-dd form with the US locale, the form the tests expect in currentDate
	 * and current_checkin_Date.
	 */
	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * First check-in of a new account. It must give 5 credits, record today both locally and in
	 * the database, set user_isfirstcheckin to "2", write checkin.txt to storage, and open the
	 * earned page with the first-time message for 5.
	 */
	@Test
	public void firstDailyCheckInEarnsFiveCredits() throws Exception {
		File storage = mountStorage();
		String uid = signIn();
		Intent next = checkIn(open());
		assertEquals(Activity_EarnedCreditPage.class.getName(), next.getComponent().getClassName());
		assertEquals(today(), prefs().getString("currentDate", ""));
		assertEquals(5, prefs().getInt("currnetCredits_page", 0));
		assertEquals(today(), read("current_checkin_Date", uid, String.class));
		assertEquals("2", read("user_isfirstcheckin", uid, String.class));
		assertEquals("5", read("user", uid, String.class));
		assertTrue(new File(storage, ".SimpleFaxData/checkin.txt").exists());
		Activity_EarnedCreditPage page = Robolectric.buildActivity(Activity_EarnedCreditPage.class, next).setup().get();
		assertEquals(page.getString(R.string.earnedcredit_first, 5), ((TextView) page.findViewById(R.id.earnedcredit_message)).getText().toString());
	}

	/**
	 * The stored date is old and the first check-in is already done (flag 2). Check-in sets
	 * earnedcredit_page to 3 and moves the balance from 7 to 8. A second check-in on the same day
	 * opens nothing, shows todayhasbeen, and leaves 8 both locally and in the database.
	 */
	@Test
	public void checkInCountsOncePerDay() throws Exception {
		mountStorage();
		String uid = signIn();
		prefs().edit().putString("currentDate", "2001-01-01").putInt("isfirst_checkin", 2).putInt("currnetCredits_page", 7).commit();
		PrefFragment fragment = open();
		Intent next = checkIn(fragment);
		assertEquals(Activity_EarnedCreditPage.class.getName(), next.getComponent().getClassName());
		assertEquals(3, prefs().getInt("earnedcredit_page", 0));
		assertEquals(8, prefs().getInt("currnetCredits_page", 0));
		assertNull(checkIn(fragment));
		assertEquals(activity.getString(R.string.todayhasbeen), ShadowToast.getTextOfLatestToast());
		assertEquals(8, prefs().getInt("currnetCredits_page", 0));
		assertEquals("8", read("user", uid, String.class));
	}

	/**
	 * With no rewarded video loaded, the watch-video preference only shows a toast, and the
	 * fractional total stays at "0.5".
	 */
	@Test
	public void rewardedVideoNotReadyEarnsNothing() {
		signIn();
		prefs().edit().putString("checkinandwatchvideo_total", "0.5").commit();
		click(open(), "setting_watchvideoearncredit");
		assertEquals(activity.getString(R.string.toinitializethevideo), ShadowToast.getTextOfLatestToast());
		assertEquals("0.5", prefs().getString("checkinandwatchvideo_total", ""));
	}

	/**
	 * Exchange moves only the whole part of the fractional total. From 2.5, 2 credits move and 0.5
	 * stays, so the balance goes from 10 to 12. The balance, the exchanged total and the remainder
	 * are written to the database, and the preference summary shows the remainder.
	 */
	@Test
	public void exchangeMovesWholeCreditsToBalance() {
		String uid = signIn();
		prefs().edit().putBoolean("new_user_2.0", true).putString("checkinandwatchvideo_total", "2.5").putInt("currnetCredits_page", 10).commit();
		PrefFragment fragment = open();
		click(fragment, "setting_exchangecredit");
		assertEquals("Exchange 2 credits success, current credit balance 12 credits",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("0.5", prefs().getString("checkinandwatchvideo_total", ""));
		assertEquals(12, prefs().getInt("currnetCredits_page", 0));
		assertEquals("12", read("user", uid, String.class));
		assertEquals("2", read("user_total_exchange_credits", uid, String.class));
		assertEquals("0.5", read("user_checkinAndWatchVideoEarncredit", uid, String.class));
		assertTrue(fragment.findPreference("setting_exchangecredit").getSummary().toString().contains("(0.5 Credits)"));
	}

	/**
	 * Below one whole credit (0.5), exchange only shows the creditequalto1 toast. Signed out with
	 * 1.5, it instead asks the user to register or sign in and changes nothing, and the prompt's
	 * positive button opens LoginActivity.
	 */
	@Test
	public void exchangeNeedsOneCreditAndASignedInUser() {
		signIn();
		prefs().edit().putBoolean("new_user_2.0", true).putString("checkinandwatchvideo_total", "0.5").putInt("currnetCredits_page", 3).commit();
		PrefFragment fragment = open();
		click(fragment, "setting_exchangecredit");
		assertEquals(activity.getString(R.string.creditequalto1), ShadowToast.getTextOfLatestToast());
		assertEquals("0.5", prefs().getString("checkinandwatchvideo_total", ""));
		FirebaseAuth.getInstance().signOut();
		prefs().edit().putString("checkinandwatchvideo_total", "1.5").commit();
		fragment = open();
		click(fragment, "setting_exchangecredit");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tipszhuceanddengluaccount), shadowOf(prompt).getMessage().toString());
		assertEquals("1.5", prefs().getString("checkinandwatchvideo_total", ""));
		assertEquals(3, prefs().getInt("currnetCredits_page", 0));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * In the shop, an unpaid 100-credit pack shows iapcredits_notcompleted and leaves the balance
	 * at 20. With paid set, the 300-credit pack raises the balance to 320 in prefs, on screen and
	 * in the database.
	 */
	@Test
	public void buyCreditsOnlyWhenPaid() {
		String uid = signIn();
		prefs().edit().putInt("currnetCredits_page", 20).commit();
		Activity_IapCredits shop = Robolectric.buildActivity(Activity_IapCredits.class).setup().get();
		TextView balance = shop.findViewById(R.id.iapcredits_balance);
		shop.findViewById(R.id.iapcredits_pack100).performClick();
		idle();
		assertEquals(shop.getString(R.string.iapcredits_notcompleted), ShadowToast.getTextOfLatestToast());
		assertEquals(20, prefs().getInt("currnetCredits_page", 0));
		assertEquals(shop.getString(R.string.iapcredits_balance, 20), balance.getText().toString());
		// paid is static and shared by every test, so finally clears it even if the click throws,
		// and later purchases stay unpaid.
		PurchasingService.paid = true;
		try {
			shop.findViewById(R.id.iapcredits_pack300).performClick();
			idle();
		} finally {
			PurchasingService.paid = false;
		}
		assertEquals(320, prefs().getInt("currnetCredits_page", 0));
		assertEquals(shop.getString(R.string.iapcredits_balance, 320), balance.getText().toString());
		assertEquals("320", read("user", uid, String.class));
	}
}
