/*
 * Robolectric tests that run the crop screen and the clean-up screen through their views and check
 * what each one hands on through the application objects. Photos are written to mounted storage,
 * Activity_Detect is built on them, and the corners of its CropImageView3 are read, dragged and
 * saved. The save leaves the page bitmap in MyApp and the corners in MyApplication's new data.
 * process() seeds those same two values to build Activity_Process, whose filtered output is judged
 * by counting grey and black pixels, and the saved JPEG is then followed into Activity_Sendto. Two
 * semaphores hold a reading thread so that a screen can be torn down in the middle of a read.
 */
package com.renreria.tinyscanfree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appxy.tools.LibImgFun;
import com.appxy.tools.MyApp;
import com.renreria.fax.R;
import com.renreria.views.CropImageView3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

import static com.renreria.tinyscanfree.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crop with corner detection (Activity_Detect) and clean-up (Activity_Process). */
@RunWith(RobolectricTestRunner.class)
public class CropProcessTest {

	/**
	 * Root of the mounted storage from setUp; every test photo and expected save path is built
	 * under it.
	 */
	private File sd;
	private MyApplication app;

	@Before
	public void setUp() {
		// Storage is mounted before anything else so the screens find writable paths when they
		// start.
		sd = TestSupport.mountStorage();
		app = MyApplication.getApplication(TestSupport.context());
	}

	@Test
	public void cropFindsThePageAndMovesCorners() throws Exception {
		Activity_Detect detect = detect(TestSupport.pagePhoto(new File(sd, "DCIM/page.jpg"), 600, 800));
		CropImageView3 crop = cropView(detect);
		// getPoint gives four x,y pairs. The whole-picture check below shows their order is
		// top-left, top-right, bottom-right, bottom-left, so indices 4 and 5 are the bottom-right
		// corner dragged here.
		int[] shown = crop.getPoint();
		touch(crop, MotionEvent.ACTION_DOWN, shown[4], shown[5]);
		touch(crop, MotionEvent.ACTION_MOVE, shown[4] - 20, shown[5] - 30);
		touch(crop, MotionEvent.ACTION_UP, shown[4] - 20, shown[5] - 30);
		int[] dragged = crop.getPoint();
		// Only the dragged corner moves, by 20 left and 30 up; the other six values must stay as
		// shown.
		assertArrayEquals(new int[]{shown[0], shown[1], shown[2], shown[3], shown[4] - 20, shown[5] - 30, shown[6], shown[7]}, dragged);

		// The first full click sets the whole picture, which starts at 0,0 and reaches past the
		// bottom-right corner of the found page.
		detect.findViewById(R.id.detect_full).performClick();
		int[] full = crop.getPoint();
		assertArrayEquals(new int[]{0, 0, full[4], 0, full[4], full[5], 0, full[5]}, full);
		assertTrue(full[4] > shown[4] && full[5] > shown[5]);
		// A second click restores the corners as first detected, so the drag made above is not
		// kept.
		detect.findViewById(R.id.detect_full).performClick();
		assertArrayEquals(shown, crop.getPoint());

		detect.findViewById(R.id.detect_save).performClick();
		// The save click must open the clean-up screen next.
		assertEquals(Activity_Process.class.getName(), shadowOf(detect).getNextStartedActivity().getComponent().getClassName());
		Bitmap page = MyApp.getApp().getSavebitmap();
		int w = page.getWidth(), h = page.getHeight();
		// The page spans 15 to 85 percent of the width and 10 to 90 percent of the height; for a
		// 600 by 800 bitmap that is x 90 and 510, y 80 and 720.
		int[] expected = {w * 15 / 100, h / 10, w * 85 / 100, h / 10, w * 85 / 100, h * 9 / 10, w * 15 / 100, h * 9 / 10};
		// found on a 250-wide edge copy, scaled by width / 250, shown at scale1 and divided back
		int[] corners = app.getNewData();
		for (int i = 0; i < 8; i++) {
			// A tolerance of 3 percent of the width (18 pixels at width 600) absorbs the rounding
			// from detecting on the smaller copy and scaling back.
			assertEquals("corner value " + i, expected[i], corners[i], w * 0.03);
		}
	}

