/*
 * Robolectric tests follow each way a page enters the app through the real screens: the main
 * screen's camera, gallery and more-menu buttons, and shares from other apps. setUp mounts a
 * storage root, fetches the application object and grants permissions. Each test then checks what
 * a screen left in the shared application state (photo path or uri, picture list, filePathList)
 * and what the next screen shows. follow() opens whatever screen was started last, cropBothPages
 * steps a two-page batch through to the compose screen, and waitFor covers work that finishes off
 * the main thread. Gallery answers MediaStore image queries from a static file array, and
 * installCamera registers an activity for the capture intent.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renreria.fax.R;
import com.renreria.views.CropImageView3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static com.renreria.tinyscanfree.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getting pages in: the camera, the gallery (one or several images), a PDF, and shares from other apps. */
@RunWith(RobolectricTestRunner.class)
public class ScanImportTest {

	/**
	 * Root of the mounted storage; every file the tests create, and every path they expect, lies
	 * under it.
	 */
	private File sd;
	/**
	 * The application object the screens share; tests read its photo path, photo uri and file
	 * lists to see what one screen handed to the next.
	 */
	private MyApplication app;

	@Before
	public void setUp() {
		sd = TestSupport.mountStorage();
		app = MyApplication.getApplication(TestSupport.context());
		TestSupport.grantPermissions();
	}

	@Test
	public void scanWithTheCamera() throws Exception {
		// Without an activity for the capture intent, the preview screen finishes at once with
		// code 1 (see cameraMissingOrCancelled), so one is installed first.
		installCamera();
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.main_camera).performClick();
		Activity preview = follow(main);
		ShadowActivity.IntentForResult capture = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera app: it writes a 600x800 page photo to the file the output uri
		// maps to, then returns RESULT_OK with no data intent.
		File page = TestSupport.pagePhoto(new File(sd, "DCIM/shot.jpg"), 600, 800);
		Files.copy(page.toPath(), cameraFile(output).toPath());
		shadowOf(preview).receiveResult(capture.intent, Activity.RESULT_OK, null);

