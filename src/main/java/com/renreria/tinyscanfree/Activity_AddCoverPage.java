/*
 * Collects the cover page fields on screen and, on save, turns them into two outputs that must
 * stay in step: a rendered JPEG and a database row that points at its path. saveCoverPage takes
 * one timestamp and uses it for the file name, the drawn date and the stored create date.
 * drawCoverPage lays the page out from top to bottom by moving one baseline, y, through drawBlock
 * and drawWrapped, each of which returns where the next line goes. The row is inserted, and the
 * filled record passed to the application object, only after the image has been written.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renreria.adpter.CoverPageDao;
import com.renreria.fax.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fills in a fax cover page: sender (started from Activity_SenderPage's preferences), recipient
 * (the name from MyApplication's recipient), subject, the four cover flags and comments. Save
 * draws it on a white letter-size page (1275x1650, 150 dpi), writes it as a JPEG to
 * SimpleFax/picture/, inserts it into the Sender table and hands it to Activity_Sendto through
 * MyApplication.setCoverPageDao, which lists it as page 1.
 */
public class Activity_AddCoverPage extends BaseActivity implements View.OnClickListener {
    /**
     * Page size in pixels. With ARGB_8888 the bitmap takes 1275 × 1650 × 4 = 8,415,000 bytes while
     * it is drawn and compressed.
     */
    private static final int PAGE_WIDTH = 1275;
    private static final int PAGE_HEIGHT = 1650;
    /**
     * Blank border on every side. The text width is 1275 − 2 × 100 = 1075, and drawWrapped stops
     * once a baseline passes 1650 − 100 = 1550.
     */
    private static final int MARGIN = 100;

    private ImageView addcoverpage_back;
    private ImageView addcoverpage_save;
    private EditText addcoverpage_sendername;
    private EditText addcoverpage_senderfax;
    private EditText addcoverpage_senderphone;
    private EditText addcoverpage_senderemail;
    private EditText addcoverpage_recipientname;
    private EditText addcoverpage_recipientfax;
    private EditText addcoverpage_recipientphone;
    private EditText addcoverpage_recipientemail;
    private EditText addcoverpage_subject;
    private CheckBox addcoverpage_urgent;
    private CheckBox addcoverpage_forreview;
    private CheckBox addcoverpage_pleasecomment;
    private CheckBox addcoverpage_pleasereply;
    private EditText addcoverpage_comments;