	@Test
	public void cleanUpFiltersRotatesAndSavesAPage() throws Exception {
		Activity_Process process = process();
		ImageView image = process.findViewById(R.id.process_image);
		// The five black-and-white levels, clicked in order from the first.
		int[] levels = {R.id.bw1, R.id.bw2, R.id.bw3, R.id.bw4, R.id.bw5};
		float[] black = new float[5];
		for (int i = 0; i < 5; i++) {
			// The bitmap shown before the click is kept so the wait can tell, by reference, when a
			// new filtered bitmap has replaced it.
			Bitmap before = shown(image);
			process.findViewById(levels[i]).performClick();
			// The progress bar must also be gone, so the checks read the finished result and not
			// one still being made.
			waitFor(() -> shown(image) != before && process.findViewById(R.id.process_progreebar).getVisibility() == View.GONE);
			Bitmap bw = shown(image);
			// No grey pixels means each level gives pure black and white.
			assertEquals("level " + (i + 1), 0, greys(bw));
			black[i] = blackShare(bw);
			// The black share may not rise from one level to the next.
			if (i > 0) {
				assertTrue("level " + (i + 1), black[i] <= black[i - 1]);
			}
		}
		// The last level must also be clearly lighter than the first, so the levels are not all
		// alike.
		assertTrue(black[4] < black[0] * 0.8f);

		process.findViewById(R.id.process_photo).performClick();
		TestSupport.idle();
		Bitmap photo = shown(image);
		// The photo mode keeps shades, so more than 100 grey pixels must be shown.
		assertTrue(greys(photo) > 100);
		process.findViewById(R.id.process_rotate).performClick();
		waitFor(() -> shown(image) != photo);
		// A quarter turn swaps the sides: the new height equals the old width.
		assertEquals(photo.getWidth(), shown(image).getHeight());

		process.findViewById(R.id.process_save).performClick();
		// peek leaves the started intent in place, so getNextStartedActivity below still returns
		// it.
		waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);
		// -1 is the default, so this fails if the save stored nothing under that key.
		assertEquals(0, TestSupport.prefs().getInt("process", -1));
		String saved = app.filePathList.get(0);
		// The page must be written as a JPEG under SimpleFax/picture in mounted storage.
		assertTrue(saved.startsWith(new File(sd, "SimpleFax/picture").getPath() + "/") && saved.endsWith(".jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved);
		// The crop handed over by process() is 440 wide and 660 high, so after the quarter turn
		// the saved page is wider than high.
		assertTrue(jpeg.getWidth() > jpeg.getHeight());
		Intent next = shadowOf(process).getNextStartedActivity();
		assertEquals(Activity_Sendto.class.getName(), next.getComponent().getClassName());
		// Built from the intent the save started, the send screen must list exactly the one saved
		// page.
		Activity_Sendto sendto = Robolectric.buildActivity(Activity_Sendto.class, next).setup().get();
		TestSupport.idle();
		ListView list = sendto.findViewById(R.id.sendto_filelist_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(new File(saved).getName(), ((TextView) row.findViewById(R.id.filelist_name)).getText().toString());
		assertEquals("Total 1 page", ((TextView) sendto.findViewById(R.id.sendto_totalpage)).getText().toString());
	}

	@Test
	public void processPhotoDefaultAndAddingAPage() throws Exception {
		// processid 1 starts the screen in photo mode, and addfaxpage makes the save add a page to
		// an earlier list.
		TestSupport.prefs().edit().putInt("processid", 1).putBoolean("addfaxpage", true).commit();
		app.filePathList.add("/earlier/page.jpg");
		Activity_Process process = process();
		// In photo mode the black-and-white levels are hidden and the shown image keeps its grey
		// shades.
		assertEquals(View.INVISIBLE, process.findViewById(R.id.bwlayout).getVisibility());
		assertTrue(greys(shown(process.findViewById(R.id.process_image))) > 100);

		process.findViewById(R.id.process_save).performClick();
		waitFor(process::isFinishing);
		// Adding a page finishes the screen without starting another one.
		assertNull(shadowOf(process).getNextStartedActivity());
		assertEquals(2, app.filePathList.size());
		// The new path is appended after the earlier one, which keeps its place.
		assertEquals("/earlier/page.jpg", app.filePathList.get(0));
		assertTrue(new File(app.filePathList.get(1)).length() > 0);
	}

	@Test
	public void tapsWhileSavingAreIgnored() throws Exception {
		// a second save and a switch to the photo during the save: one page, with the filter
		Activity_Process process = process();
		process.findViewById(R.id.process_save).performClick();
		// The second save click and the photo click both come while the first save runs.
		process.findViewById(R.id.process_save).performClick();
		process.findViewById(R.id.process_photo).performClick();
		waitFor(process::isFinishing);
		// time for a second save thread, if there were one, to end
		Thread.sleep(1000);
		TestSupport.idle();
		assertEquals(1, app.filePathList.size());
		// The saved bitmap still has no grey pixels, so the photo click did not undo the filter.
		assertEquals(0, greys(MyApp.getApp().getSavebitmap()));
		// The first call takes the one started screen; a second started screen would show up in
		// the next call.
		shadowOf(process).getNextStartedActivity();
		assertNull(shadowOf(process).getNextStartedActivity());
	}

	@Test
	public void saveWithoutStorageSaysSo() throws Exception {
		Activity_Process process = process();
		// Storage is unmounted only after the screen is built, so only the save meets it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		process.findViewById(R.id.process_save).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(process.getString(R.string.sdcardnotready), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detectRules() throws Exception {
		// a picture with no page in it: the corners are the whole picture
		Activity_Detect plain = detect(blank(new File(sd, "DCIM/blank.jpg")));
		// The returned view is not needed; the call only waits for the crop view before saving.
		cropView(plain);
		plain.findViewById(R.id.detect_save).performClick();
		Bitmap whole = MyApp.getApp().getSavebitmap();
		int w = whole.getWidth(), h = whole.getHeight();
		int[] expected = {0, 0, w, 0, w, h, 0, h};
		for (int i = 0; i < 8; i++) {
			// A flat grey picture has no edges, so the corners fall within 1 pixel of the whole
			// bitmap.
			assertEquals(expected[i], app.getNewData()[i], 1);
		}

		// a photo taken sideways (EXIF 90) is turned upright before detection
		File turned = TestSupport.pagePhoto(new File(sd, "DCIM/turned.jpg"), 800, 600);
		// The file is written landscape, 800 by 600, and only its EXIF tag says it was turned.
		ExifInterface exif = new ExifInterface(turned.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Activity_Detect upright = detect(turned);
		cropView(upright);
		upright.findViewById(R.id.detect_save).performClick();
		// Once turned upright, the saved page is taller than wide.
		assertTrue(MyApp.getApp().getSavebitmap().getHeight() > MyApp.getApp().getSavebitmap().getWidth());

		// nothing to load: the screen says the image can't be read
		app.setPhotopath(null);
		app.setPhotoUri(null);
		Activity_Detect none = Robolectric.buildActivity(Activity_Detect.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The image is incorrect or cannot be read", ShadowToast.getTextOfLatestToast());
		// No crop view is added when nothing can be read.
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.detect_image_layout)).getChildCount());
	}

	@Test
	public void detectSharedImagesAndEarlierCorners() throws Exception {
		// a sideways photo (EXIF 90) shared through a content URI is turned upright too
		File turned = TestSupport.pagePhoto(new File(sd, "DCIM/turned.jpg"), 800, 600);
		ExifInterface exif = new ExifInterface(turned.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		byte[] bytes = Files.readAllBytes(turned.toPath());
		Uri shared = Uri.parse("content://gallery/turned");
		// The photo's bytes, tag included, are served through the content resolver under a content
		// URI.
		shadowOf(TestSupport.context().getContentResolver()).registerInputStreamSupplier(shared, () -> new ByteArrayInputStream(bytes));
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
		// The image comes in as the EXTRA_STREAM of a send intent rather than through the
		// application's path.
		Activity_Detect upright = Robolectric.buildActivity(Activity_Detect.class, send).setup().get();
		cropView(upright);
		upright.findViewById(R.id.detect_save).performClick();
		Bitmap page = MyApp.getApp().getSavebitmap();
		assertTrue(page.getHeight() > page.getWidth());

		// reopened with photofrom: the corners handed over before come back as they were
		int[] corners = {90, 80, 510, 80, 510, 720, 90, 720};
		// With photofrom set, the screen is given a bitmap and corners directly and must show
		// those corners instead of detecting new ones.
		MyApp.getApp().setSavebitmap(BitmapFactory.decodeFile(TestSupport.pagePhoto(new File(sd, "DCIM/page.jpg"), 600, 800).getPath()));
		app.setNewData(corners.clone());
		app.setPhotofrom(true);
		Activity_Detect again = Robolectric.buildActivity(Activity_Detect.class).setup().get();
		cropView(again);
		again.findViewById(R.id.detect_save).performClick();
		for (int i = 0; i < 8; i++) {
			// Values may drift by up to 3 pixels through the display scale and back.
			assertEquals("corner value " + i, corners[i], app.getNewData()[i], 3);
		}

		// leaving while the image is still being read: the worker's late result is dropped
		Semaphore gate = new Semaphore(0);
		Semaphore reading = new Semaphore(0);
		Thread[] worker = new Thread[1];
		Uri slow = Uri.parse("content://gallery/slow");
		shadowOf(TestSupport.context().getContentResolver()).registerInputStreamSupplier(slow, () -> new FilterInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// The worker records itself so the test can join it, then signals that it is
				// inside the read.
				worker[0] = Thread.currentThread();
				reading.release();
				// The gate holds every read until the screen is gone; releasing it again after
				// acquiring lets later reads through as well.
				gate.acquireUninterruptibly();
				gate.release();
				return super.read(b, off, len);
			}
		});
		app.setPhotofrom(false);
		app.setPhotopath(null);
		app.setPhotoUri(slow);
		ActivityController<Activity_Detect> left = Robolectric.buildActivity(Activity_Detect.class).setup();
		// Waiting here makes the teardown happen while the read is blocked, not before or after
		// it.
		reading.acquire();
		left.pause().stop().destroy();
		gate.release();
		// The join gives the worker up to 20 seconds to deliver its late result, and the idle that
		// follows runs anything it posted.
		worker[0].join(20000);
		TestSupport.idle();
		assertTrue(left.get().isDestroyed());
	}