		Activity_Detect detect = (Activity_Detect) follow(preview);
		// A camera shot reaches the detect screen as a file path; a picked or shared image arrives
		// as a uri instead.
		assertEquals(cameraFile(output).getPath(), app.getPhotopath());
		assertCropShown(detect);
	}

	@Test
	public void cameraMissingOrCancelled() throws Exception {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.main_camera).performClick();
		Intent toPreview = shadowOf(main).getNextStartedActivityForResult().intent;
		// With no camera installed, the preview screen finishes immediately with result code 1,
		// and main turns that code into the toast.
		Activity noCamera = Robolectric.buildActivity(Activity_CameraPreview.class, toPreview).setup().get();
		assertTrue(noCamera.isFinishing());
		assertEquals(1, shadowOf(noCamera).getResultCode());
		shadowOf(main).receiveResult(toPreview, 1, null);
		assertEquals("The camera is not ready", ShadowToast.getTextOfLatestToast());

		installCamera();
		Activity cancelled = Robolectric.buildActivity(Activity_CameraPreview.class, toPreview).setup().get();
		Intent capture = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		File empty = cameraFile((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// createNewFile returns true only when the file did not exist yet; the file stands for the
		// empty output a cancelled camera leaves behind.
		assertTrue(empty.createNewFile());
		shadowOf(cancelled).receiveResult(capture, Activity.RESULT_CANCELED, null);
		// On cancel the preview screen deletes that empty output file and finishes with
		// RESULT_CANCELED.
		assertFalse(empty.exists());
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(cancelled).getNextStartedActivity().getAction());
	}

	@Test
	public void importOneImageFromThePicker() throws Exception {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.main_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_selectfileimage).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		Uri picked = Uri.parse("content://com.example.documents/document/image1");
		// The picked content uri is given a readable stream, so the app can open it through the
		// content resolver.
		shadowOf(app.getContentResolver()).registerInputStream(picked,
				new FileInputStream(TestSupport.pagePhoto(new File(sd, "DCIM/picked.jpg"), 600, 800)));
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

		Activity_Detect detect = (Activity_Detect) follow(main);
		assertEquals(picked, app.getPhotoUri());
		assertCropShown(detect);
	}

	@Test
	public void importSeveralImagesFromTheAlbum() throws Exception {
		File first = TestSupport.pagePhoto(new File(sd, "DCIM/Scans/a.jpg"), 600, 800);
		File second = TestSupport.pagePhoto(new File(sd, "DCIM/Scans/b.jpg"), 450, 600);
		// Both photos sit in the folder "Scans". Gallery reads this static array, and registering
		// it under MediaStore.AUTHORITY sends the album screen's queries to it.
		Gallery.files = new File[]{first, second};
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.main_gallery).performClick();
		LocalAlbumActivity album = (LocalAlbumActivity) follow(main);
		ListView folders = album.findViewById(R.id.local_album_list);
		// The folder list fills off the main thread, so the test waits for its two rows; the
		// second row opens "Scans", as the title check confirms.
		waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
		shadowOf(folders).performItemClick(1);
		LocalAlbumDetailActivity detail = (LocalAlbumDetailActivity) follow(album);
		assertEquals("Scans", ((TextView) detail.findViewById(R.id.album_title)).getText().toString());
		GridView grid = detail.findViewById(R.id.gridview);
		// A positive height shows the grid cells were laid out with a real size.
		assertTrue(grid.getChildAt(0).findViewById(R.id.imageView).getHeight() > 0);
		for (int i = 0; i < 2; i++) {
			// Each thumbnail's image view is clicked once, through a fresh view from the adapter,
			// which selects both and changes the button to "Import(2)".
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageView).performClick();
		}
		TextView importButton = detail.findViewById(R.id.albumsave_button);
		assertEquals("Import(2)", importButton.getText().toString());
		importButton.performClick();

		// Import opens Activity_MoreProcess, where both pages are cropped and saved in turn.
		Activity_Sendto sendto = cropBothPages((Activity_MoreProcess) follow(detail));
		assertEquals(2, app.filePathList.size());
		for (String path : app.filePathList) {
			assertTrue(path.startsWith(new File(sd, "SimpleFax/picture").getPath()) && new File(path).length() > 0);
		}
		Bitmap cropped = BitmapFactory.decodeFile(app.filePathList.get(0));
		// The photo is 600/800 = 0.75 wide for its height, while the page inside it gives 420/640
		// ≈ 0.656. Matching the latter within 0.03 shows the saved file is the detected page, not
		// the whole photo.
		assertEquals(420 / 640.0, cropped.getWidth() / (double) cropped.getHeight(), 0.03);
		assertEquals(2, ((ListView) sendto.findViewById(R.id.sendto_filelist_listview)).getAdapter().getCount());
		assertEquals("Total 2 pages", ((TextView) sendto.findViewById(R.id.sendto_totalpage)).getText().toString());
	}

	@Test
	public void severalImagesPhotoModeSkipAndLandscape() throws Exception {
		File wide = TestSupport.pagePhoto(new File(sd, "DCIM/wide.jpg"), 800, 600);
		File tall = TestSupport.pagePhoto(new File(sd, "DCIM/tall.jpg"), 450, 600);
		app.setPicturepath(new ArrayList<>(Arrays.asList(wide.getPath(), tall.getPath())));
		Activity_MoreProcess more = Robolectric.buildActivity(Activity_MoreProcess.class).setup().get();
		TextView mode = more.findViewById(R.id.select_process);
		mode.performClick();
		// Dialog item 1 selects photo mode, and the label changes to "Photo...".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Photo...", mode.getText().toString());
		ViewGroup layout = more.findViewById(R.id.detect_image_layout);
		waitFor(() -> layout.getChildAt(0) instanceof CropImageView3);
		// The 800x600 photo is shown upright: the working copy at getNowpath is taller than it is
		// wide, yet the source still decodes 800 wide, so the turn happens only on the copy.
		Bitmap turned = BitmapFactory.decodeFile(app.getNowpath());
		assertTrue(turned.getHeight() > turned.getWidth());
		assertEquals(800, BitmapFactory.decodeFile(wide.getPath()).getWidth());

		// With no page saved yet, skipping still yields both pages as whole images, named 0.jpg
		// and 1.jpg in list order.
		more.findViewById(R.id.select_skip).performClick();
		waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertEquals(Activity_Sendto.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, app.filePathList.size());
		assertTrue(app.filePathList.get(0).endsWith("0.jpg") && app.filePathList.get(1).endsWith("1.jpg"));
		Bitmap whole = BitmapFactory.decodeFile(app.filePathList.get(0));
		// 0.75 is the turned 600x800 frame, so nothing was cut away.
		assertEquals(0.75, whole.getWidth() / (double) whole.getHeight(), 0.01);
		// The mask keeps the lowest byte of the ARGB pixel (blue); a value between 20 and 80 near
		// the corner is dark grey, not white.
		int corner = whole.getPixel(2, 2) & 0xff;
		assertTrue("the table stays grey in photo mode: " + corner, corner > 20 && corner < 80);
	}

	@Test
	public void eachQueuedPageKeepsItsCropAndItsName() throws Exception {
		ArrayList<String> pages = new ArrayList<>();
		for (String name : new String[]{"p1", "p2", "p3"}) {
			pages.add(TestSupport.pagePhoto(new File(sd, "DCIM/" + name + ".jpg"), 600, 800).getPath());
		}
		app.setPicturepath(pages);
		Activity_MoreProcess more = Robolectric.buildActivity(Activity_MoreProcess.class).setup().get();
		TextView pageNumber = more.findViewById(R.id.detect_pages);
		ViewGroup layout = more.findViewById(R.id.detect_image_layout);
		// "1/3" together with a crop view in place means page 1 is ready to save.
		waitFor(() -> "1/3".equals(pageNumber.getText().toString()) && layout.getChildAt(0) instanceof CropImageView3);
		more.isbigRunning = true; // the worker is still busy with an earlier page, so page 1 waits in the queue
		more.findViewById(R.id.detect_save).performClick();
		waitFor(() -> "2/3".equals(pageNumber.getText().toString()) && layout.getChildAt(0) instanceof CropImageView3);
		// On page 2 the full-frame button is pressed before saving, so that page should come out
		// whole, with a 0.75 ratio.
		more.findViewById(R.id.detect_full).performClick();
		// Clearing the flag lets this save run, and it also writes page 1, which was waiting in
		// the queue; a list size of 2 shows it was not lost.
		more.isbigRunning = false;
		more.findViewById(R.id.detect_save).performClick();
		waitFor(() -> "3/3".equals(pageNumber.getText().toString()) && app.filePathList.size() == 2);
		// Skipping on page 3 adds it whole as the third file.
		more.findViewById(R.id.select_skip).performClick();
		waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);

		Bitmap first = BitmapFactory.decodeFile(app.filePathList.get(0));
		// Page 1 keeps its detected crop (≈0.656) and page 2 keeps its full frame (0.75), even
		// though page 1 waited in the queue; the names 0.jpg, 1.jpg and 2.jpg follow page order.
		assertEquals(420 / 640.0, first.getWidth() / (double) first.getHeight(), 0.03);
		Bitmap second = BitmapFactory.decodeFile(app.filePathList.get(1));
		assertEquals(0.75, second.getWidth() / (double) second.getHeight(), 0.01);
		for (int i = 0; i < 3; i++) {
			assertTrue(app.filePathList.get(i), app.filePathList.get(i).endsWith(i + ".jpg"));
		}
	}

	@Test
	public void noPictureListClosesTheBatchScreen() {
		// With no picture list set and no share intent, create alone already finishes the screen;
		// destroy then ends its lifecycle.
		ActivityController<Activity_MoreProcess> more = Robolectric.buildActivity(Activity_MoreProcess.class).create();
		assertTrue(more.get().isFinishing());
		more.destroy();
	}

	@Test
	public void importAPdf() throws Exception {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.main_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_selectfilepdf).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// Request code 11 marks the PDF pick in main's result handling.
		assertEquals(11, picker.requestCode);
		assertEquals("application/pdf", picker.intent.getType());
		Uri picked = Uri.parse("content://com.example.documents/document/pdf1");
		shadowOf(app.getContentResolver()).registerInputStream(picked,
				new FileInputStream(TestSupport.pdf(new File(sd, "Download/three.pdf"), 3)));
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// The PDF is copied in the background, so the test waits until a screen with an explicit
		// component has been started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity().getComponent() != null);
		Activity_Sendto sendto = (Activity_Sendto) follow(main);
		String copy = app.filePathList.get(0);
		// A PDF copy goes directly under SimpleFax, not under SimpleFax/picture as image pages do.
		// Its row reads "name|3 pages" because the page count is read from the file.
		assertEquals(new File(sd, "SimpleFax").getPath(), new File(copy).getParent());
		assertEquals(Arrays.asList(new File(copy).getName() + "|3 pages"), rows(sendto));
		assertEquals("Total 3 pages", ((TextView) sendto.findViewById(R.id.sendto_totalpage)).getText().toString());
	}

	@Test
	public void receiveAnImageSharedByAnotherApp() throws Exception {
		Uri shared = Uri.parse("content://com.example.files/shared/page.jpg");
		shadowOf(app.getContentResolver()).registerInputStream(shared,
				new FileInputStream(TestSupport.pagePhoto(new File(sd, "Download/shared.jpg"), 600, 800)));
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
		// The detect screen is built straight from the ACTION_SEND intent; the photo path stays
		// null because the image comes only as the stream uri.
		Activity_Detect detect = Robolectric.buildActivity(Activity_Detect.class, send).setup().get();
		assertNull(app.getPhotopath());
		assertCropShown(detect);
	}

	@Test
	public void receiveSeveralImagesSharedByAnotherApp() throws Exception {
		new File(sd, "SimpleFax/temporary").mkdirs();
		ArrayList<Uri> shared = new ArrayList<>();
		for (String name : new String[]{"a", "b"}) {
			Uri uri = Uri.parse("content://com.example.files/shared/" + name + ".jpg");
			shadowOf(app.getContentResolver()).registerInputStream(uri,
					new FileInputStream(TestSupport.pagePhoto(new File(sd, "Download/" + name + ".jpg"), 600, 800)));
			shared.add(uri);
		}
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
		// The manifest routes a multiple-image share to Activity_MoreProcess, so building that
		// screen from the same intent matches a real share.
		assertEquals(Activity_MoreProcess.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);

		Activity_Sendto sendto = cropBothPages(Robolectric.buildActivity(Activity_MoreProcess.class, send).setup().get());
		assertEquals(2, ((ListView) sendto.findViewById(R.id.sendto_filelist_listview)).getAdapter().getCount());
		assertEquals("Total 2 pages", ((TextView) sendto.findViewById(R.id.sendto_totalpage)).getText().toString());
	}

	@Test
	public void sharedGalleryFilesStayAsTheyAre() throws Exception {
		File big = TestSupport.pagePhoto(new File(sd, "DCIM/big.jpg"), 600, 800);
		File small = TestSupport.pagePhoto(new File(sd, "DCIM/small.jpg"), 240, 320);
		byte[] original = Files.readAllBytes(big.toPath());
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				new ArrayList<>(Arrays.asList(Uri.fromFile(big), Uri.fromFile(small))));
		cropBothPages(Robolectric.buildActivity(Activity_MoreProcess.class, send).setup().get());
		// Cropping pages shared as file uris leaves the source file byte-for-byte unchanged.
		assertTrue(Arrays.equals(original, Files.readAllBytes(big.toPath())));
		// The small photo fits the screen unscaled, so its crop is the page in it, not a larger cut.
		Bitmap second = BitmapFactory.decodeFile(app.filePathList.get(1));
		// 168 is 240 × 420/600: the page width that the checks above expect in a 600-wide photo,
		// scaled to this 240-wide one.
		assertEquals(168, second.getWidth(), 20);
	}

	@Test
	public void receivePdfsSharedByAnotherApp() throws Exception {
		Uri one = Uri.parse("content://com.example.files/shared/one.pdf");
		Uri two = Uri.parse("content://com.example.files/shared/two.pdf");
		Uri four = Uri.parse("content://com.example.files/shared/four.pdf");
		shadowOf(app.getContentResolver()).registerInputStream(one, new FileInputStream(TestSupport.pdf(new File(sd, "Download/one.pdf"), 1)));
		shadowOf(app.getContentResolver()).registerInputStream(two, new FileInputStream(TestSupport.pdf(new File(sd, "Download/two.pdf"), 2)));
		shadowOf(app.getContentResolver()).registerInputStream(four, new FileInputStream(TestSupport.pdf(new File(sd, "Download/four.pdf"), 4)));

		Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, one);
		Activity_Sendto single = Robolectric.buildActivity(Activity_Sendto.class, send).setup().get();
		TextView total = single.findViewById(R.id.sendto_totalpage);
		// Page counting finishes off the main thread, so the test waits for the total; a single
		// page gives the singular "page".
		waitFor(() -> "Total 1 page".equals(total.getText().toString()));
		assertEquals(new File(sd, "SimpleFax").getPath(), new File(app.filePathList.get(0)).getParent());
		assertTrue(rows(single).get(0).endsWith(".pdf|1 page"));

		Intent sendMany = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(two, four)));
		Activity_Sendto many = Robolectric.buildActivity(Activity_Sendto.class, sendMany).setup().get();
		TextView totalMany = many.findViewById(R.id.sendto_totalpage);
		// 2 + 4 = 6 pages in all. Each copy is named by its index in the share list (0.pdf, 1.pdf)
		// and keeps its own page count.
		waitFor(() -> "Total 6 pages".equals(totalMany.getText().toString()));
		assertEquals(2, rows(many).size());
		assertTrue(rows(many).get(0).endsWith("0.pdf|2 pages") && rows(many).get(1).endsWith("1.pdf|4 pages"));
	}

	/** The MediaStore images table, as the album screen reads it. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; tests set the array
		 * before registering it.
		 */
		static File[] files;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Fills the caller's projection with path, folder name "Scans", modified time in
			// seconds and size in bytes, in that order. MatrixCursor rejects a row whose length
			// differs from the column count, so the caller must ask for exactly four columns.
			// Selection, arguments and order are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (File file : files) {
				cursor.addRow(new Object[]{file.getPath(), "Scans", file.lastModified() / 1000, file.length()});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A camera app that answers ACTION_IMAGE_CAPTURE. */
	private void installCamera() throws Exception {
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		// Adds the component, then a filter for ACTION_IMAGE_CAPTURE in the DEFAULT category, so
		// the capture intent resolves to it. Implicit activity starts match only filters that
		// carry CATEGORY_DEFAULT.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
	}

	/** Where the camera app writes the photo asked for with the app's FileProvider uri. */
	private File cameraFile(Uri output) {
		// The preview screen must ask through the app's FileProvider. The uri's last segment is
		// the file name under SimpleFax/picture where the shot is expected.
		assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
		return new File(new File(sd, "SimpleFax/picture"), output.getLastPathSegment());
	}

	/** Saves the crop of each of the two pages in turn, then opens the compose screen it starts. */
	private static Activity_Sendto cropBothPages(Activity_MoreProcess more) throws Exception {
		TextView pageNumber = more.findViewById(R.id.detect_pages);
		ViewGroup layout = more.findViewById(R.id.detect_image_layout);
		for (String page : new String[]{"1/2", "2/2"}) {
			// For each page, the test waits until the counter shows it and its crop view is in
			// place, saves, then idles so the save's posted work runs before the next wait.
			waitFor(() -> page.equals(pageNumber.getText().toString()) && layout.getChildAt(0) instanceof CropImageView3);
			more.findViewById(R.id.detect_save).performClick();
			TestSupport.idle();
		}
		// After the second save, the screen starts Activity_Sendto in the background, so the test
		// waits for that start before following it.
		waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		return (Activity_Sendto) follow(more);
	}

	/** Opens the screen the given one started last. */
	private static Activity follow(Activity from) throws Exception {
		// Takes the most recently started intent off the queue, loads the class its component
		// names, and builds that class from the same intent so its extras arrive. With nothing
		// started, getComponent() is called on null.
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		TestSupport.idle();
		return activity;
	}

	private static void assertCropShown(Activity_Detect detect) throws InterruptedException {
		ViewGroup layout = detect.findViewById(R.id.detect_image_layout);
		waitFor(() -> layout.getChildAt(0) instanceof CropImageView3);
		// Entries 0 and 1 must be positive, and entries 4 and 5 must exceed them; an all-zero
		// array fails.
		int[] corners = ((CropImageView3) layout.getChildAt(0)).getPoint();
		assertTrue(Arrays.toString(corners), corners[0] > 0 && corners[1] > 0 && corners[4] > corners[0] && corners[5] > corners[1]);
	}

	private static ArrayList<String> rows(Activity_Sendto sendto) {
		ListView list = sendto.findViewById(R.id.sendto_filelist_listview);
		ArrayList<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter and its name and page-count texts are joined with
			// "|", e.g. "x.pdf|3 pages", so one string checks both.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.filelist_name)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.filelist_pages)).getText());
		}
		return rows;
	}
}
