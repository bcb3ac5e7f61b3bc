package com.renreria.data;

/**
 * One image found in MediaStore: its file path, the folder (bucket) it is in, when it was added
 * (seconds since 1970) and its size in bytes. Two AlbumFiles with the same path are equal, so a
 * selection survives a new scan.
 */
public class AlbumFile {

    private String path;
    private String bucketName;
    private long addDate;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AlbumFile)) {
            return false;
        }
        String other = ((AlbumFile) obj).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
