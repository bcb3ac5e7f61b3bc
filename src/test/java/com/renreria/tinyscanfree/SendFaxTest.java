/*
 * Drives fax sending end to end under Robolectric. Each test first seeds a signed-in user and
 * credits with signIn, or records a fax as already handed to the fax service with sendingFax. It
 * then runs Activity_Sendto or Activity_Main and checks the local fax records, the credits in both
 * the preferences and the online database, notifications and list rows. Background work is awaited
 * by loops that sleep 50 ms and run the main looper's queued tasks for up to 200 rounds, so a
 * stuck send fails after about ten seconds instead of hanging. The credit figures follow one rule:
 * a fax costs its page count times a per-country rate, and a failed fax is refunded once.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ListView;

import com.appxy.tools.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.phaxio.resources.Fax;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.fax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.renreria.tinyscanfree.TestSupport.chooseCountry;
import static com.renreria.tinyscanfree.TestSupport.context;
import static com.renreria.tinyscanfree.TestSupport.darkPixels;
import static com.renreria.tinyscanfree.TestSupport.grantPermissions;
import static com.renreria.tinyscanfree.TestSupport.idle;
import static com.renreria.tinyscanfree.TestSupport.prefs;
import static com.renreria.tinyscanfree.TestSupport.read;
import static com.renreria.tinyscanfree.TestSupport.rowText;
import static com.renreria.tinyscanfree.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a fax from Activity_Sendto, following its status and receipt in Activity_Main. */
@RunWith(RobolectricTestRunner.class)
public class SendFaxTest {

	@Test
	public void sendFax() throws Exception {
		// The user starts with 100 credits, so the cost asserted later can be read off the
		// balance.
		String uid = signIn(100);
		File dir = new File(TestSupport.mountStorage(), "SimpleFax/picture");
		MyApplication app = MyApplication.getApplication(context());
		// The send screen takes its pages from this list on the application object; clearing it
		// leaves only the two files added here.
		app.filePathList.clear();
		app.filePathList.add(TestSupport.pagePhoto(new File(dir, "page1.jpg"), 600, 800).getPath());
		// One photo page plus a two-page PDF makes the three pages that the fax service must
		// report below.
		app.filePathList.add(TestSupport.pdf(new File(dir, "doc.pdf"), 2).getPath());

		ActivityController<Activity_Sendto> controller = Robolectric.buildActivity(Activity_Sendto.class).setup();
		Activity_Sendto sendto = controller.get();
		idle();
		// The credits label shows the balance seeded by signIn.
		assertEquals("100 credits", text(sendto, R.id.sendto_credits_textview));
		((EditText) sendto.findViewById(R.id.sendto_number_edittext)).setText("2125550123");
		((EditText) sendto.findViewById(R.id.sendto_recipient_edittext)).setText("NY Office");
		sendto.findViewById(R.id.gosendto).performClick();
		// A successful send ends by finishing the activity, so the loop waits for isFinishing.
		// Each round sleeps 50 ms and then runs posted main-thread work, for at most 200 rounds.
		for (int i = 0; i < 200 && !sendto.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}
		// The latest toast is put in the message, so a refused send shows the app's own reason.
		assertTrue("not sent: " + ShadowToast.getTextOfLatestToast(), sendto.isFinishing());
		controller.destroy();

		// Exactly one record means the click stored the fax once.
		List<FaxInfoDao> faxes = app.getDateBaseUtil().getAllFaxInfoData();
		assertEquals(1, faxes.size());
		FaxInfoDao fax = faxes.get(0);
		// Status 1 is the value sendingFax also writes for a fax that has been handed over and not
		// yet settled.
		assertEquals(1, fax.getStatus());
		// Three pages at 10 credits a page give 30, and 100 - 30 = 70 must appear in both the
		// preferences and the online database.
		assertEquals(30, fax.getCost());
		assertEquals("NY Office", fax.getRecipient());
		assertEquals(70, prefs().getInt("currnetCredits_page", 0));
		assertEquals(70, (int) read("user", uid, Integer.class));
		// The fax is fetched back from the service by the id stored in the record. The three-page
		// count shows the PDF's pages were sent one by one, and the number gained the +1 default
		// dialing code.
		Fax sent = app.getPhaxio().fax.retrieve(Integer.parseInt(fax.getFaxid()));
		assertEquals(3, sent.pageCount);
		assertEquals("+12125550123", sent.recipients.get(0).phoneNumber);
	}

