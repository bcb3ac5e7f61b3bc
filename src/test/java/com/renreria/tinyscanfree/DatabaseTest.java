/*
 * Builds SimpleFax.db by hand at schema versions 1 and 2 through an anonymous DBHelper, then opens
 * it through DatebaseUtil. Its upgrade must keep the seeded fax and sender rows, leave the added
 * columns empty and make the folder table usable. A second test inserts faxes whose path field
 * joins several files, then checks which files, database rows and ACache entries deleteFaxInfoData
 * removes.
 */
package com.renreria.tinyscanfree;

import android.database.sqlite.SQLiteDatabase;

import com.appxy.tools.ACache;
import com.renreria.adpter.CoverPageDao;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.adpter.FolderDao;
import com.renreria.db.DBHelper;
import com.renreria.db.DatebaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.renreria.tinyscanfree.TestSupport.context;
import static com.renreria.tinyscanfree.TestSupport.mountStorage;
import static com.renreria.tinyscanfree.TestSupport.pagePhoto;
import static com.renreria.tinyscanfree.TestSupport.pdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The database upgrade from versions 1 and 2, and which files deleting a fax removes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * The Faxinfo columns at version 1; the version 2 table adds errormessage and coverpageID to
	 * them.
	 */
	private static final String FAX_V1 = "uuid INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, pages INTEGER, cost INTEGER,"
			+ " recipient TEXT, status INTEGER, path TEXT, number TEXT, tittle TEXT, faxid TEXT";
	private static final String SENDER_V1 = "uuid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, email TEXT";
	/**
	 * Version 2 widens the sender table with the recipient, subject, flags, comments and cover
	 * page columns.
	 */
	private static final String SENDER_V2 = SENDER_V1 + ", faxnumber VARCHAR, recipientname VARCHAR, recipientemail VARCHAR,"
			+ " recipientfax VARCHAR, recipientphone VARCHAR, subject VARCHAR, flags VARCHAR, comments VARCHAR,"
			+ " coverpage_path VARCHAR, coverpage_createdate VARCHAR";

	@Test
	public void upgradeFromVersionsOneAndTwoKeepsRowsAndAddsColumns() {
		oldDatabase(1, "CREATE TABLE Faxinfo(" + FAX_V1 + ")", "CREATE TABLE Sender(" + SENDER_V1 + ")");
		DatebaseUtil v1 = new DatebaseUtil(context());
		FaxInfoDao fax = v1.getAllFaxInfoData().get(0);
		assertEquals("Ann", fax.getRecipient());
		assertEquals("2016/03/04 05:06:07", fax.getDate());
		assertEquals(30, fax.getCost());
		assertEquals("/SimpleFax/a.jpg", fax.getPath());
		// Columns that did not exist at version 1 read back as null, and the folder id reads back
		// as 0.
		assertNull(fax.getErrormessage());
		assertNull(fax.getCountryIndex());
		assertEquals(0, (int) fax.getFolderID());
		CoverPageDao sender = v1.getAllSenderCoverPage().get(0);
		assertEquals("Sam", sender.getName());
		assertNull(sender.getFaxnumber());
		fileIntoNewFolder(v1, fax);
		v1.close();
		// Removing the upgraded file makes the version 2 build below start from an empty database.
		context().deleteDatabase("SimpleFax.db");

		// The UPDATE statements fill the version 2 columns, so the upgrade must carry those values
		// over.
		oldDatabase(2, "CREATE TABLE Faxinfo(" + FAX_V1 + ", errormessage VARCHAR, coverpageID INTEGER)",
				"CREATE TABLE Sender(" + SENDER_V2 + ")",
				"UPDATE Faxinfo SET errormessage = 'Busy', coverpageID = 1",
				"UPDATE Sender SET faxnumber = '5550199', subject = 'Hi'");
		DatebaseUtil v2 = new DatebaseUtil(context());
		fax = v2.getAllFaxInfoData().get(0);
		assertEquals("Ann", fax.getRecipient());
		assertEquals("Busy", fax.getErrormessage());
		assertEquals(1, (int) fax.getCoverpageID());
		assertNull(fax.getCountryIndex());
		sender = v2.getAllSenderCoverPage().get(0);
		assertEquals("5550199", sender.getFaxnumber());
		assertEquals("Hi", sender.getSubject());
		fileIntoNewFolder(v2, fax);
		v2.close();
	}

	@Test
	public void deletingAFaxRemovesOnlyItsOwnFilesUnderSimpleFax() throws Exception {
		File storage = mountStorage();
		File page = pagePhoto(new File(storage, "SimpleFax/picture/a1.jpg"), 40, 40);
		File document = pdf(new File(storage, "SimpleFax/a2.pdf"), 1);
		File outside = pagePhoto(new File(storage, "Pictures/a3.jpg"), 40, 40);
		File other = pagePhoto(new File(storage, "SimpleFax/picture/b1.jpg"), 40, 40);
		DatebaseUtil db = MyApplication.getApplication(context()).getDateBaseUtil();
		ACache cache = ACache.get(context());
		// The path field joins three files with "**" and "*". Only the two under SimpleFax are
		// expected to go, while the one under Pictures stays.
		FaxInfoDao own = fax(db, page + "**" + document + "*" + outside);
		FaxInfoDao kept = fax(db, other.getPath());
		// A fax with no path must delete without touching any file.
		FaxInfoDao noFiles = fax(db, null);
		// Cache entries are keyed by the fax uuid as a string.
		cache.put(own.getUuid() + "", "preview");
		cache.put(kept.getUuid() + "", "preview");

		db.deleteFaxInfoData(own, cache);
		db.deleteFaxInfoData(noFiles, cache);
		assertFalse(page.exists());
		assertFalse(document.exists());
		assertTrue(outside.exists());
		assertTrue(other.exists());
		assertNull(cache.getAsString(own.getUuid() + ""));
		assertEquals("preview", cache.getAsString(kept.getUuid() + ""));
		List<Integer> left = new ArrayList<>();
		for (FaxInfoDao dao : db.getAllFaxInfoData()) {
			left.add(dao.getUuid());
		}
		// Only the fax whose path names the other picture is left, and its file and cache entry
		// survive.
		assertEquals(Collections.singletonList(kept.getUuid()), left);
	}

	/** Builds SimpleFax.db at an old version with its own schema, one fax and one sender, then extra statements. */
	private static void oldDatabase(int version, final String... sql) {
		// onCreate is overridden so the file gets the old schema; sql[0] and sql[1] must be the
		// two CREATE statements.
		SQLiteDatabase db = new DBHelper(context(), "SimpleFax.db", null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(sql[0]);
				db.execSQL(sql[1]);
				db.execSQL("INSERT INTO Faxinfo(date, pages, cost, recipient, status, path, number, tittle, faxid)"
						+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{"2016/03/04 05:06:07", 2, 30, "Ann", 4, "/SimpleFax/a.jpg", "5550100", "1", "12"});
				db.execSQL("INSERT INTO Sender(name, phone, email) VALUES(?, ?, ?)", new Object[]{"Sam", "555", "sam@example.com"});
				// Extra statements run after the inserts so that UPDATEs reach the seeded rows.
				for (int i = 2; i < sql.length; i++) {
					db.execSQL(sql[i]);
				}
			}
		}.getWritableDatabase();
		// Confirms the file really sits at the old version before DatebaseUtil opens it.
		assertEquals(version, db.getVersion());
		db.close();
	}

	/** The folder table and the folderID and countryIndex columns the upgrade added take new values. */
	private static void fileIntoNewFolder(DatebaseUtil util, FaxInfoDao fax) {
		FolderDao folder = new FolderDao();
		folder.setName("Archive");
		folder.setCredteDate("2020-01-01 00:00:00");
		// The returned id of the new folder is the one the fax is filed under.
		int id = util.insertNewFolderData(folder).intValue();
		fax.setFolderID(id);
		fax.setCountryIndex("US");
		util.updateFaxInfoData(fax);
		// Reading the faxes of that folder id shows the fax is found there and its countryIndex
		// was written.
		assertEquals("US", util.getAllFaxInfoData(id).get(0).getCountryIndex());
		assertEquals("Archive", util.getAllFolderDataList().get(0).getName());
	}

	private static FaxInfoDao fax(DatebaseUtil db, String path) {
		FaxInfoDao dao = new FaxInfoDao();
		dao.setPath(path);
		dao.setDate("2020-01-01 00:00:00");
		dao.setCoverpageID(0);
		dao.setFolderID(0);
		// The generated id is stored back so that later deletes and cache keys match the row.
		dao.setUuid(db.insertFaxInfoData(dao).intValue());
		return dao;
	}
}
