/*
 * Static helpers shared by the Robolectric tests. context() and prefs() reach the app and its
 * "SimpleScannerPro" preferences, and mountStorage() and the file makers put input on emulated
 * storage. idle() and waitFor() run queued main-thread work. The other helpers tap list rows,
 * dialogs and preferences, and read back row texts, bitmaps and online-database values.
 */
package com.renreria.tinyscanfree;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.renreria.db.DatebaseUtil;
import com.renreria.fax.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Input the tests make for the app (preferences, storage, a photo of a page, a PDF) and the steps they share. */
final class TestSupport {

	private TestSupport() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// Every test reads and writes the app's settings through this one private preferences
		// file.
		return context().getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
	}

	/** Mounts this test's own storage; FileProvider's static cache would still hold an earlier test's root. */
	static File mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// The private static field is reached by reflection. Emptying it makes the next
			// FileProvider lookup resolve paths against the newly mounted root.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of surfacing as a checked exception.
			throw new AssertionError(e);
		}
		return Environment.getExternalStorageDirectory();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A white page with dark text lines, tilted corners at the given places, on a dark table. */
	static File pagePhoto(File file, int width, int height) throws IOException {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		// The dark gray background gives the page edges a strong contrast.
		canvas.drawColor(Color.rgb(40, 40, 40));
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// The white page spans the middle 70% of the width and 80% of the height; for 300 × 400
		// that is x 45–255, y 40–360.
		canvas.drawRect(width * 0.15f, height * 0.1f, width * 0.85f, height * 0.9f, paint);
		paint.setColor(Color.BLACK);
		// Bars start at 20% of the height and repeat every 8% while below 80%. Each is 2% tall and
		// half the width, so a 400-high photo gets eight 8-pixel bars at y = 80, 112, …, 304.
		for (float y = height * 0.2f; y < height * 0.8f; y += height * 0.08f) {
			canvas.drawRect(width * 0.25f, y, width * 0.75f, y + height * 0.02f, paint);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static File pdf(File file, int pages) throws Exception {
		file.getParentFile().mkdirs();
		Document document = new Document();
		// The writer must be attached before open() for pages to be written; close() flushes the
		// document to the file.
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (int i = 0; i < pages; i++) {
			// A new page is started only between paragraphs, so pages = 2 yields exactly two PDF
			// pages, "Page 1" and "Page 2".
			if (i > 0) {
				document.newPage();
			}
			document.add(new Paragraph("Page " + (i + 1)));
		}
		document.close();
		return file;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round sleeps 50 ms of real time and advances the main looper's clock by 50 ms, so
		// delayed posts also run. That gives at most 400 rounds, about 20 seconds.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// The condition is checked once more, so a final success still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	static DatebaseUtil db() {
		return MyApplication.getApplication(context()).getDateBaseUtil();
	}

	static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Activity_Main set up with the camera and storage permissions granted, its posted work run. */
	static ActivityController<Activity_Main> mainScreen(Intent intent) {
		grantPermissions();
		ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class, intent).setup();
		idle();
		return main;
	}

	static void chooseOnLongPress(Activity activity, int position, int item) {
		ListView list = activity.findViewById(R.id.faxhistory_listview);
		// The long-click listener is invoked directly with no row view and the position as id, so
		// no laid-out row is needed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** A text of a row of the main list. */
	static String rowText(Activity activity, int position, int id) {
		return rowText((ListView) activity.findViewById(R.id.faxhistory_listview), position, id);
	}

	static String rowText(ListView list, int position, int id) {
		// A fresh row is built from the adapter with no recycled view, so this reads the adapter's
		// data even when the list was never laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The names in the main list. */
	static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.faxhistory_listview);
		List<String> names = new ArrayList<>();
		// The row count comes from the adapter, not from child views on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(rowText(activity, i, R.id.row_faxinfo_recipient));
		}
		return names;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void chooseCountry(Activity sendto, String name) {
		sendto.findViewById(R.id.sendto_countrynumber_textview).performClick();
		// The country picker is the most recent dialog; its list has the id copy_list.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.copy_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(rowText(list, i, R.id.row_select_country_name))) {
				// The matching row is clicked with no view, as a tap on that position would be.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// An unknown country name fails the test instead of silently leaving the selection
		// unchanged.
		throw new AssertionError("no country " + name);
	}

	static int darkPixels(Bitmap bitmap) {
		int count = 0;
		// Every second row and column is sampled, so about a quarter of the pixels are checked; a
		// 1000 × 1000 image gives 250,000 samples.
		for (int y = 0; y < bitmap.getHeight(); y += 2) {
			for (int x = 0; x < bitmap.getWidth(); x += 2) {
				// The low byte is the blue channel. For gray or black ink a value below 100 counts
				// as dark, while the white page at 255 does not.
				if ((bitmap.getPixel(x, y) & 0xff) < 100) {
					count++;
				}
			}
		}
		return count;
	}

	/** Clicks the settings row of the preference with this key, as a tap on the list does. */
	static Preference clickPreference(Activity settings, String key) {
		ListView list = settings.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// The adapter's own id is passed, so the listener sees the same id a real tap
				// would give.
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return (Preference) item;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	static void click(PrefFragment fragment, String key) {
		// The preference is clicked with its screen as parent, then posted work runs so any dialog
		// or started activity exists for the asserts.
		fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
		idle();
	}

	/** The value at path/child in the online database, as the given type. */
	static <T> T read(String path, String child, Class<T> type) {
		final Object[] value = new Object[1];
		// The listener's callback only fires when the main looper runs, which happens at the
		// idle() below.
		FirebaseDatabase.getInstance().getReference(path).child(child).addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				value[0] = snapshot.getValue(type);
			}

			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
		// If no snapshot arrives during this pass, the slot stays null and cast returns null.
		idle();
		return type.cast(value[0]);
	}
}
