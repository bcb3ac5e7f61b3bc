/*
 * Launches Activity_Start and Activity_Main under Robolectric. It checks where the start screen
 * routes by prefs flags, how the main list orders folders and faxes, and what the long-press share
 * and delete do. Rows are seeded straight into the database through db(): newFax builds a row, and
 * fax or faxes insert it. The rows are read back through rows and rowText. The date test writes
 * the same instants in three stored formats chosen by prefs flags and expects one order each time.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.appxy.tools.ACache;
import com.appxy.tools.Utils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renreria.adpter.CoverPageDao;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.adpter.FolderDao;
import com.renreria.fax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.renreria.tinyscanfree.TestSupport.chooseOnLongPress;
import static com.renreria.tinyscanfree.TestSupport.context;
import static com.renreria.tinyscanfree.TestSupport.db;
import static com.renreria.tinyscanfree.TestSupport.idle;
import static com.renreria.tinyscanfree.TestSupport.mainScreen;
import static com.renreria.tinyscanfree.TestSupport.mountStorage;
import static com.renreria.tinyscanfree.TestSupport.pagePhoto;
import static com.renreria.tinyscanfree.TestSupport.pdf;
import static com.renreria.tinyscanfree.TestSupport.prefs;
import static com.renreria.tinyscanfree.TestSupport.rowText;
import static com.renreria.tinyscanfree.TestSupport.rows;
import static com.renreria.tinyscanfree.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and routing, the main list of faxes and folders, sharing and deleting a fax. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

	@Test
	public void freshInstallOpensTheEmptyMainScreen() {
		File storage = mountStorage();
		Activity start = Robolectric.buildActivity(Activity_Start.class).setup().get();
		// With no flags set, the start screen goes straight to the main screen and finishes
		// itself.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// Each launch of the start screen counts up login, so one launch leaves 1.
		assertEquals(1, prefs().getInt("login", 0));

		Activity main = mainScreen(next).get();
		// An empty history shows the tip text and hides the list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_free_tips_textview).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.faxhistory_listview).getVisibility());
		// Opening the main screen also creates the picture folder in storage.
		assertTrue(new File(storage, "SimpleFax/picture").isDirectory());
	}

	@Test
	public void mainListShowsFoldersThenFaxesNewestFirst() {
		mountStorage();
		// The folder is older than both faxes yet listed first.
		int work = folder("Work", new Date(1_500_000_000_000L));
		fax("Older", Utils.getDate_new231(new Date(1_600_000_000_000L)), 2, 0);
		fax("Newer", Utils.getDate_new231(new Date(1_700_000_000_000L)), 4, 0);
		// Filed in the folder, this fax stays off the main list and is only counted in the folder
		// row.
		fax("Filed", Utils.getDate_new231(new Date(1_650_000_000_000L)), 4, work);

		Activity main = mainScreen(null).get();
		// Faxes follow, newest first.
		assertEquals(Arrays.asList("Work", "Newer", "Older"), rows(main));
		assertEquals("1 fax", rowText(main, 0, R.id.row_faxinfo_pages));
		// The number is shown with a +1 prefix.
		assertEquals("+1 5550100", rowText(main, 1, R.id.row_faxinfo_number));
		// Status 4 reads as successful and status 2 as failed.
		assertEquals(main.getString(R.string.successful), rowText(main, 1, R.id.row_faxinfo_status));
		assertEquals(main.getString(R.string.failed), rowText(main, 2, R.id.row_faxinfo_status));
	}

	@Test
	public void shareSendsTheFileThroughTheProviderAndDeleteRemovesTheFax() throws Exception {
		File storage = mountStorage();
		File page = pdf(new File(storage, "Download/bob.pdf"), 1);
		// The receipt image's name starts with the fax id 77, and deleting the fax is expected to
		// remove it.
		File receipt = pagePhoto(new File(storage, "SimpleFax/receipt/77_15550100.jpg"), 40, 40);
		CoverPageDao cover = new CoverPageDao();
		cover.setName("Sender");
		// The cover page the fax refers to is deleted along with it.
		int coverId = db().insertCoverPageData(cover).intValue();
		FaxInfoDao bob = newFax("Bob", Utils.getDate_new231(new Date()), 4, 0);
		bob.setPath(page.getPath());
		bob.setFaxid("77");
		bob.setCoverpageID(coverId);
		db().insertFaxInfoData(bob);
		Activity main = mainScreen(null).get();

		// Option 0 of a fax's long-press menu shares it: a chooser wrapping a multi-send of one
		// PDF.
		chooseOnLongPress(main, 0, 0);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("application/pdf", send.getType());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, streams.size());
		// The stream goes through the app's file provider, and reading it back yields the page's
		// full length.
		assertEquals("com.renreria.fax.fileprovider", streams.get(0).getAuthority());
		try (InputStream in = main.getContentResolver().openInputStream(streams.get(0))) {
			assertEquals(page.length(), readAll(in));
		}

		// Option 2 deletes after confirmation.
		chooseOnLongPress(main, 0, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, rows(main).size());
		assertEquals(0, db().getAllFaxInfoData().size());
		assertEquals(0, db().getAllSenderCoverPage().size());
		// The PDF outside SimpleFax stays, while the receipt under SimpleFax is removed.
		assertTrue(page.exists());
		assertFalse(receipt.exists());
	}

	@Test
	public void storedDateFormatsSortNewestFirstAndTheSettingPlacesFolders() {
		mountStorage();
		folder("Old folder", new Date(1_400_000_000_000L));
		folder("New folder", new Date(1_800_000_000_000L));
		// The times sort as older, middle, newer. Inserting them older, newer, middle means
		// insertion order alone cannot produce the expected list.
		Date older = new Date(1_576_800_000_000L);
		Date newer = new Date(1_612_137_600_000L);
		Date middle = new Date(1_578_200_000_000L);
		List<String> foldersFirst = Arrays.asList("New folder", "Old folder", "newer", "middle", "older");
		// Each block sets the new_user flags that match the format its faxes are written in.
		prefs().edit().putInt("times", 1).putBoolean("new_user_2.3.1", true).commit();
		faxes(Utils.getDate_new231(older), Utils.getDate_new231(newer), Utils.getDate_new231(middle));
		// By default folders come first, newest folder first, then faxes newest first.
		assertEquals(foldersFirst, rows(mainScreen(null).get()));

		prefs().edit().putBoolean("new_user_2.3.1", false).putBoolean("new_user_1.2.9", true).commit();
		faxes(Utils.getDate_new129(older), Utils.getDate_new129(newer), Utils.getDate_new129(middle));
		assertEquals(foldersFirst, rows(mainScreen(null).get()));

		prefs().edit().putBoolean("new_user_1.2.9", false).commit();
		faxes(Utils.getDate(older), Utils.getDate(newer), Utils.getDate(middle));
		assertEquals(foldersFirst, rows(mainScreen(null).get()));

		// With setting_mainpagesort false, the faxes come first and the folders follow, oldest
		// first.
		prefs().edit().putBoolean("setting_mainpagesort", false).commit();
		assertEquals(Arrays.asList("newer", "middle", "older", "Old folder", "New folder"), rows(mainScreen(null).get()));
	}

	@Test
	public void creditsListenersEndWithThePauseOfEachResume() {
		mountStorage();
		// A unique uid keeps this run on its own credits node.
		String uid = "main" + System.nanoTime();
		prefs().edit().putString("currentuseruid", uid).commit();
		DatabaseReference credits = FirebaseDatabase.getInstance().getReference("user").child(uid);
		credits.setValue(20);
		ActivityController<Activity_Main> main = mainScreen(null);
		// Two pause and resume rounds check that each pause ends the listener its resume added.
		main.pause().resume().pause().resume();
		idle();
		assertEquals("20 ", text(main.get(), R.id.main_credits_textview));
		main.pause().stop().destroy();
		credits.setValue(30);
		idle();
		// After destroy, a new value no longer reaches the text, so no listener remains.
		assertEquals("20 ", text(main.get(), R.id.main_credits_textview));
	}

	@Test
	public void startRoutesByLoginFlagBeforePasscode() {
		mountStorage();
		// isLogin wins over isSetPass; only with neither set does the start screen go to the main
		// screen.
		assertEquals(LoginActivity.class.getName(), routeWith(true, false));
		assertEquals(Activity_Login.class.getName(), routeWith(false, true));
		assertEquals(LoginActivity.class.getName(), routeWith(true, true));
		assertEquals(Activity_Main.class.getName(), routeWith(false, false));
		// Four launches leave login at 4, one per launch.
		assertEquals(4, prefs().getInt("login", 0));
	}

	private String routeWith(boolean isLogin, boolean isSetPass) {
		prefs().edit().putBoolean("isLogin", isLogin).putBoolean("isSetPass", isSetPass).commit();
		Activity start = Robolectric.buildActivity(Activity_Start.class).setup().get();
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
	}

	private static long readAll(InputStream in) throws Exception {
		long n = 0;
		// Counts bytes one read at a time until the end of the stream.
		while (in.read() != -1) {
			n++;
		}
		return n;
	}

	/** Replaces every fax with three named older, newer, middle, inserted in that order. */
	private static void faxes(String older, String newer, String middle) {
		// Deleting through deleteFaxInfoData lets each block start with only its own three faxes.
		for (FaxInfoDao dao : db().getAllFaxInfoData()) {
			db().deleteFaxInfoData(dao, ACache.get(context()));
		}
		fax("older", older, 4, 0);
		fax("newer", newer, 4, 0);
		fax("middle", middle, 4, 0);
	}

	private static int folder(String name, Date created) {
		FolderDao folder = new FolderDao();
		folder.setName(name);
		// The creation date is written with getDatetoString1, the format these folders are stored
		// in.
		folder.setCredteDate(Utils.getDatetoString1(created));
		return db().insertNewFolderData(folder).intValue();
	}

	private static void fax(String recipient, String date, int status, int folderId) {
		// Builds and inserts the row in one step, for tests that need no extra fields.
		db().insertFaxInfoData(newFax(recipient, date, status, folderId));
	}

	private static FaxInfoDao newFax(String recipient, String date, int status, int folderId) {
		// Title, number, page count and cover page id are fixed. The row is not inserted here, so
		// callers can set more fields first.
		FaxInfoDao dao = new FaxInfoDao();
		dao.setRecipient(recipient);
		dao.setDate(date);
		dao.setStatus(status);
		dao.setPages(1);
		dao.setTittle("1");
		dao.setNumber("5550100");
		dao.setCoverpageID(0);
		dao.setFolderID(folderId);
		return dao;
	}
}
