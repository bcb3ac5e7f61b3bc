package com.renreria.data;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Scans the images with a MediaReader off the main thread, then hands the folders to the
 * callback on the main thread, with those of checkedFiles the scan found again (an empty list
 * when checkedFiles is null).
 */
public class MediaReadTask extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    /** Receives the result of a scan on the main thread. */
    public interface Callback {
        void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> albumFiles);
    }

    private ArrayList<AlbumFile> checkedFiles;
    private MediaReader mediaReader;
    private Callback callback;
    private ArrayList<AlbumFile> foundFiles = new ArrayList<AlbumFile>();

    /**
     * @param function what to read; 0 is images, the only kind this app reads
     */
    public MediaReadTask(int function, ArrayList<AlbumFile> checkedFiles, MediaReader mediaReader,
                         Callback callback) {
        this.checkedFiles = checkedFiles;
        this.mediaReader = mediaReader;
        this.callback = callback;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... voids) {
        ArrayList<AlbumFolder> folders = mediaReader.getAllImage();
        if (checkedFiles != null) {
            for (AlbumFolder folder : folders) {
                for (AlbumFile file : folder.getAlbumFiles()) {
                    if (checkedFiles.contains(file) && !foundFiles.contains(file)) {
                        foundFiles.add(file);
                    }
                }
            }
        }
        return folders;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> albumFolders) {
        callback.onScanCallback(albumFolders, foundFiles);
    }
}
