/*
 * Drives folder handling from the main screen: the more menu's new-folder dialog, the long-press
 * menus reached through chooseOnLongPress, and the rename-field dialog. After each step it checks
 * both the shown rows and the folder table. Moving a fax into a folder is followed into
 * Activity_Folder. The credits text is tied to a Firebase Realtime Database node whose listeners
 * must stop once the screen is destroyed.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.appxy.tools.Utils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.adpter.FolderDao;
import com.renreria.fax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.renreria.tinyscanfree.TestSupport.chooseOnLongPress;
import static com.renreria.tinyscanfree.TestSupport.context;
import static com.renreria.tinyscanfree.TestSupport.db;
import static com.renreria.tinyscanfree.TestSupport.idle;
import static com.renreria.tinyscanfree.TestSupport.mainScreen;
import static com.renreria.tinyscanfree.TestSupport.mountStorage;
import static com.renreria.tinyscanfree.TestSupport.pagePhoto;
import static com.renreria.tinyscanfree.TestSupport.prefs;
import static com.renreria.tinyscanfree.TestSupport.rowText;
import static com.renreria.tinyscanfree.TestSupport.rows;
import static com.renreria.tinyscanfree.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** New, rename and delete a folder, move a fax into a folder and open it, and the folder name rules. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

	@Test
	public void newRenameAndDeleteFolderFromTheMainScreen() throws Exception {
		File storage = mountStorage();
		// A fax outside any folder, so the main list keeps a row after the folder's.
		fax("Kept", 0, null);
		Activity main = mainScreen(null).get();

		AlertDialog dialog = newFolderDialog(main);
		// The dialog opens with the default folder name already filled in.
		assertEquals(main.getString(R.string.newfolder), nameField(dialog).getText().toString());
		save(dialog, "Invoices");
		// The new folder is listed before the fax.
		assertEquals(Arrays.asList("Invoices", "Kept"), rows(main));
		assertEquals(Collections.singletonList("Invoices"), folderNames());

		// Option 0 of the folder's long-press menu opens the same name dialog, here to rename.
		chooseOnLongPress(main, 0, 0);
		save(ShadowAlertDialog.getLatestAlertDialog(), "Receipts");
		assertEquals(Arrays.asList("Receipts", "Kept"), rows(main));
		assertEquals(Collections.singletonList("Receipts"), folderNames());

		File page = pagePhoto(new File(storage, "SimpleFax/picture/inside.jpg"), 40, 40);
		// A fax filed inside the folder, with a page file under SimpleFax, to see what deleting
		// the folder takes with it.
		fax("Inside", db().getAllFolderDataList().get(0).getUuid(), page.getPath());
		chooseOnLongPress(main, 0, 1);
		// Option 1 asks for confirmation, and the positive button deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Collections.singletonList("Kept"), rows(main));
		assertEquals(0, folderNames().size());
		// The folder, its fax and that fax's page file are gone, while the unfiled fax remains.
		assertEquals(1, db().getAllFaxInfoData().size());
		assertFalse(page.exists());
	}

	@Test
	public void moveFaxIntoFolderThenOpenTheFolder() {
		mountStorage();
		int work = folder("Work");
		fax("Alice", 0, null);
		Activity main = mainScreen(null).get();

		// Row 1 is the fax, since folders come first. Its option 1 offers two move targets, and
		// the first is taken.
		chooseOnLongPress(main, 1, 1);
		ListView targets = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.copy_list);
		assertEquals(2, targets.getAdapter().getCount());
		targets.performItemClick(null, 0, 0);
		idle();
		assertEquals(Collections.singletonList("Work"), rows(main));
		// The folder row now counts the moved fax, and the fax no longer shows on the main list.
		assertEquals("1 fax", rowText(main, 0, R.id.row_faxinfo_pages));
		assertEquals("Alice", db().getAllFaxInfoData(work).get(0).getRecipient());

		ListView list = main.findViewById(R.id.faxhistory_listview);
		// Opening the folder row stores its id under folder_uuid and starts Activity_Folder with
		// that intent.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Folder.class.getName(), open.getComponent().getClassName());
		assertEquals(work, prefs().getInt("folder_uuid", 0));
		Activity folder = Robolectric.buildActivity(Activity_Folder.class, open).setup().get();
		idle();
		// The folder screen is titled with the folder name and lists only its faxes.
		assertEquals("Work", ((TextView) folder.findViewById(R.id.main_appname_textview)).getText().toString());
		assertEquals(Collections.singletonList("Alice"), rows(folder));
	}

	@Test
	public void creditsListenersEndWithThePauseOfEachResume() {
		mountStorage();
		// A unique uid keeps each run on its own node under user.
		String uid = "folder" + System.nanoTime();
		prefs().edit().putString("currentuseruid", uid).putInt("folder_uuid", folder("Work")).commit();
		DatabaseReference credits = FirebaseDatabase.getInstance().getReference("user").child(uid);
		credits.setValue(20);
		ActivityController<Activity_Folder> folder = Robolectric.buildActivity(Activity_Folder.class).setup();
		// Two pause and resume rounds test that each pause ends the listener its resume added; a
		// leftover one would update the text after destroy.
		folder.pause().resume().pause().resume();
		idle();
		// The credits text is the stored value followed by a space.
		assertEquals("20 ", text(folder.get(), R.id.main_credits_textview));
		folder.pause().stop().destroy();
		credits.setValue(30);
		idle();
		// After destroy, a new value no longer reaches the text, so no listener remains.
		assertEquals("20 ", text(folder.get(), R.id.main_credits_textview));
	}

	@Test
	public void emptyOrExistingFolderNamesAreRefused() {
		mountStorage();
		folder("Invoices");
		folder("Bills");
		Activity main = mainScreen(null).get();
		String empty = main.getString(R.string.filemamecouldbeempty);
		String exists = main.getString(R.string.documentfolderalreadlyexists);

		// Blank names are trimmed to empty and refused with a toast.
		save(newFolderDialog(main), "   ");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		// Names are compared after trimming, so " Invoices " clashes with the existing folder and
		// a dialog says so.
		save(newFolderDialog(main), " Invoices ");
		assertEquals(exists, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(Arrays.asList("Bills", "Invoices"), folderNames());

		int bills = rows(main).indexOf("Bills");
		chooseOnLongPress(main, bills, 0);
		save(ShadowAlertDialog.getLatestAlertDialog(), "Invoices");
		assertEquals(exists, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The toast is reset so that the empty-name toast below can only come from the rename.
		ShadowToast.reset();
		chooseOnLongPress(main, bills, 0);
		save(ShadowAlertDialog.getLatestAlertDialog(), "");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		// None of the refused names changed the table.
		assertEquals(Arrays.asList("Bills", "Invoices"), folderNames());
	}

	private static List<String> folderNames() {
		List<String> names = new ArrayList<>();
		for (FolderDao folder : db().getAllFolderDataList()) {
			names.add(folder.getName());
		}
		// Sorted so the comparison does not depend on the order the table returns.
		Collections.sort(names);
		return names;
	}

	private static int folder(String name) {
		FolderDao folder = new FolderDao();
		folder.setName(name);
		folder.setCredteDate(Utils.getDatetoString1(new Date()));
		// Returns the new folder's id so faxes can be filed under it.
		return db().insertNewFolderData(folder).intValue();
	}

	private static void fax(String recipient, int folderId, String path) {
		FaxInfoDao dao = new FaxInfoDao();
		dao.setRecipient(recipient);
		dao.setDate(Utils.getDate_new231(new Date()));
		dao.setPages(1);
		dao.setCoverpageID(0);
		// Folder id 0 leaves the fax on the main list; any other id files it in that folder.
		dao.setFolderID(folderId);
		dao.setPath(path);
		db().insertFaxInfoData(dao);
	}

	private static AlertDialog newFolderDialog(Activity main) {
		main.findViewById(R.id.main_more).performClick();
		// The more menu is a popup window, found through the application's shadow as the latest
		// one shown.
		shadowOf((Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.more_newfolder).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText nameField(AlertDialog dialog) {
		return dialog.findViewById(R.id.rename_edittext);
	}

	private static void save(AlertDialog dialog, String name) {
		nameField(dialog).setText(name);
		// idle runs the main-thread work the positive button sets off, so the next check sees its
		// result.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