	@Test
	public void followStatus() throws Exception {
		// A balance of 50 is seeded; sendingFax does not deduct the costs of 10, so only refunds
		// move it.
		String uid = signIn(50);
		MyApplication app = MyApplication.getApplication(context());
		FaxInfoDao delivered = sendingFax(app, "2125550123", 10);
		// The service rejects "12", which yields the invalidNumber error checked below.
		FaxInfoDao failed = sendingFax(app, "12", 10);

		ActivityController<Activity_Main> controller = startMain();
		// Pausing moves the main screen out of the foreground before the status updates arrive.
		// The loop then waits until two notifications, one per fax, are posted.
		controller.pause();
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().size() < 2; i++) {
			Thread.sleep(50);
			idle();
		}
		// One more pass runs work posted after the second notification, such as the label and
		// database updates.
		idle();
		assertEquals(4, statusOf(app, delivered));
		assertEquals(2, statusOf(app, failed));
		assertEquals("invalidNumber :  Not a valid fax number", find(app, failed).getErrormessage());
		// Only the failed fax is refunded: 50 + 10 = 60. The delivered fax keeps its cost.
		assertEquals(60, prefs().getInt("currnetCredits_page", 0));
		assertEquals(60, (int) read("user", uid, Integer.class));
		// The main screen's label format ends with a space, so the exact string is "60 ".
		assertEquals("60 ", text(controller.get(), R.id.main_credits_textview));
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(2, notifications.size());
		// At least one notification carries the success title. The other belongs to the failed
		// fax.
		assertTrue(titles(notifications).contains(context().getString(R.string.successful)));
	}

	@Test
	public void failedFaxIsRefundedOnce() throws Exception {
		String uid = signIn(50);
		MyApplication app = MyApplication.getApplication(context());
		FaxInfoDao failed = sendingFax(app, "12", 15);

		// two main screens (the app opened again) both poll the same sending fax
		ListView first = startMain().get().findViewById(R.id.faxhistory_listview);
		// Both screens run their own polling of the same sending fax, so the refund could be
		// applied twice.
		ListView second = startMain().get().findViewById(R.id.faxhistory_listview);
		String failedText = context().getString(R.string.failed);
		// The loop waits until row 0 of both lists shows the failed text. The rows are rebuilt
		// from each adapter on every check.
		for (int i = 0; i < 200 && !(failedText.equals(rowText(first, 0, R.id.row_faxinfo_status)) && failedText.equals(rowText(second, 0, R.id.row_faxinfo_status))); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(failedText, rowText(first, 0, R.id.row_faxinfo_status));
		assertEquals(failedText, rowText(second, 0, R.id.row_faxinfo_status));
		assertEquals(2, statusOf(app, failed));
		// A single refund gives 50 + 15 = 65; applying it twice would give 80.
		assertEquals(65, prefs().getInt("currnetCredits_page", 0));
		assertEquals(65, (int) read("user", uid, Integer.class));
	}

	@Test
	public void viewReceipt() throws Exception {
		// With zero credits, the receipt path depends on no balance.
		signIn(0);
		MyApplication app = MyApplication.getApplication(context());
		FaxInfoDao fax = sendingFax(app, "2125550123", 10);
		// Status 4 is the value followStatus expects for a delivered fax; writing it straight to
		// the database lets the main screen treat the fax as finished.
		fax.setStatus(4);
		app.getDateBaseUtil().updateFaxInfoData(fax);

		// visible() attaches the window, so the list has a live adapter and dialogs can be shown.
		Activity_Main main = startMain().visible().get();
		ListView list = main.findViewById(R.id.faxhistory_listview);
		// The long-click listener is called directly for row 0 with no view, then the fourth menu
		// entry is chosen.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent next = null;
		// Building the receipt runs in the background, so the loop polls for the activity the main
		// screen starts.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			idle();
			next = shadowOf(main).getNextStartedActivity();
		}
		// The receipt file is named from the fax id and the dialed number with its "1" prefix,
		// under SimpleFax/receipt.
		File receipt = new File(TestSupport.mountStorage(), "SimpleFax/receipt/" + fax.getFaxid() + "_12125550123.jpg");
		assertEquals(receipt.getPath(), next.getStringExtra("IMAGEPATH"));
		Bitmap image = BitmapFactory.decodeStream(new FileInputStream(receipt));
		// The receipt image is 1000 pixels wide whatever the page size. More than 500 sampled dark
		// pixels show that text was drawn on it.
		assertEquals(1000, image.getWidth());
		assertTrue(darkPixels(image) > 500);
		// The viewer is started with the very intent the main screen sent, so its title comes from
		// that intent's extras.
		ShowImage_Activity viewer = Robolectric.buildActivity(ShowImage_Activity.class, next).setup().get();
		assertEquals(context().getString(R.string.faxreceipt), text(viewer, R.id.showimage_title));
	}

	@Test
	public void creditsPerPageByCountryAndRefusedSends() throws Exception {
		// Signing out leaves no user, so the first send attempt must be refused with a login
		// prompt.
		FirebaseAuth.getInstance().signOut();
		File dir = new File(TestSupport.mountStorage(), "SimpleFax/picture");
		MyApplication app = MyApplication.getApplication(context());
		app.filePathList.clear();
		app.filePathList.add(TestSupport.pagePhoto(new File(dir, "page1.jpg"), 300, 400).getPath());
		app.filePathList.add(TestSupport.pagePhoto(new File(dir, "page2.jpg"), 300, 400).getPath());

		ActivityController<Activity_Sendto> controller = Robolectric.buildActivity(Activity_Sendto.class).setup();
		Activity_Sendto sendto = controller.get();
		// Two pages at the default rate of 10 credits a page need 20, and Canada uses the same
		// rate.
		assertEquals("Need 20 credits", text(sendto, R.id.sendto_totalcredits));
		chooseCountry(sendto, "Canada +1");
		assertEquals("Need 20 credits", text(sendto, R.id.sendto_totalcredits));
		chooseCountry(sendto, "Mexico +52");
		// Mexico's rate is 15 a page: 2 × 15 = 30.
		assertEquals("Need 30 credits", text(sendto, R.id.sendto_totalcredits));
		((EditText) sendto.findViewById(R.id.sendto_number_edittext)).setText("5512345678");

		sendto.findViewById(R.id.gosendto).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.tipszhuceanddengluaccount), shadowOf(prompt).getMessage());
		// The positive button of the login prompt must open LoginActivity.
		prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(sendto).getNextStartedActivity().getComponent().getClassName());

		signIn(20);
		// Pausing and resuming makes the screen pick up the new sign-in and its 20 credits.
		controller.pause().resume();
		idle();
		sendto.findViewById(R.id.gosendto).performClick();
		AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
		// A balance of 20 is below the 30 needed, so the purchase prompt appears instead of a
		// send.
		assertEquals(context().getString(R.string.yourcurrentcreditsnotenough), shadowOf(purchase).getMessage());
		purchase.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Activity_IapCredits.class.getName(), shadowOf(sendto).getNextStartedActivity().getComponent().getClassName());
		// A refused send leaves no fax record and the balance unchanged.
		assertTrue(app.getDateBaseUtil().getAllFaxInfoData().isEmpty());
		assertEquals(20, prefs().getInt("currnetCredits_page", 0));
	}

	private static String signIn(int credits) {
		FirebaseAuth auth = FirebaseAuth.getInstance();
		// A fresh address per call, made unique by nanoTime, keeps account creation from failing
		// on a duplicate within one run.
		auth.createUserWithEmailAndPassword("tsend" + System.nanoTime() + "@example.com", "secret1");
		String uid = auth.getCurrentUser().getUid();
		// The signed-in state, the user id and the balance go into the preferences the app reads,
		// committed synchronously.
		prefs().edit().putBoolean("isLogin", true).putString("currentuseruid", uid).putInt("currnetCredits_page", credits).commit();
		// The same balance is written under user/<uid> in the online database, so the later reads
		// of both places can be compared.
		FirebaseDatabase.getInstance().getReference("user").child(uid).setValue(credits);
		return uid;
	}

	/** A fax handed to the fax service and recorded as sending, as Activity_Sendto leaves it. */
	private static FaxInfoDao sendingFax(MyApplication app, String number, int cost) throws Exception {
		// The file name includes the number, so two faxes in one test get separate photos.
		File page = TestSupport.pagePhoto(new File(TestSupport.mountStorage(), "SimpleFax/picture/p" + number + ".jpg"), 300, 400);
		Map<String, Object> params = new HashMap<>();
		// The fax service client takes recipients and files as lists under the "to[]" and "file[]"
		// keys; the number gets the +1 prefix.
		params.put("to[]", Collections.singletonList("+1" + number));
		params.put("file[]", Collections.singletonList(page));
		FaxInfoDao fax = new FaxInfoDao();
		// The id returned by the service is stored as text, and sendFax later parses it back to
		// retrieve the fax.
		fax.setFaxid("" + app.getPhaxio().fax.create(params).getId());
		fax.setDate(Utils.getDate_new231(new Date()));
		fax.setStatus(1);
		fax.setTittle("1");
		fax.setNumber(number);
		fax.setRecipient("Office " + number);
		fax.setPages(1);
		fax.setCost(cost);
		fax.setFolderID(0);
		fax.setPath(page.getPath() + "*");
		// The insert returns the new row's key, which becomes the uuid that find later matches on.
		fax.setUuid(app.getDateBaseUtil().insertFaxInfoData(fax).intValue());
		return fax;
	}

	private static ActivityController<Activity_Main> startMain() {
		grantPermissions();
		// Unlike TestSupport.mainScreen, this neither makes the activity visible nor runs posted
		// work; callers idle themselves.
		return Robolectric.buildActivity(Activity_Main.class).create().start().postCreate(null).resume();
	}

	private static FaxInfoDao find(MyApplication app, FaxInfoDao fax) {
		for (FaxInfoDao row : app.getDateBaseUtil().getAllFaxInfoData()) {
			// The ids are compared as int values, because == on two boxed values would compare
			// object identity.
			if (row.getUuid().intValue() == fax.getUuid().intValue()) {
				return row;
			}
		}
		// A missing row fails the test with the uuid that was sought.
		throw new AssertionError("no fax " + fax.getUuid());
	}

	private static int statusOf(MyApplication app, FaxInfoDao fax) {
		return find(app, fax).getStatus();
	}

	private static List<String> titles(List<Notification> notifications) {
		List<String> titles = new ArrayList<>();
		for (Notification notification : notifications) {
			// String.valueOf turns a missing title into "null" instead of throwing.
			titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		}
		return titles;
	}
}
