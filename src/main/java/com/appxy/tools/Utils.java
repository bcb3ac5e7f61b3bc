package com.appxy.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renreria.adpter.FaxReceiptDao;
import com.renreria.fax.R;
import com.renreria.tinyscanfree.Activity_IapCredits;
import com.renreria.tinyscanfree.LoginActivity;
import com.renreria.tinyscanfree.ResetPasswordActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared helpers of the screens: the date texts stored in the fax and folder rows, the fax receipt
 * image, common dialogs, the system pickers, device checks, the daily check-in reminder alarm, the
 * server date used for check-ins, and the marker files on external storage that outlive a
 * reinstall.
 */
public class Utils {

    // Fax row dates. Each app version wrote its own format; the "new_user_*" preferences tell
    // which one a user's rows hold, and the matching getStringToDate* parses it back.
    private static final String FORMAT_DATE = "MM/dd/yyyy HH:mm:ss";
    private static final String FORMAT_DATE_129 = "yyyy/MM/dd HH:mm:ss";
    private static final String FORMAT_DATE_231 = "yyyy-MM-dd HH:mm:ss";
    // Folder creation dates, also shown as the date of a folder row in the fax list.
    private static final String FORMAT_FOLDER = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_RECEIPT = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_HISTORY = "yyyy-MM-dd HH:mm:ss";
    // Day of a check-in: one check-in a day, compared as text.
    private static final String FORMAT_DAY = "yyyy-MM-dd";

    private static final String MARKET_PACKAGE = "com.renreria.fax";

    /** Request codes that Activity_Main and Activity_Folder handle in onActivityResult. */
    private static final int REQUEST_IMAGE_GET_CONTENT = 10;
    private static final int REQUEST_PDF = 11;
    private static final int REQUEST_IMAGE_OPEN_DOCUMENT = 13;