    /**
     * The shared "SimpleScannerPro" store, read once in onCreate for the sender defaults.
     */
    private SharedPreferences preferences;
    /**
     * Application object: the source of the recipient name and the page total, and the place where
     * the saved cover page is handed over.
     */
    private MyApplication mapp;
    private Activity_AddCoverPage mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        mActivity = this;
        mapp = MyApplication.getApplication(mActivity);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.page_addcoverpage);

        addcoverpage_back = (ImageView) findViewById(R.id.addcoverpage_back);
        addcoverpage_save = (ImageView) findViewById(R.id.addcoverpage_save);
        addcoverpage_sendername = (EditText) findViewById(R.id.addcoverpage_sendername);
        addcoverpage_senderfax = (EditText) findViewById(R.id.addcoverpage_senderfax);
        addcoverpage_senderphone = (EditText) findViewById(R.id.addcoverpage_senderphone);
        addcoverpage_senderemail = (EditText) findViewById(R.id.addcoverpage_senderemail);
        addcoverpage_recipientname = (EditText) findViewById(R.id.addcoverpage_recipientname);
        addcoverpage_recipientfax = (EditText) findViewById(R.id.addcoverpage_recipientfax);
        addcoverpage_recipientphone = (EditText) findViewById(R.id.addcoverpage_recipientphone);
        addcoverpage_recipientemail = (EditText) findViewById(R.id.addcoverpage_recipientemail);
        addcoverpage_subject = (EditText) findViewById(R.id.addcoverpage_subject);
        addcoverpage_urgent = (CheckBox) findViewById(R.id.addcoverpage_urgent);
        addcoverpage_forreview = (CheckBox) findViewById(R.id.addcoverpage_forreview);
        addcoverpage_pleasecomment = (CheckBox) findViewById(R.id.addcoverpage_pleasecomment);
        addcoverpage_pleasereply = (CheckBox) findViewById(R.id.addcoverpage_pleasereply);
        addcoverpage_comments = (EditText) findViewById(R.id.addcoverpage_comments);

        // The sender keys are the ones Activity_SenderPage writes.
        addcoverpage_sendername.setText(preferences.getString("sender_name", ""));
        addcoverpage_senderfax.setText(preferences.getString("sender_faxnumber", ""));
        addcoverpage_senderphone.setText(preferences.getString("sender_phone", ""));
        addcoverpage_senderemail.setText(preferences.getString("sender_email", ""));
        // Only the recipient name is filled in; the recipient fax, phone and email start empty.
        addcoverpage_recipientname.setText(mapp.getRecipient());

        addcoverpage_back.setOnClickListener(this);
        addcoverpage_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addcoverpage_back:
                finish();
                break;
            case R.id.addcoverpage_save:
                saveCoverPage();
                break;
            default:
                break;
        }
    }

    /**
     * Trims surrounding whitespace. Every single-line field goes through this, but the comments do
     * not, so they keep leading spaces and line breaks as typed.
     */
    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Writes the page, inserts its row and hands it over. If the file can't be written nothing is
     * inserted and the screen stays open.
     */
    private void saveCoverPage() {
        // One Date drives the file name, the drawn date and the stored create date, so all three
        // agree even if the save crosses a second boundary.
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/picture");
        if (!dir.exists()) {
            // The result of mkdirs is not checked. If the folder can't be made, opening the stream
            // below throws FileNotFoundException, and the catch path shows the error.
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now);
        File file = new File(dir, "coverpage_" + time + ".jpg");

        // Drawn before the try, so the finally block always has a bitmap to recycle.
        Bitmap bitmap = drawCoverPage(now);
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            // output is still null if the FileOutputStream constructor itself failed.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            Toast.makeText(mActivity, getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
            // Returning here skips the insert, so no row is added for a file that was not written;
            // the finally block below still runs.
            return;
        } finally {
            // Runs on both paths and frees the large pixel buffer once the write has finished or
            // failed.
            bitmap.recycle();
        }

        CoverPageDao coverPageDao = new CoverPageDao();
        coverPageDao.setName(text(addcoverpage_sendername));
        coverPageDao.setPhone(text(addcoverpage_senderphone));
        coverPageDao.setEmail(text(addcoverpage_senderemail));
        coverPageDao.setFaxnumber(text(addcoverpage_senderfax));
        coverPageDao.setRecipientname(text(addcoverpage_recipientname));
        coverPageDao.setRecipientfax(text(addcoverpage_recipientfax));
        coverPageDao.setRecipientphone(text(addcoverpage_recipientphone));
        coverPageDao.setRecipientemail(text(addcoverpage_recipientemail));
        coverPageDao.setSubject(text(addcoverpage_subject));
        coverPageDao.setFlags(getFlags());
        // Comments are stored untrimmed, matching what drawCoverPage drew.
        coverPageDao.setComments(addcoverpage_comments.getText().toString());
        coverPageDao.setCoverpage_path(file.getPath());
        coverPageDao.setCoverpage_createdate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
        // The Sender table's uuid is its AUTOINCREMENT row id; Activity_Sendto stores it as the
        // fax's coverpageID.
        long uuid = mapp.getDateBaseUtil().insertCoverPageData(coverPageDao);
        // The row id comes back as a long and is narrowed to int for the record.
        coverPageDao.setUuid((int) uuid);
        // The hand-over happens only after the id is set, so the receiver gets a record that
        // matches its row.
        mapp.setCoverPageDao(coverPageDao);
        finish();
    }

    /** The checked flags as a comma-separated list of fixed keys, e.g. "urgent,pleasereply". */
    private String getFlags() {
        StringBuilder flags = new StringBuilder();
        if (addcoverpage_urgent.isChecked()) {
            flags.append("urgent,");
        }
        if (addcoverpage_forreview.isChecked()) {
            flags.append("forreview,");
        }
        if (addcoverpage_pleasecomment.isChecked()) {
            flags.append("pleasecomment,");
        }
        if (addcoverpage_pleasereply.isChecked()) {
            flags.append("pleasereply,");
        }
        // Drops the trailing comma; with nothing checked the result is an empty string. Keys
        // always come in the order urgent, forreview, pleasecomment, pleasereply, whatever order
        // the boxes were ticked in.
        if (flags.length() > 0) {
            flags.setLength(flags.length() - 1);
        }
        return flags.toString();
    }

    /**
     * Draws the page as text: the title, the date, the To and From blocks, subject, pages
     * including this cover (Activity_Sendto's totalpage + 1), the flags as boxes and the comments.
     */
    private Bitmap drawCoverPage(Date now) {
        Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setTextSize(140);
        Paint headPaint = new Paint(titlePaint);
        headPaint.setTextSize(44);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(32);
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.STROKE);

        float width = PAGE_WIDTH - 2 * MARGIN;
        // y is always the baseline of the next thing to draw. The title baseline is 220, the date
        // 290, the rule 320 and the To heading 400; with each field on one line, the To block runs
        // from 456 and ends at 635.2 (4 × 44.8 added).
        float y = MARGIN + 120;
        canvas.drawText(getResources().getString(R.string.coverpage_fax), MARGIN, y, titlePaint);
        y += 70;
        canvas.drawText(getResources().getString(R.string.coverpage_date) + ": "
                + DateFormat.getDateInstance(DateFormat.LONG).format(now), MARGIN, y, textPaint);
        y += 30;
        canvas.drawLine(MARGIN, y, PAGE_WIDTH - MARGIN, y, linePaint);

        y += 80;
        canvas.drawText(getResources().getString(R.string.coverpage_to), MARGIN, y, headPaint);
        y = drawBlock(canvas, textPaint, y + 56, width, addcoverpage_recipientname, addcoverpage_recipientfax,
                addcoverpage_recipientphone, addcoverpage_recipientemail);

        y += 40;
        // With single-line fields, the From heading sits at 675.2 and its block ends at 910.4.
        canvas.drawText(getResources().getString(R.string.coverpage_from), MARGIN, y, headPaint);
        y = drawBlock(canvas, textPaint, y + 56, width, addcoverpage_sendername, addcoverpage_senderfax,
                addcoverpage_senderphone, addcoverpage_senderemail);

        y += 10;
        canvas.drawLine(MARGIN, y, PAGE_WIDTH - MARGIN, y, linePaint);
        y += 70;
        y = drawWrapped(canvas, getResources().getString(R.string.coverpage_subject) + ": "
                + text(addcoverpage_subject), textPaint, y, width);
        // drawWrapped already returned the baseline after the subject, so the pages line is drawn
        // straight there; 1 is added for this cover itself.
        canvas.drawText(getResources().getString(R.string.coverpage_pages) + ": " + (mapp.getTotalpage() + 1),
                MARGIN, y, textPaint);

        // The flags in two rows of two, each a box (crossed when checked) and its label.
        y += 80;
        CheckBox[] boxes = {addcoverpage_urgent, addcoverpage_forreview, addcoverpage_pleasecomment,
                addcoverpage_pleasereply};
        for (int i = 0; i < boxes.length; i++) {
            // Column 0 is at x 100 and column 1 at 100 + 1075 / 2 = 637.5; the two rows are 60
            // apart. Each 30-pixel box sits with its bottom on the label's baseline.
            float x = MARGIN + (i % 2) * width / 2;
            float by = y + (i / 2) * 60;
            canvas.drawRect(x, by - 30, x + 30, by, linePaint);
            if (boxes[i].isChecked()) {
                // The two diagonals make an X.
                canvas.drawLine(x, by - 30, x + 30, by, linePaint);
                canvas.drawLine(x, by, x + 30, by - 30, linePaint);
            }
            // The label is the checkbox's own on-screen text, so the page shows whatever the
            // checkbox shows.
            canvas.drawText(boxes[i].getText().toString(), x + 45, by, textPaint);
        }

        // Skips the second flag row (60) plus a gap (40).
        y += 60 + 40;
        canvas.drawLine(MARGIN, y, PAGE_WIDTH - MARGIN, y, linePaint);
        y += 80;
        canvas.drawText(getResources().getString(R.string.coverpage_comments), MARGIN, y, headPaint);
        // Its return value is not needed. In the single-line case the comments start at 1351.2,
        // and five lines fit (1351.2 up to 1530.4) before the next one, at 1575.2, passes 1550.
        drawWrapped(canvas, addcoverpage_comments.getText().toString(), textPaint, y + 56, width);
        return bitmap;
    }

    /** Draws name, fax, phone and email one under another; returns the baseline after them. */
    private float drawBlock(Canvas canvas, Paint paint, float y, float width, EditText name, EditText fax,
                            EditText phone, EditText email) {
        y = drawWrapped(canvas, getResources().getString(R.string.coverpage_name) + ": " + text(name), paint, y, width);
        y = drawWrapped(canvas, getResources().getString(R.string.coverpage_faxnumber) + ": " + text(fax), paint, y, width);
        y = drawWrapped(canvas, getResources().getString(R.string.coverpage_phone) + ": " + text(phone), paint, y, width);
        y = drawWrapped(canvas, getResources().getString(R.string.coverpage_email) + ": " + text(email), paint, y, width);
        return y;
    }

    /**
     * Draws text from the left margin, breaking lines at the width (at a space where there is one)
     * and at each newline, and stops at the bottom margin. Returns the baseline of the next line.
     */
    private float drawWrapped(Canvas canvas, String text, Paint paint, float y, float width) {
        // At text size 32, each line advances 44.8 pixels.
        float lineHeight = paint.getTextSize() * 1.4f;
        // Limit -1 keeps trailing empty strings, so blank lines, including a final newline, each
        // still take one line height; empty text also takes one.
        for (String line : text.split("\n", -1)) {
            int start = 0;
            do {
                // Checked before each line rather than after, so a line is drawn only if its
                // baseline is at most 1550. Once y is past that point, the returned value stays
                // past it, and every later call on the page draws nothing.
                if (y > PAGE_HEIGHT - MARGIN) {
                    return y;
                }
                // The number of characters from start that fit within width.
                int count = paint.breakText(line, start, line.length(), true, width, null);
                if (start + count < line.length()) {
                    // Searches back from the first character that didn't fit, so a space exactly
                    // there is kept on this line. With no space after start (one long word), the
                    // hard break from breakText stands.
                    int space = line.lastIndexOf(' ', start + count);
                    if (space > start) {
                        // Breaks just after the space, which stays at the end of this line and is
                        // not carried to the next.
                        count = space - start + 1;
                    }
                }
                canvas.drawText(line, start, start + count, MARGIN, y, paint);
                start += count;
                y += lineHeight;
            } while (start < line.length());
        }
        return y;
    }
}
