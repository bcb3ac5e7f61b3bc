package com.renreria.data;

import java.util.ArrayList;

/**
 * A named group of images: one MediaStore bucket, or all images together.
 */
public class AlbumFolder {

    private String name;
    private ArrayList<AlbumFile> albumFiles = new ArrayList<AlbumFile>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