    // ---- dates ----

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Parses the text; null or text that does not parse gives the epoch, so it sorts last. */
    private static Date parse(String pattern, String text) {
        if (text == null) {
            return new Date(0);
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    public static String getDate(Date date) {
        return format(FORMAT_DATE, date);
    }

    public static Date getStringToDate(String text) {
        return parse(FORMAT_DATE, text);
    }

    public static String getDate_new129(Date date) {
        return format(FORMAT_DATE_129, date);
    }

    public static Date getStringToDate_new129(String text) {
        return parse(FORMAT_DATE_129, text);
    }

    public static String getDate_new231(Date date) {
        return format(FORMAT_DATE_231, date);
    }

    public static Date getStringToDate_new231(String text) {
        return parse(FORMAT_DATE_231, text);
    }

    /** Creation date of a folder. */
    public static String getDatetoString1(Date date) {
        return format(FORMAT_FOLDER, date);
    }

    public static Date getStringToDate1(String text) {
        return parse(FORMAT_FOLDER, text);
    }

    /** Request and completion times on a fax receipt. */
    public static String dateToString_faxreceipt(Date date) {
        return format(FORMAT_RECEIPT, date);
    }

    /** The current time, written at the start of the credit history entries. */
    public static String getstring1() {
        return format(FORMAT_HISTORY, new Date());
    }

    /** A duration in seconds as text, such as "1 min 5 s" or "40 s". */
    public static String getTotalTime(long seconds, Context context) {
        Resources res = context.getResources();
        long minutes = seconds / 60;
        long rest = seconds % 60;
        if (minutes > 0) {
            return minutes + " " + res.getString(R.string.duration_unit_min) + " " + rest + " "
                    + res.getString(R.string.duration_unit_s);
        }
        return rest + " " + res.getString(R.string.duration_unit_s);
    }

    // ---- fax receipt ----

    /**
     * Draws the receipt of a fax on a white image and writes it as
     * SimpleFax/receipt/&lt;fax id&gt;_&lt;fax number&gt;.jpg on external storage. The error row is
     * drawn only when there is an error, and the "by" line only when showBy is set. Returns the
     * path of the image, or null when it could not be written.
     */
    public static String initFaxReceiptImage(FaxReceiptDao dao, Context context, boolean showBy) {
        Resources res = context.getResources();
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{res.getString(R.string.receipt_fax_id), dao.getFaxID()});
        rows.add(new String[]{res.getString(R.string.receipt_fax_number), dao.getFaxnumber()});
        rows.add(new String[]{res.getString(R.string.receipt_pages), dao.getFaxPages()});
        rows.add(new String[]{res.getString(R.string.receipt_status), dao.getFaxStatus()});
        rows.add(new String[]{res.getString(R.string.receipt_cost), dao.getFaxCost()});
        rows.add(new String[]{res.getString(R.string.receipt_request_time), dao.getRequestTimer()});
        rows.add(new String[]{res.getString(R.string.receipt_completed_time), dao.getCompletedTimer()});
        rows.add(new String[]{res.getString(R.string.receipt_duration), dao.getDurationTime()});
        if (dao.getFaxErrorMsg() != null && !"".equals(dao.getFaxErrorMsg())) {
            rows.add(new String[]{res.getString(R.string.receipt_error), dao.getFaxErrorMsg()});
        }

        int width = 1000;
        int margin = 60;
        int valueX = 420;
        int lineHeight = 46;
        int rowGap = 22;

        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(56);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(32);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextSize(32);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
        Paint byPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        byPaint.setColor(Color.GRAY);
        byPaint.setTextSize(28);
        byPaint.setTextAlign(Paint.Align.CENTER);

        List<List<String>> values = new ArrayList<>();
        int height = margin + 70 + 50;
        for (String[] row : rows) {
            List<String> lines = wrap(row[1], valuePaint, width - margin - valueX);
            values.add(lines);
            height += lines.size() * lineHeight + rowGap;
        }
        height += 30 + (showBy ? 70 : 0) + margin;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float y = margin + 56;
        canvas.drawText(res.getString(R.string.faxreceipt), width / 2f, y, titlePaint);
        y += 34;
        canvas.drawLine(margin, y, width - margin, y, linePaint);
        y += 16;
        for (int i = 0; i < rows.size(); i++) {
            canvas.drawText(rows.get(i)[0], margin, y + 34, labelPaint);
            for (String line : values.get(i)) {
                canvas.drawText(line, valueX, y + 34, valuePaint);
                y += lineHeight;
            }
            y += rowGap;
        }
        y += 10;
        canvas.drawLine(margin, y, width - margin, y, linePaint);
        if (showBy) {
            canvas.drawText(res.getString(R.string.bysimplefax), width / 2f, y + 55, byPaint);
        }

        File dir = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, dao.getFaxID() + "_" + dao.getFaxnumber() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
    }

    /** Splits text into lines no wider than maxWidth, keeping its own line breaks. */
    private static List<String> wrap(String text, Paint paint, float maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            text = "";
        }
        for (String paragraph : text.split("\n")) {
            if (paragraph.length() == 0) {
                lines.add("");
                continue;
            }
            int start = 0;
            while (start < paragraph.length()) {
                int count = Math.max(1, paint.breakText(paragraph, start, paragraph.length(), true, maxWidth, null));
                lines.add(paragraph.substring(start, start + count));
                start += count;
            }
        }
        return lines;
    }

    // ---- dialogs ----

    /** A message with an OK button. type tells the kind of result; every kind looks the same. */
    public static void showresult(Activity activity, String title, String message, int type) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** Asks the user to sign in or register; the positive button opens LoginActivity. */
    public static void showdengluDialogTip(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                .create().show();
    }

