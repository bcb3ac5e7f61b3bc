package com.renreria.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renreria.fax.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the images in MediaStore and groups them by the folder (bucket) they are in. selection,
 * selectionArgs and sortOrder go to the query as they are (null: every image, newest first);
 * with allFolder a folder holding every image comes first.
 */
public class MediaReader {

    private Context context;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;
    private boolean allFolder;

    public MediaReader(Context context, String selection, String[] selectionArgs, String sortOrder,
                       boolean allFolder) {
        this.context = context;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.allFolder = allFolder;
    }

    /**
     * Runs the query on the calling thread, so call it off the main thread. Folders keep the
     * order in which their first image came from the query.
     */
    public ArrayList<AlbumFolder> getAllImage() {
        AlbumFolder all = new AlbumFolder();
        LinkedHashMap<String, AlbumFolder> buckets = new LinkedHashMap<String, AlbumFolder>();
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                sortOrder != null ? sortOrder : MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A missing media provider gives no cursor, which reads as no images.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlbumFile file = new AlbumFile();
                file.setPath(cursor.getString(0));
                file.setBucketName(cursor.getString(1));
                file.setAddDate(cursor.getLong(2));
                file.setSize(cursor.getLong(3));
                all.addAlbumFile(file);
                AlbumFolder folder = buckets.get(file.getBucketName());
                if (folder == null) {
                    folder = new AlbumFolder();
                    folder.setName(file.getBucketName());
                    buckets.put(file.getBucketName(), folder);
                }
                folder.addAlbumFile(file);
            }
            cursor.close();
        }
        ArrayList<AlbumFolder> folders = new ArrayList<AlbumFolder>();
        if (allFolder) {
            all.setName(context.getString(R.string.all_images));
            folders.add(all);
        }
        folders.addAll(buckets.values());
        return folders;
    }
}
