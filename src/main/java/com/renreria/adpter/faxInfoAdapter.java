/*
 * Adapter for the fax list on the main and folder screens, turning each FaxInfoDao into a row.
 * getView reuses a ViewHolder kept in the row tag, draws folder rows and fax rows differently and
 * returns early for folders. For faxes it builds the number, page and status texts and asks
 * getPreview for a thumbnail, which reads the shared ACache first and otherwise decodes a small
 * copy of the first file and stores it there.
 */
package com.renreria.adpter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appxy.tools.ACache;
import com.renreria.fax.R;
import com.renreria.tinyscanfree.MyApplication;

import java.util.ArrayList;

/**
 * Rows of the fax list on the main and folder screens. An entry whose fax_item_OR_folder_item is
 * "2" is a folder (name in recipient, number of faxes in pages); any other entry is a fax with a
 * preview of its first page, cached in the ACache under the fax's uuid.
 */
public class faxInfoAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<FaxInfoDao> list;
    private ACache mCache;

    /** The list is the caller's own, shown as it is sorted; listView and mapp are not needed by the rows. */
    public faxInfoAdapter(Activity activity, ArrayList<FaxInfoDao> list, ListView listView, MyApplication mapp, ACache mCache) {
        // The activity supplies the inflater, resources and colours used by every row.
        this.activity = activity;
        this.list = list;
        // The cache is shared with the caller, so a preview stored here is also visible to any
        // other code that uses the same ACache.
        this.mCache = mCache;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FaxInfoDao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is treated as new, because the holder cast below
        // needs one.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_faxinfo, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.row_faxinfo_image);
            holder.recipient = (TextView) convertView.findViewById(R.id.row_faxinfo_recipient);
            holder.number = (TextView) convertView.findViewById(R.id.row_faxinfo_number);
            holder.date = (TextView) convertView.findViewById(R.id.row_faxinfo_date);
            holder.pages = (TextView) convertView.findViewById(R.id.row_faxinfo_pages);
            holder.status = (TextView) convertView.findViewById(R.id.row_faxinfo_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FaxInfoDao dao = list.get(position);

        // Folder rows hide the number, date and status views and return early; pages holds the fax
        // count here and is passed twice, once to pick the plural form and once as the format
        // argument.
        if ("2".equals(dao.getFax_item_OR_folder_item())) {
            holder.image.setImageResource(R.drawable.movein_wenjianjia);
            holder.recipient.setText(dao.getRecipient());
            int count = dao.getPages();
            holder.pages.setText(activity.getResources().getQuantityString(R.plurals.folder_fax_count, count, count));
            holder.number.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            return convertView;
        }

        // Shown again on every fax row because a recycled view may come from a folder row that hid
        // them.
        holder.number.setVisibility(View.VISIBLE);
        holder.date.setVisibility(View.VISIBLE);
        holder.status.setVisibility(View.VISIBLE);
        // A null or empty recipient falls back to a placeholder text, so the row never shows a
        // blank name.
        if (dao.getRecipient() == null || "".equals(dao.getRecipient())) {
            holder.recipient.setText(activity.getResources().getString(R.string.norecipient));
        } else {
            holder.recipient.setText(dao.getRecipient());
        }
        holder.number.setText("+" + dao.getTittle() + " " + dao.getNumber());
        holder.date.setText(dao.getDate());
        // Any count up to 1, including 0, uses the singular word; for example 3 reads "3" followed
        // by the plural word.
        if (dao.getPages() <= 1) {
            holder.pages.setText(dao.getPages() + " " + activity.getResources().getString(R.string.page));
        } else {
            holder.pages.setText(dao.getPages() + " " + activity.getResources().getString(R.string.pages));
        }
        // Each branch sets both text and colour so a recycled row never keeps the colour of its
        // previous status.
        switch (dao.getStatus()) {
            case 1:
                holder.status.setText(R.string.sending);
                holder.status.setTextColor(ContextCompat.getColor(activity, R.color.dragclick));
                break;
            case 2:
                holder.status.setText(R.string.failed);
                holder.status.setTextColor(ContextCompat.getColor(activity, R.color.red));
                break;
            case 4:
                holder.status.setText(R.string.successful);
                holder.status.setTextColor(ContextCompat.getColor(activity, R.color.dragclick));
                break;
            default:
                holder.status.setText(R.string.draft);
                holder.status.setTextColor(ContextCompat.getColor(activity, R.color.black));
                break;
        }

        // The image is set on every path, preview or fallback icon, so a recycled row never shows
        // another fax's thumbnail.
        Bitmap preview = getPreview(dao);
        if (preview != null) {
            holder.image.setImageBitmap(preview);
        } else {
            holder.image.setImageResource(R.drawable.ic_fax);
        }
        return convertView;
    }

    /**
     * The cached preview, or the first file of the fax decoded at about 100px and then cached.
     * Null when the first file is missing or not an image (a PDF).
     */
    private Bitmap getPreview(FaxInfoDao dao) {
        // Keyed by the fax id alone, so a cached preview is reused even if the fax's files later
        // change.
        String key = dao.getUuid() + "";
        Bitmap bitmap = mCache.getAsBitmap(key);
        // A cache hit returns at once; with no path there is nothing to decode, and the null
        // result brings in the fallback icon.
        if (bitmap != null || dao.getPath() == null) {
            return bitmap;
        }
        String first = null;
        // The regex "[*]" matches a literal '*'; empty pieces from leading or doubled separators
        // are skipped.
        for (String p : dao.getPath().split("[*]")) {
            if (!"".equals(p)) {
                first = p;
                break;
            }
        }
        if (first == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: reads the width and height without allocating pixels; a file that
        // cannot be decoded leaves them non-positive and is rejected below.
        BitmapFactory.decodeFile(first, options);
        int size = Math.max(options.outWidth, options.outHeight);
        if (size <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Downsamples so the longer side comes near 100px; for a 2480x3508 page size is 3508 and
        // the sample is 35, which the decoder rounds down to 32 and so gives about 110px. Images
        // under 100px give 0, raised to 1 so they decode at full size.
        options.inSampleSize = Math.max(1, size / 100);
        bitmap = BitmapFactory.decodeFile(first, options);
        if (bitmap != null) {
            // Stored so that later calls for this fax skip the disk read and decode.
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Holds the row's views once found, so rebinding a recycled row does no further view lookups.
     */
    private class ViewHolder {
        ImageView image;
        TextView recipient;
        TextView number;
        TextView date;
        TextView pages;
        TextView status;
    }
}