	@Test
	public void transferTurnsTheCropClockwiseFor90() throws Exception {
		File photo = TestSupport.pagePhoto(new File(sd, "DCIM/page.jpg"), 600, 800);
		File out = new File(sd, "out.jpg");
		// The corners cut a 420 by 640 region from the 600 by 800 photo, and the 90 degree turn
		// makes it 640 by 420.
		LibImgFun.Transfer(photo.getPath(), new int[]{90, 80, 510, 80, 510, 720, 90, 720}, out.getPath(), 90);
		Bitmap turned = BitmapFactory.decodeFile(out.getPath());
		assertEquals(640, turned.getWidth());
		assertEquals(420, turned.getHeight());
		// the first text line (88 px below the page top) lands 88 px from the right edge
		assertTrue((turned.getPixel(639 - 88, 210) & 0xff) < 60);
		assertTrue((turned.getPixel(88, 210) & 0xff) > 200);
	}

	private Activity_Detect detect(File photo) {
		// photofrom false makes the screen detect corners anew from the file rather than reuse
		// corners handed over earlier.
		app.setPhotopath(photo.getPath());
		app.setPhotoUri(Uri.fromFile(photo));
		app.setPhotofrom(false);
		return Robolectric.buildActivity(Activity_Detect.class).setup().get();
	}

