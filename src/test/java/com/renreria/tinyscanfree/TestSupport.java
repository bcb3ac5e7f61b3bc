package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Input the tests make for the app: preferences, mounted storage, a photo of a page, a PDF. */
final class TestSupport {

	private TestSupport() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
	}

	static File mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Environment.getExternalStorageDirectory();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A white page with dark text lines, tilted corners at the given places, on a dark table. */
	static File pagePhoto(File file, int width, int height) throws IOException {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.rgb(40, 40, 40));
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(width * 0.15f, height * 0.1f, width * 0.85f, height * 0.9f, paint);
		paint.setColor(Color.BLACK);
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
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (int i = 0; i < pages; i++) {
			if (i > 0) {
				document.newPage();
			}
			document.add(new Paragraph("Page " + (i + 1)));
		}
		document.close();
		return file;
	}
}