    /** Tells the user the credits are short; the positive button opens Activity_IapCredits. */
    public static void showpurchaseDialogTip(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, Activity_IapCredits.class));
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                .create().show();
    }

    /**
     * Says the password reset mail was sent. OK closes the dialog, and the reset screen too when
     * it was shown from there.
     */
    public static void resetPassword(final Activity activity, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (activity instanceof ResetPasswordActivity) {
                            activity.finish();
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** Opens the app's page in the store app, or on the web when no store app is installed. */
    public static void showGooglePlayApplication(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + MARKET_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + MARKET_PACKAGE)));
        }
    }

    // ---- pickers ----

    /** The system picker for one image; the result comes back with request code 13 (10 before KitKat). */
    public static void launchPickerImage(Activity activity) {
        Intent intent;
        int requestCode;
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            requestCode = REQUEST_IMAGE_OPEN_DOCUMENT;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            requestCode = REQUEST_IMAGE_GET_CONTENT;
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The system picker for one PDF; the result comes back with request code 11. */
    public static void launchPickerPDF(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        activity.startActivityForResult(intent, REQUEST_PDF);
    }

    // ---- device ----

    public static boolean isConnectedInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail_new(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** A large or extra-large screen. */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Size in bytes; 0 for a missing file. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * The file path behind a Uri: the path of a file Uri, or the MediaStore DATA column of a
     * content Uri. Null when a content Uri has no such column or the lookup fails.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        try {
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    public static void closeKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Creates and returns SimpleFax/temporary, the working folder of the crop and process screens. */
    public static File makefolder(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/temporary");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    // ---- check-in reminder and date ----

    /**
     * Sets the daily alarm that starts PollingService at remind_hours:remind_minutes, from the
     * next such time on. Setting it again replaces the earlier alarm.
     */
    public static void setNitifatime(SharedPreferences preferences, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(preferences.getString("remind_hours", "10")));
        calendar.set(Calendar.MINUTE, Integer.valueOf(preferences.getString("remind_minutes", "00")));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, PollingService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Today's date ("yyyy-MM-dd", local time zone) taken from the Date header of the server at
     * webUrl, so that a changed device clock can't give extra check-ins. The request goes through
     * a plain URLConnection (the JVM's proxy settings apply). When the server can't be reached or
     * sends no date, the device's date is used.
     */
    public static String getWebsiteDatetime(String webUrl) {
        Date date = new Date();
        URLConnection connection = null;
        try {
            connection = new URL(webUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            long time = connection.getDate();
            if (time > 0) {
                date = new Date(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return format(FORMAT_DAY, date);
    }

    // ---- marker files on external storage ----
    // They sit outside the app's own folders, so they stay when the app is removed and installed
    // again. Each holds a line of text (Activity_Main deletes empty files under SimpleFax/).

    private static final String MARKER_DIR = "/.SimpleFaxData";
    /** The app has been installed on this device before. */
    private static final String MARKER_INSTALLED = "download.txt";
    /** The account was found in a bad state (credits data error); sending is blocked. */
    private static final String MARKER_ACCOUNT_ERROR = "account.txt";
    /** The first check-in bonus (free credits) was already given on this device. */
    private static final String MARKER_FREE_CREDITS = "checkin.txt";

    private static File marker(String name) {
        return new File(Environment.getExternalStorageDirectory() + MARKER_DIR, name);
    }

    private static void writeMarker(String name) {
        File file = marker(name);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write("1".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Records that the app has been installed on this device. */
    public static void sdCard_download_text() {
        writeMarker(MARKER_INSTALLED);
    }

    /** Whether the app was installed on this device before (read on the first start). */
    public static boolean get_SDcard_download_text() {
        return marker(MARKER_INSTALLED).exists();
    }

    /** Records that this device's account data was found in error. */
    public static void sdCard_download_text_exsit() {
        writeMarker(MARKER_ACCOUNT_ERROR);
    }

    public static boolean get_SDcard_download_text_isexis() {
        return marker(MARKER_ACCOUNT_ERROR).exists();
    }

    /** Clears the account error mark, once the server says the account is enabled again. */
    public static void delete_SDcard_download_text_isexis() {
        marker(MARKER_ACCOUNT_ERROR).delete();
    }

    /** Records that the first check-in bonus was given on this device. */
    public static void sdCard_simplefax_text() {
        writeMarker(MARKER_FREE_CREDITS);
    }

    public static boolean get_SDcard_simplefax_text() {
        return marker(MARKER_FREE_CREDITS).exists();
    }

    /**
     * Whether this device already received free credits, so the offer of free credits is not
     * shown again.
     */
    public static boolean get_SDcard() {
        return marker(MARKER_FREE_CREDITS).exists();
    }
}