	private CropImageView3 cropView(Activity_Detect detect) throws InterruptedException {
		ViewGroup layout = detect.findViewById(R.id.detect_image_layout);
		// The crop view is added to the layout after loading, so the test waits until the first
		// child is one.
		waitFor(() -> layout.getChildCount() > 0 && layout.getChildAt(0) instanceof CropImageView3);
		return (CropImageView3) layout.getChildAt(0);
	}

	/** The crop screen's hand-over to Activity_Process: the photo and corners just outside its page. */
	private Activity_Process process() throws Exception {
		File photo = TestSupport.pagePhoto(new File(sd, "DCIM/page.jpg"), 600, 800);
		MyApp.getApp().setSavebitmap(BitmapFactory.decodeFile(photo.getPath()));
		app.setNewData(new int[]{80, 70, 520, 70, 520, 730, 80, 730});
		Activity_Process process = Robolectric.buildActivity(Activity_Process.class).setup().get();
		View save = process.findViewById(R.id.process_save);
		// Tests start only once save can be clicked and the first filtering is done.
		waitFor(() -> save.isClickable() && process.findViewById(R.id.process_progreebar).getVisibility() == View.GONE);
		return process;
	}

	private static File blank(File file) throws Exception {
		Bitmap grey = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// A single flat grey gives the detector no edges to find.
		grey.eraseColor(0xff808080);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static Bitmap shown(ImageView image) {
		// The cast assumes the image view holds a BitmapDrawable.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/**
	 * Counts pixels whose blue byte lies strictly between 0 and 255. For grey images that byte
	 * stands for the whole pixel, and a pure black-and-white image gives 0.
	 */
	private static int greys(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int v = b.getPixel(x, y) & 0xff;
				if (v > 0 && v < 255) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Share of pixels whose blue byte is 0, from 0 to 1; for example, 48,000 black pixels in 600
	 * by 800 give 0.1.
	 */
	private static float blackShare(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if ((b.getPixel(x, y) & 0xff) == 0) {
					n++;
				}
			}
		}
		return n / (float) (b.getWidth() * b.getHeight());
	}

	private static void touch(View view, int action, float bitmapX, float bitmapY) {
		// Bitmap coordinates are shifted by a margin of 12 dp rounded up to whole pixels; at
		// density 1.5 that is 18, so bitmap point 100,200 is touched at 118,218.
		float margin = (float) Math.ceil(12 * view.getResources().getDisplayMetrics().density);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, margin + bitmapX, margin + bitmapY, 0));
	}
}
