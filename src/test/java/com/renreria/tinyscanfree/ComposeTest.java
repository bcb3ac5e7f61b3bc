/*
 * Drives fax composition in Activity_Sendto using real files on a mounted test storage. Pages come
 * from MyApplication's filePathList, and the tests check the page list, page total and credit cost
 * as pages, country and cover page change. All tests share the application object, so each one
 * clears or refills filePathList before building the screen. Screens that Sendto starts are built
 * by hand from the intent it passed on. A return to Sendto is simulated with pause then resume,
 * and that is when Sendto shows the picked number, the new cover page and the credit updates.
 */
package com.renreria.tinyscanfree;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.appxy.tools.Utils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renreria.adpter.CoverPageDao;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.fax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.List;

import static com.renreria.tinyscanfree.TestSupport.chooseCountry;
import static com.renreria.tinyscanfree.TestSupport.context;
import static com.renreria.tinyscanfree.TestSupport.darkPixels;
import static com.renreria.tinyscanfree.TestSupport.idle;
import static com.renreria.tinyscanfree.TestSupport.rowText;
import static com.renreria.tinyscanfree.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing a fax in Activity_Sendto, and adding a cover page to it. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	/**
	 * A sent fax (status 4) with country index "5" and title "49" is inserted first, so the number
	 * history has exactly one row. The pages are a 600x800 photo and a two-page PDF.
	 */
	@Test
	public void composeFax() throws Exception {
		File storage = TestSupport.mountStorage();
		File photo = TestSupport.pagePhoto(new File(storage, "SimpleFax/picture/page1.jpg"), 600, 800);
		File pdf = TestSupport.pdf(new File(storage, "Download/doc.pdf"), 2);
		MyApplication app = MyApplication.getApplication(context());
		FaxInfoDao sent = new FaxInfoDao();
		sent.setDate(Utils.getDate(new Date()));
		sent.setStatus(4);
		sent.setTittle("49");
		sent.setNumber("301234567");
		sent.setCountryIndex("5");
		sent.setRecipient("Berlin Office");
		sent.setPath(photo.getPath() + "*");
		app.getDateBaseUtil().insertFaxInfoData(sent);
		app.filePathList.clear();
		app.filePathList.add(photo.getPath());
		app.filePathList.add(pdf.getPath());

		ActivityController<Activity_Sendto> controller = Robolectric.buildActivity(Activity_Sendto.class).setup();
		Activity_Sendto sendto = controller.get();
		idle();
		ListView pages = sendto.findViewById(R.id.sendto_filelist_listview);
		// One row per file: the photo counts as 1 page and the PDF as 2, so the total is 3 pages
		// and the cost is 30, which is 10 credits per page at the starting country.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("page1.jpg", rowText(pages, 0, R.id.filelist_name));
		assertEquals("2 pages", rowText(pages, 1, R.id.filelist_pages));
		assertEquals("Total 3 pages", text(sendto, R.id.sendto_totalpage));
		assertEquals("Need 30 credits", text(sendto, R.id.sendto_totalcredits));

		sendto.findViewById(R.id.sendto_history_imageview).performClick();
		Intent next = shadowOf(sendto).getNextStartedActivity();
		assertEquals(NumberHistory_Activity.class.getName(), next.getComponent().getClassName());
		// History lists the sent fax as "+49" plus its number, so the stored title field carries
		// the country code shown here.
		NumberHistory_Activity history = Robolectric.buildActivity(NumberHistory_Activity.class, next).setup().get();
		ListView numbers = history.findViewById(R.id.history_listview);
		assertEquals(1, numbers.getAdapter().getCount());
		assertEquals("+49 301234567", rowText(numbers, 0, R.id.numberhistory_number));
		// Picking the row finishes history, and Sendto takes up the choice on resume. The number,
		// "Germany +49" and 45 credits then show: 3 pages at 15 each.
		numbers.performItemClick(null, 0, 0);
		assertTrue(history.isFinishing());
		controller.pause().resume();
		idle();
		assertEquals("301234567", text(sendto, R.id.sendto_number_edittext));
		assertEquals("Germany +49", text(sendto, R.id.sendto_countrynumber_textview));
		assertEquals("Need 45 credits", text(sendto, R.id.sendto_totalcredits));

		// Choosing Canada +1 brings the cost back to 30, which is 3 pages at 10 each.
		chooseCountry(sendto, "Canada +1");
		assertEquals("+1", text(sendto, R.id.country_code_textview));
		assertEquals("Need 30 credits", text(sendto, R.id.sendto_totalcredits));
		((EditText) sendto.findViewById(R.id.sendto_recipient_edittext)).setText("Ottawa Desk");

		// Tapping the image row passes its path in IMAGEPATH, and the viewer shows the picture at
		// its 600-pixel width. Tapping the PDF row starts an intent whose EXTRA_INTENT holds a
		// view intent with a content URI from the app's file provider.
		pages.performItemClick(null, 0, 0);
		next = shadowOf(sendto).getNextStartedActivity();
		assertEquals(photo.getPath(), next.getStringExtra("IMAGEPATH"));
		ShowImage_Activity viewer = Robolectric.buildActivity(ShowImage_Activity.class, next).setup().get();
		assertEquals(context().getString(R.string.image), text(viewer, R.id.showimage_title));
		assertEquals(600, ((ImageView) viewer.findViewById(R.id.showimage_image)).getDrawable().getIntrinsicWidth());
		pages.performItemClick(null, 1, 1);
		Intent open = shadowOf(sendto).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.renreria.fax.fileprovider", open.getData().getAuthority());

		// A long press on row 0, picking menu item 0 and confirming deletes the photo file and its
		// row. That leaves the two-page PDF at 20 credits, 2 pages at 10 each.
		pages.getOnItemLongClickListener().onItemLongClick(pages, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(photo.exists());
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals("Total 2 pages", text(sendto, R.id.sendto_totalpage));
		assertEquals("Need 20 credits", text(sendto, R.id.sendto_totalcredits));

		// Volume-down must not finish the screen, while the back button does. Leaving saves a
		// draft with status 3 holding the number, code "1", recipient, 2 pages, cost 20 and the
		// remaining path ending in "*", the same form as the sent row inserted above.
		sendto.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(sendto.isFinishing());
		sendto.findViewById(R.id.sendtoback).performClick();
		assertTrue(sendto.isFinishing());
		FaxInfoDao draft = find(app.getDateBaseUtil().getAllFaxInfoData(), 3);
		assertEquals("301234567", draft.getNumber());
		assertEquals("1", draft.getTittle());
		assertEquals("Ottawa Desk", draft.getRecipient());
		assertEquals(2, draft.getPages());
		assertEquals(20, draft.getCost());
		assertEquals(pdf.getPath() + "*", draft.getPath());
	}

	/**
	 * Sender name and fax number are saved first. The cover page screen opened from Sendto must
	 * then show that saved sender name and the recipient typed into Sendto.
	 */
	@Test
	public void addCoverPage() throws Exception {
		File dir = new File(TestSupport.mountStorage(), "SimpleFax/picture");
		MyApplication app = MyApplication.getApplication(context());
		app.filePathList.clear();
		app.filePathList.add(TestSupport.pagePhoto(new File(dir, "page1.jpg"), 600, 800).getPath());

		Activity_SenderPage senderPage = Robolectric.buildActivity(Activity_SenderPage.class).setup().get();
		((EditText) senderPage.findViewById(R.id.senderpage_name)).setText("Ada Sender");
		((EditText) senderPage.findViewById(R.id.senderpage_faxnumber)).setText("+15550001111");
		senderPage.findViewById(R.id.senderpage_save).performClick();
		assertTrue(senderPage.isFinishing());
		assertEquals("Ada Sender", TestSupport.prefs().getString("sender_name", ""));

		ActivityController<Activity_Sendto> controller = Robolectric.buildActivity(Activity_Sendto.class).setup();
		Activity_Sendto sendto = controller.get();
		((EditText) sendto.findViewById(R.id.sendto_recipient_edittext)).setText("Bob Recipient");
		sendto.findViewById(R.id.sendto_addcoverpage_linearlayout).performClick();
		Intent next = shadowOf(sendto).getNextStartedActivity();
		Activity_AddCoverPage cover = Robolectric.buildActivity(Activity_AddCoverPage.class, next).setup().get();
		assertEquals("Ada Sender", text(cover, R.id.addcoverpage_sendername));
		assertEquals("Bob Recipient", text(cover, R.id.addcoverpage_recipientname));
		((EditText) cover.findViewById(R.id.addcoverpage_subject)).setText("Contract");
		// Saving must add one cover page row and write a JPEG 1275 pixels wide. More than 1000
		// dark pixels shows that content was drawn on it and the page is not blank.
		cover.findViewById(R.id.addcoverpage_save).performClick();
		assertTrue(cover.isFinishing());

		List<CoverPageDao> rows = app.getDateBaseUtil().getAllSenderCoverPage();
		assertEquals(1, rows.size());
		assertEquals("Ada Sender", rows.get(0).getName());
		assertEquals("Contract", rows.get(0).getSubject());
		File jpeg = new File(rows.get(0).getCoverpage_path());
		Bitmap page = BitmapFactory.decodeStream(new FileInputStream(jpeg));
		assertEquals(1275, page.getWidth());
		assertTrue(darkPixels(page) > 1000);

		// On resume, the cover page is listed first, the total becomes 2 pages, and the
		// add-cover-page row is hidden.
		controller.pause().resume();
		idle();
		ListView pages = sendto.findViewById(R.id.sendto_filelist_listview);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(jpeg.getName(), rowText(pages, 0, R.id.filelist_name));
		assertEquals("Total 2 pages", text(sendto, R.id.sendto_totalpage));
		assertEquals(View.GONE, sendto.findViewById(R.id.sendto_addcoverpage_linearlayout).getVisibility());
	}

	/**
	 * Sendto shows the credit value stored under user/<uid> only while it is resumed. A write of
	 * 70 appears on screen, but a write of 60 made while paused leaves 70 showing.
	 */
	@Test
	public void creditsFollowTheDatabaseOnlyWhileShown() {
		MyApplication.getApplication(context()).filePathList.clear();
		TestSupport.prefs().edit().putString("currentuseruid", "compose-uid").commit();
		DatabaseReference credits = FirebaseDatabase.getInstance().getReference("user").child("compose-uid");
		ActivityController<Activity_Sendto> controller = Robolectric.buildActivity(Activity_Sendto.class).setup();
		// Several pause and resume rounds come first, so the update must still arrive after the
		// screen has been left and come back to more than once.
		controller.pause().resume().pause().resume();
		credits.setValue(70);
		idle();
		assertEquals("70 credits", text(controller.get(), R.id.sendto_credits_textview));
		controller.pause();
		credits.setValue(60);
		idle();
		assertEquals("70 credits", text(controller.get(), R.id.sendto_credits_textview));
	}

	/**
	 * Returns the first fax with the given status, or fails the test if there is none.
	 */
	private static FaxInfoDao find(List<FaxInfoDao> faxes, int status) {
		for (FaxInfoDao fax : faxes) {
			if (fax.getStatus() == status) {
				return fax;
			}
		}
		throw new AssertionError("no fax with status " + status);
	}
}
